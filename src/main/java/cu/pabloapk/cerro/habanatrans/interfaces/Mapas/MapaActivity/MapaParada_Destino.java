/*
 * Shows a mapsforge map for a trip: the stop nearest the destination, the stop nearest the user,
 * the user and destination markers, and a dialog naming the routes that serve both stops. onCreate
 * sets up the toolbar, the map view and one tile cache. onPostCreate then adds the renderer layer
 * and a GPS location layer, and calls showStop. showStop reads the positions and stop ids from the
 * intent extras and the stops from HabanaTransDB. The order of layers matters, because showStop
 * removes the top layer before adding each stop marker. While a fragment is attached, the static
 * Mapa.mapView is swapped for this screen's map and restored in onPause; the map resources are
 * released in onDestroy.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.GpsManager;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerParadaDistancia;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaSinTipo;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Clase activity que define un mapa y marcadores
 */
public class MapaParada_Destino extends AppCompatActivity {

    /**
     * Contiene las preferencias de usuario
     */
    private Preferencias preferencias;
    /**
     * Contiene la vista del Mapa de Mapsforge
     */
    private MapView mapView;
    /**
     * Holds the single cache made in onCreate; onPostCreate reads index 0, so the cache must be
     * added before onPostCreate runs.
     */
    protected List<TileCache> tileCaches = new ArrayList<>();
    /**
     * Created in onPostCreate and destroyed in onDestroy.
     */
    private TileRendererLayer tileRendererLayer;
    /**
     * Holds the Mapa screen's static map view while it is replaced by this one; it is null when
     * nothing is borrowed.
     */
    private MapView mapaAnterior;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the Android Graphic Factory
        AndroidGraphicFactory.createInstance(this.getApplication());
        setContentView(R.layout.encontrar);

        // The title is drawn in the font named by the roboto_light resource, applied to the whole
        // string through a span.
        SpannableString s = new SpannableString(getResources().getString(R.string.a_donde_voy));
        s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.toolbarmaparadasencontrar);
        setSupportActionBar(myChildToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(s);

        preferencias = new Preferencias(getApplicationContext());

        mapView = new MapView(this);
        // The map used is the one declared in the layout.
        mapView = (MapView) findViewById(R.id.mapView_encontrar);
        // The map is drawn in software.
        mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mapView.setClickable(true);
        mapView.getMapZoomControls().setZoomControlsOrientation(MapZoomControls.Orientation.VERTICAL_IN_OUT);
        mapView.getMapZoomControls().setZoomInResource(R.drawable.zoom_control_in);
        mapView.getMapZoomControls().setZoomOutResource(R.drawable.zoom_control_out);
        mapView.getMapZoomControls().setMarginHorizontal(getResources().
                getDimensionPixelOffset(R.dimen.controls_margin_horizontal));
        mapView.getMapZoomControls().setMarginVertical(getResources().
                getDimensionPixelOffset(R.dimen.controls_margin));
        // The cache size is derived from the display's tile size and the frame buffer's overdraw
        // factor, with a screen ratio of 1.
        tileCaches.add(AndroidUtil.createTileCache(this, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                this.mapView.getModel().frameBufferModel.getOverdrawFactor()));
    }

    /**
     * Reads the map file from the path given by the direccion_mapa resource, relative to the
     * external storage root; it is protected, so a subclass can supply another map.
     */
    protected MapFile getMapFile() {
        File file = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.direccion_mapa));
        return new MapFile(file);
    }

    protected XmlRenderTheme getRenderTheme() {
        // Uses the render theme built into mapsforge.
        return InternalRenderTheme.OSMARENDER;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The renderer layer, the markers and the routes message are added once; the layer is
        // destroyed in onDestroy.
        tileRendererLayer = AndroidUtil.createTileRendererLayer(this.tileCaches.get(0),
                mapView.getModel().mapViewPosition, getMapFile(), getRenderTheme(), false, true, false);
        mapView.getLayerManager().getLayers().add(tileRendererLayer);
        android.graphics.drawable.Drawable drawablelocalizacion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawablelocalizacion = this.getDrawable(R.drawable.marker_mi_pos);
        } else {
            drawablelocalizacion = this.getResources().getDrawable(R.drawable.marker_mi_pos);
        }
        Bitmap bitmaplocalizacion = AndroidGraphicFactory.convertToBitmap(drawablelocalizacion);
        // When the map-mode preference is false, the map colours are inverted.
        if (!preferencias.getModoMapa()) {
            mapView.getModel().displayModel.setFilter(Filter.INVERT);
        }
        // The location layer is added last, so at this point it is the top layer that showStop
        // removes first.
        GpsManager gpsManager = new GpsManager(this, mapView.getModel().mapViewPosition, bitmaplocalizacion);
        gpsManager.setSnapToLocationEnabled(true);
        mapView.getLayerManager().getLayers().add(gpsManager);
        // Must run after the GPS layer is added, because showStop's first removal counts on that
        // layer being on top.
        showStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes back to the parent activity with a slide animation from left to right.
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DialogoParada, opened from a stop marker here, draws the route chosen in it on Mapa's static
     * map view; while it is attached that view is this screen's map, and onPause hands back the
     * map of the Mapa screen below.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The guard keeps the first saved view, so a second attach does not overwrite Mapa's view
        // with this screen's own.
        if (mapaAnterior == null) {
            mapaAnterior = Mapa.mapView;
            Mapa.mapView = mapView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapaAnterior != null) {
            // Clearing the field lets the next attach borrow Mapa's view again.
            Mapa.mapView = mapaAnterior;
            mapaAnterior = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer layer goes first, then the single cache it drew from, then the view
        // position and the factory's resource cache.
        tileRendererLayer.onDestroy();
        tileCaches.get(0).destroy();
        if (mapView != null) {
            mapView.getModel().mapViewPosition.destroy();
            AndroidGraphicFactory.clearResourceMemoryCache();
        }
    }

    private void showStop() {

        // Opening extras: getExtras() must be non-null, and a missing coordinate or id reads as 0.
        HabanaTransDB dataBase = HabanaTransDB.getInstance(getApplicationContext());
        Drawable drawable = getResources().getDrawable(R.drawable.ic_bus_rojo);
        Bitmap bitmapParada = AndroidGraphicFactory.convertToBitmap(drawable);

        // Takes an extra reference for the stop bitmap, which both stop markers share.
        bitmapParada.incrementRefCount();

        //Marcador destino

        long identdestino = getIntent().getExtras().getLong("identdestino");
        double latitud_destino = getIntent().getExtras().getDouble("latitud_destino");
        double longitud_destino = getIntent().getExtras().getDouble("longitud_destino");
        double parada_latitud_destino = getIntent().getExtras().getDouble("parada_latitud_destino");
        double parada_longitud_destino = getIntent().getExtras().getDouble("parada_longitud_destino");
        LatLong posparada;
        LatLong posdestino;
        ParadaSinTipo paradascercana;

        posparada = new LatLong(parada_latitud_destino, parada_longitud_destino);
        posdestino = new LatLong(latitud_destino, longitud_destino);
        // The destination stop is loaded by its id so that its routes can be compared with the
        // user's stop later.
        paradascercana = dataBase.getParadaFinal(identdestino);

        // The offset of minus half the bitmap height lifts the icon so that its bottom edge rests
        // on the stop position.
        MarkerParadaDistancia markerparadacercana = new MarkerParadaDistancia(posparada, bitmapParada, 0,
                -bitmapParada.getHeight() / 2, this, paradascercana, posdestino);
        Layers layersparadacercana = mapView.getLayerManager().getLayers();
        // Drops the current top layer before adding the marker; on the call from onPostCreate that
        // layer is the GpsManager.
        layersparadacercana.remove(layersparadacercana.size() - 1);
        layersparadacercana.add(markerparadacercana);

        mapView.getModel().mapViewPosition.setZoomLevel((byte) 13);
        mapView.getModel().mapViewPosition.setCenter(posparada);

        Layers layers = mapView.getLayerManager().getLayers();
        android.graphics.drawable.Drawable drawablepos = getResources().getDrawable(R.drawable.invisible);
        Bitmap bitmappos = AndroidGraphicFactory.convertToBitmap(drawablepos);
        // Adds a marker with the invisible drawable on top, and the removal in the next block
        // takes it off, so the destination stop marker added above stays on the map.
        Marker markerpos = new Marker(new LatLong(23.067036,-82.356262), bitmappos, 0, -bitmappos.getHeight() / 2);
        layers.add(markerpos);

        //Marcador mio
        long identmio = getIntent().getExtras().getLong("identmio");
        double latitud_posicion = getIntent().getExtras().getDouble("latitud_posicion");
        double longitud_posicion = getIntent().getExtras().getDouble("longitud_posicion");
        double parada_latitud_posicion = getIntent().getExtras().getDouble("parada_latitud_posicion");
        double parada_longitud_posicion = getIntent().getExtras().getDouble("parada_longitud_posicion");
        LatLong posparada_mio;
        LatLong posmio;
        ParadaSinTipo paradascercanamio;

        posparada_mio = new LatLong(parada_latitud_posicion, parada_longitud_posicion);
        posmio = new LatLong(latitud_posicion, longitud_posicion);
        paradascercanamio = dataBase.getParadaFinal(identmio);

        MarkerParadaDistancia markerparadacercanamio = new MarkerParadaDistancia(posparada_mio, bitmapParada, 0,
                -bitmapParada.getHeight() / 2, this, paradascercanamio, posmio);
        Layers layersparadacercanamio = mapView.getLayerManager().getLayers();
        // Removes the invisible marker just added, which is the top layer at this point.
        layersparadacercanamio.remove(layersparadacercanamio.size() - 1);
        layersparadacercanamio.add(markerparadacercanamio);

        // Zoom and centre are set again here, so the view opens on the user's nearest stop at zoom
        // 13 rather than on the destination stop.
        mapView.getModel().mapViewPosition.setZoomLevel((byte) 13);
        mapView.getModel().mapViewPosition.setCenter(posparada_mio);


        String rutas = "";

        String rutas_destino = "";

        // Builds a space-led list of route names for each stop, such as " P1 P2" for routes named
        // P1 and P2, which is then split so the names can be compared.
        for (Recorrido ruta : paradascercana.getRutas()) {
            rutas_destino = rutas_destino + " " + ruta.getNombre();
        }
        String[] rutasDestinoArray = rutas_destino.split(getString(R.string.espacio));
        String rutas_mio = "";
        for (Recorrido ruta : paradascercanamio.getRutas()) {
            rutas_mio = rutas_mio + " " + ruta.getNombre();
        }
        String[] rutasMioArray = rutas_mio.split(getString(R.string.espacio));

        // Keeps the names found at both stops, joined by single spaces ("" when none); the empty
        // first piece of each split also matches and adds nothing. A name listed twice on either
        // side is added once per match.
        for (String r_destino : rutasDestinoArray) {
            for (String r_mio : rutasMioArray) {
                if (r_destino.equals(r_mio)) {
                    rutas = (rutas + " " + r_destino).trim();
                }
            }
        }

        // Shows the summary dialog once when the screen opens; the two end markers below show
        // their own dialogs when tapped.
        Mensaje(rutas).create().show();


        Layers layers_dest_mia = mapView.getLayerManager().getLayers();
        Bitmap bitmapdest = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.marker_destino));
        // Each end marker bitmap takes an extra reference in the same way as the stop bitmap.
        bitmapdest.incrementRefCount();
        Bitmap bitmapmia = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.marker_mi_pos));
        bitmapmia.incrementRefCount();

        // The common routes are copied to a final local so that the anonymous markers can use
        // them.
        final String finalRutas = rutas;
        Marker markerdestbitmap = new Marker(posdestino, bitmapdest, 0, -bitmapdest.getHeight() / 2) {
            @Override
            public boolean onTap(org.mapsforge.core.model.LatLong geoPoint, Point viewPosition, Point tapPoint) {
                // A tap counts only if it lands on the marker's bitmap; returning true consumes
                // it, and false lets the layers below receive it.
                if (this.contains(viewPosition, tapPoint)) {
                    MensajeDestino(finalRutas);
                    return true;
                }
                return false;
            }
        };
        layers_dest_mia.add(markerdestbitmap);

        Marker markerbitmapmia = new Marker(posmio, bitmapmia, 0, -bitmapmia.getHeight() / 2) {
            @Override
            public boolean onTap(org.mapsforge.core.model.LatLong geoPoint, Point viewPosition, Point tapPoint) {
                if (this.contains(viewPosition, tapPoint)) {
                    MensajeMio(finalRutas);
                    return true;
                }
                return false;
            }
        };
        // The user marker is added last, so it is drawn above every other layer.
        layers_dest_mia.add(markerbitmapmia);
    }

    /**
     * Método para crear el mensaje de las rutas disponibles
     *
     * @return Devuelve el mensaje para mostrar las rutas disponibles
     */
    public android.support.v7.app.AlertDialog.Builder Mensaje(String rutas) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty string, or one starting with a space, gets the no-bus message. Otherwise the
        // names sit between two phrases; for example, "P2" gives cojer_ruta + " P2 " +
        // llegar_destino.
        if (rutas.isEmpty() || rutas.toCharArray()[0] == ' ') {
            builder.setMessage(getResources().getString(R.string.no_omnibus));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setMessage(getResources().getString(R.string.cojer_ruta) + " " + rutas + " " +
                    getResources().getString(R.string.llegar_destino));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        // The builder is returned unshown, so the caller creates and shows it.
        return builder;
    }

    /**
     * Unlike Mensaje, this shows the dialog itself and returns the builder as well; when there are
     * no common routes it uses the destination-specific message.
     */
    public android.support.v7.app.AlertDialog.Builder MensajeDestino(String rutas) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (rutas.isEmpty() || rutas.toCharArray()[0] == ' ') {
            builder.setMessage(getResources().getString(R.string.destino_no_omnibus));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else {
            builder.setMessage(getResources().getString(R.string.mensaje_destino) + " " + rutas);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
        return builder;
    }

    /**
     * Shows the dialog itself, using the user-side message when no route is shared; otherwise the
     * text is the same as in Mensaje.
     */
    public android.support.v7.app.AlertDialog.Builder MensajeMio(String rutas) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (rutas.isEmpty() || rutas.toCharArray()[0] == ' ') {
            builder.setMessage(getResources().getString(R.string.mio_no_omnibus));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else {
            builder.setMessage(getResources().getString(R.string.cojer_ruta) + " " + rutas + " " +
                    getResources().getString(R.string.llegar_destino));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
        return builder;
    }

    /**
     * Scales by 10^decimales, rounds with Math.rint and scales back. For example, 3.14159 with 2
     * gives rint(314.159) = 314, which is 3.14; Math.rint rounds halves to the even neighbour, so
     * 0.125 with 2 gives rint(12.5) = 12, which is 0.12.
     */
    public double Redondear(double numero, int decimales) {
        int factor = (int) Math.pow(10, decimales);
        return Math.rint(factor * numero) / factor;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that its font settings reach the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
