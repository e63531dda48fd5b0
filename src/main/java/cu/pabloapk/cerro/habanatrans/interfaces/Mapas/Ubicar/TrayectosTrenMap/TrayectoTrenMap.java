/*
 * Shows one train route on an offline map, placing a marker at each of the route's stops and
 * stepping through them one at a time. onCreate sets up the map view and tile cache. onStart
 * builds the tile layer, the stop markers, the header and the stop buttons, then highlights the
 * starting stop. onStop clears those layers and references, so every return to the screen rebuilds
 * them in onStart. showStop is the single path that moves the highlight, pans the map and
 * refreshes the details text and toolbar.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosTrenMap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.RecorridoFerrocarril;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.util.ArrayList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The map screen receives the route id and the starting stop index through the launching Intent's
 * extras.
 */
public class TrayectoTrenMap extends AppCompatActivity {

    private MapView mapView;
    private TileCache tileCache;
    private TileRendererLayer tileRendererLayer;
    /**
     * Holds the route's stops in order; currentPosition indexes into it. It is loaded in onStart
     * and set to null in onStop.
     */
    private ArrayList<Parada> recorridoidaStops;
    private long recorridoId;
    private RecorridoFerrocarril recorrido;
    private AppCompatTextView detalles;
    private AppCompatImageButton prevButton;
    private AppCompatImageButton nextButton;
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mapsforge graphic factory has to exist before the layout with the MapView is
        // inflated and before any bitmap is converted.
        AndroidGraphicFactory.createInstance(getApplication());
        // Reads the route id, and the starting index with 0 as its default. Both calls need the
        // extras Bundle to be present.
        recorridoId = getIntent().getExtras().getLong("recorrido");
        currentPosition = getIntent().getExtras().getInt("position",0);
        setContentView(R.layout.trayecto_map);
        this.mapView = (MapView) findViewById(R.id.mapView);
        this.mapView.setClickable(true);
        this.mapView.getMapScaleBar().setVisible(false);
        this.mapView.setBuiltInZoomControls(false);
        // The cache is sized for one full screen of tiles, with a ratio of 1f, multiplied by the
        // frame buffer's overdraw factor.
        this.tileCache = AndroidUtil.createTileCache(this, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                this.mapView.getModel().frameBufferModel.getOverdrawFactor());
        getSupportActionBar();
    }


// Obtiene el archivo del mapa en el almacenamiento externo
    private File getMapFile() {
        return new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.direccion_mapa));
    }

    protected XmlRenderTheme getRenderTheme() {
        return InternalRenderTheme.OSMARENDER;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onStart() {
        super.onStart();

        //Agrega el layer del mapa al mapa
        MapDataStore mapDataStore = new MapFile(getMapFile());
        // The tile layer is added before any marker, so the markers are drawn above the map tiles.
        this.tileRendererLayer = new TileRendererLayer(tileCache, mapDataStore,
                this.mapView.getModel().mapViewPosition, false, true, true,
                AndroidGraphicFactory.INSTANCE);
        tileRendererLayer.setXmlRenderTheme(getRenderTheme());
        mapView.getLayerManager().getLayers().add(tileRendererLayer);
        // When the map-mode preference is false, every rendered tile is drawn with inverted
        // colors.
        if (!new Preferencias(getApplicationContext()).getModoMapa()) {
            this.mapView.getModel().displayModel.setFilter(Filter.INVERT);
        }
        //Obtiene la base de datos, carga el drawable y obtiene las paradas del recorrido elegido
        HabanaTransDB database = HabanaTransDB.getInstance(getApplicationContext());
        Drawable drawable_rojo = getResources().getDrawable(R.drawable.ic_tren_ferro_red);
        recorridoidaStops = database.getParadasFerrocarrilForRecorrido(recorridoId);
        // One bitmap is shared by all the red stop markers. The reference-count increment keeps it
        // alive while several markers hold it.
        final Bitmap bitmap_parada = AndroidGraphicFactory.convertToBitmap(drawable_rojo);
        bitmap_parada.incrementRefCount();

        // Dibuja las paradas y sus respectivas acciones cilckeables
        for (final Parada p : recorridoidaStops) {
            LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
            // The vertical offset of minus half the height lifts the icon so its bottom edge sits
            // on the stop's coordinate. For example, a 48-pixel icon is shifted up by 24 pixels.
            Marker marker = new Marker(latLong, bitmap_parada, 0, -bitmap_parada.getHeight() / 2) {
                @Override
                public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                    // A tap opens the dialog only when it lands inside this marker's bitmap.
                    // Returning true then stops the tap from reaching other layers.
                    if (contains(viewPosition, tapPoint)) {
                        alertDialog(p).show();
                        return true;
                    }
                    return false;
                }
            };
            mapView.getLayerManager().getLayers().add(marker);
        }
        recorridoidaStops = database.getParadasFerrocarrilForRecorrido(recorridoId);
        // The route is loaded here and not in onCreate. The header, the dialogs and showStop all
        // read its origin and destination.
        recorrido = database.getRecorridoFerrocarril(recorridoId);
        AssetManager assetManager = getAssets();
        //Obtiene la fuente roboto-light para colocarla en la descripcion del recorrido
        Typeface roboto_light = Typeface.createFromAsset(assetManager, getString(R.string.roboto_light));
        AppCompatTextView descripcion = (AppCompatTextView) findViewById(R.id.descripcion);
        descripcion.setText(recorrido.getOrigen() + " - " + recorrido.getDestino());
        descripcion.setTypeface(roboto_light);
        descripcion.setBackgroundColor(getResources().getColor(R.color.color_operador_tren));
        // Obtiene la vista de los detalles de la parada
        detalles = (AppCompatTextView) findViewById(R.id.detalles);
        // los botones para redirigir a las paradas
        prevButton = (AppCompatImageButton) findViewById(R.id.prevStop);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping back is only possible while the button is shown. showStop hides it at
                // index 0, so this never goes below 0 from a press.
                currentPosition--;
                showStop(currentPosition,false);

            }
        });
        nextButton = (AppCompatImageButton) findViewById(R.id.nextStop);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next button is hidden on the last stop, so a press cannot move the index
                // past size minus 1.
                currentPosition++;
                showStop(currentPosition,false);
            }
        });
        // Muestra la parada actual
        showStop(currentPosition,true);

    }

// Setea el menu de opciones
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trayecto_map, menu);
        // The favourite action shared by this menu is hidden on this screen.
        menu.findItem(R.id.menu_favorito).setVisible(false);
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the closing screen slides out to the right with no entry
        // animation.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

// Para atender al evento de pulsar una opcion del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen. The about item shows the route's destination
        // in a dialog whose only button just dismisses it.
        if ( id == android.R.id.home) {
            finish();
        } else if (id == R.id.sobre) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Destino));
            builder.setMessage(recorrido.getDestino());
            builder.setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the dialog for a tapped stop: the stop name as title, then the destination label with
     * the route's destination and the transfers label with the stop's address. It is the same text
     * as the details panel, minus the name.
     */
    public android.support.v7.app.AlertDialog alertDialog(final Parada p){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(p.getNombre());
        dialogBuilder.setMessage(getResources().getString(R.string.Destino) + recorrido.getDestino() + "\n" +
                getResources().getString(R.string.TRASBORDOS) + p.getDireccion());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButton(getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return dialogBuilder.create();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // The tile layer and the markers are released here. onStart adds them again for the next
        // visit.
        this.mapView.getLayerManager().getLayers().clear();
        // The tile layer is recreated in onStart, so destroying it here makes sure that each visit
        // owns exactly one instance.
        this.tileRendererLayer.onDestroy();
        // These references are assigned again in onStart before showStop uses them.
        recorridoidaStops = null;
        prevButton = null;
        nextButton = null;
        detalles = null;
    }

    @Override
    protected void onDestroy() {
        // onStop already took the tile layer off the map, so destroyAll no longer reaches its
        // cache.
        tileCache.destroy();
        mapView.destroyAll();
        super.onDestroy();
    }
    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showStop(int position, boolean initial){
        Parada p = recorridoidaStops.get(position);
        LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
        // The highlight uses a different icon from the red markers. Adding it last keeps it drawn
        // above them.
        Drawable drawable_rojo = getResources().getDrawable(R.drawable.ic_tren_ferro);
        assert drawable_rojo != null;
        final Bitmap bitmap_parada = AndroidGraphicFactory.convertToBitmap(drawable_rojo);
        bitmap_parada.incrementRefCount();
        Marker marker = new Marker(latLong, bitmap_parada, 0, -bitmap_parada.getHeight() / 2);
        Layers layers = mapView.getLayerManager().getLayers();
        // Reemplaza el marcador de la parada mostrada anteriormente
        if(!initial) Utils.quitarMarcadorResaltado(layers);
        layers.add(marker);

        // On first display the map jumps to zoom 16. Later moves animate a pan to the stop and
        // keep the current zoom.
        if(initial){
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 16);
            mapView.getModel().mapViewPosition.setCenter(latLong);
        }else{
            mapView.getModel().mapViewPosition.animateTo(latLong);
        }

        // The buttons show according to where the stop sits in the list. With 5 stops, index 0
        // hides prev and shows next, and index 4 shows prev and hides next.
        prevButton.setVisibility((position > 0)? View.VISIBLE : View.GONE);
        nextButton.setVisibility((position < recorridoidaStops.size() - 1)? View.VISIBLE: View.GONE);
        prevButton.setImageResource(R.drawable.ic_prev);
        nextButton.setImageResource(R.drawable.ic_next_to);
        prevButton.setBackgroundColor(getResources().getColor(R.color.color_general_boton));
        nextButton.setBackgroundColor(getResources().getColor(R.color.color_general_boton));
        detalles.setBackgroundColor(getResources().getColor(R.color.color_general_boton));
        detalles.setText(p.getNombre() + "\n" + getResources().getString(R.string.Destino) + recorrido.getDestino() + "\n" +
                getResources().getString(R.string.TRASBORDOS) + p.getDireccion());
        // The toolbar title is the route's origin, set in the Roboto Light face through a span
        // that covers the whole string.
        SpannableString s = new SpannableString(recorrido.getOrigen());
        s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarmaptrayecto);
        // The toolbar is installed again as the action bar on every call. This is what makes the
        // up arrow and the styled title available.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_operador_tren));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that the Calligraphy library can apply its font handling to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
