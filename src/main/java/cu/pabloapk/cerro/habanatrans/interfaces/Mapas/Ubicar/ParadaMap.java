package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoParada;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.util.ArrayList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * ParadaMap grafica las paradas de un recorrido que coinciden con el texto buscado.
 * <p>
 * Consta de una imagen de progreso, un action bar y un mapView con este tipo particular de paradas.
 */
public class ParadaMap extends AppCompatActivity {

    // Views.
    private AppCompatImageButton prevButton, nextButton;
    private AppCompatTextView descripcion, detalles;
    private MapView mapView;
    private View mProgressView;
    // Map.
    private TileCache tileCache;
    private TileRendererLayer tileRendererLayer;
    // Variable Global de Itinerario.
    private HabanaTransDB database;
    private Recorrido recorrido;

    // Variable que almacena el id del itinerario actual.
    private long recorridototalId;
    // Carga de las paradas en curso; onStop la cancela y onStart lanza otra.
    private LoadDataTask loadDataTask;

    /**
     * Inicializa todas la interfaz y los componentes del Mapa.
     *
     * @param savedInstanceState Bundle.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mapsforge graphic factory must exist before the layout creates the MapView.
        AndroidGraphicFactory.createInstance(this.getApplication());

        // The intent must carry extras, or this throws. A missing "recorrido" key reads as 0.
        recorridototalId = getIntent().getExtras().getLong("recorrido");

        setContentView(R.layout.trayecto_map);

        mapView = (MapView) findViewById(R.id.mapView);

        database = HabanaTransDB.getInstance(getApplicationContext());

        // The route is loaded once here. Its name, terminal, origin and destination are used later
        // by the title, the colours and the task.
        recorrido = database.getRecorrido(recorridototalId);

        mProgressView = findViewById(R.id.progress);
        assert mapView != null;
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(false);
        mapView.getMapZoomControls().setZoomControlsOrientation(MapZoomControls.Orientation.VERTICAL_IN_OUT);
        mapView.getMapZoomControls().setZoomInResource(R.drawable.zoom_control_in);
        mapView.getMapZoomControls().setZoomOutResource(R.drawable.zoom_control_out);
        mapView.getMapZoomControls().setMarginHorizontal(getResources().getDimensionPixelOffset(R.dimen.controls_margin_horizontal));
        mapView.getMapZoomControls().setMarginVertical(getResources().getDimensionPixelOffset(R.dimen.controls_margin));
        // The zoom buttons only move between levels 11 and 20.
        mapView.getMapZoomControls().setZoomLevelMin((byte) 11);
        mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
        mapView.getMapZoomControls().setZoomControlsGravity(Gravity.BOTTOM | Gravity.LEFT);

        // The cache lives for the whole activity and is destroyed only in onDestroy. It survives
        // the layer being rebuilt on each start.
        this.tileCache = AndroidUtil.createTileCache(this, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                this.mapView.getModel().frameBufferModel.getOverdrawFactor());

        AssetManager assetManager = getAssets();

        Typeface roboto_light = Typeface.createFromAsset(assetManager, getString(R.string.roboto_light));

        descripcion = (AppCompatTextView) findViewById(R.id.descripcion);
        descripcion.setTypeface(roboto_light);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarmaptrayecto);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString tituloSpannable = new SpannableString(getResources().getString(R.string.Paradas) + " " + recorrido.getNombre());
        // The span covers the whole title, so the route name also uses this typeface.
        tituloSpannable.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, tituloSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(tituloSpannable);

        Utils utils = new Utils(getApplicationContext());
        // The toolbar and the description strip share the same colour, chosen by the route's
        // terminal.
        toolbar.setBackgroundColor(utils.ColoresTerminal(recorrido.getTerminal()));
        descripcion.setBackgroundColor(utils.ColoresTerminal(recorrido.getTerminal()));

        prevButton = (AppCompatImageButton) findViewById(R.id.prevStop);
        nextButton = (AppCompatImageButton) findViewById(R.id.nextStop);
        detalles = (AppCompatTextView) findViewById(R.id.detalles);

    }


    /**
     * Provee del estilo de dibujo al mapa.
     *
     * @return InternalRenderTheme.OSMARENDER.
     */
    protected XmlRenderTheme getRenderTheme() {
        return InternalRenderTheme.OSMARENDER;
    }

    /**
     * Carga el archivo del mapa del almacenamiento externo; la ruta se toma de los recursos.
     *
     * @return MapFile.
     */
    private File getMapFile() {
        return new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.direccion_mapa));
    }


    /**
     * Se agrega la capa del mapa y se inicia la carga de las paradas.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onStart() {
        super.onStart();
        // A new render layer over the map file is built on every start. onStop removes it and
        // destroys it.
        MapDataStore mapDataStore = new MapFile(this.getMapFile());

        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        detalles.setVisibility(View.GONE);


        this.tileRendererLayer = new TileRendererLayer(tileCache,
                mapDataStore, mapView.getModel().mapViewPosition, false, true, true, AndroidGraphicFactory.INSTANCE);
        this.tileRendererLayer.setXmlRenderTheme(this.getRenderTheme());

        mapView.getLayerManager().getLayers().add(this.tileRendererLayer);

        Preferencias preferencias = new Preferencias(getApplicationContext());
        if (!preferencias.getModoMapa()) {
            // The inverted filter is applied only when the map-mode preference is off.
            mapView.getModel().displayModel.setFilter(Filter.INVERT);
        }

        boolean cancel = false;
        if (cancel) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The progress view stays shown until the task's onPostExecute or onCancelled hides
            // it.
            showProgress(true);
            loadDataTask = new LoadDataTask();
            loadDataTask.execute();
        }

    }

    /**
     * Muestra u oculta la imagen de progreso con una animación.
     *
     * @param show true o false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set before the fade so a fading-in view is visible. The listener then
        // applies the final state when the animation ends.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Provee de los métodos de un action bar.
     * Actualmente provee opciones para cerrar el activity.
     *
     * @param item MenuItem.
     * @return True si el id es valido; si no, llama a la superclase.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Aplica una animación personalizada al regresar a la anterior actividad.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the exit animation replaces the default one for this finish.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Se remueven las capas.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The layers are removed before the tile layer is destroyed, so the map never renders a
        // destroyed layer. onStart adds a new tile layer and loads the markers again.
        loadDataTask.cancel(false);
        mapView.getLayerManager().getLayers().clear();
        tileRendererLayer.onDestroy();
    }

    /**
     * Se destruyen todos los componentes del Mapa, incluyendo la caché.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache and the map position are released before the MapView itself.
        tileCache.destroy();
        mapView.getModel().mapViewPosition.destroy();
        mapView.destroy();
        // Cached resource bitmaps are freed when the activity is destroyed.
        AndroidResourceBitmap.clearResourceBitmaps();
    }


    /**
     * Se inicializa la calligraphy.
     *
     * @param newBase Context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * LoadDataTask carga las paradas del recorrido que coinciden con el texto buscado.
     * Las paradas se guardan en un arrayList y sus markers se agregan al LayerManager.
     * Al tocar un marker se muestra un dialogo con la descripción de la parada.
     * El mapa se centra en cada parada agregada con zoom 15, quedando en la última.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        //Paradas encontradas por la búsqueda.
        private ArrayList<Parada> recorridototalStops;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread, so only the database query happens here. Layers are changed
            // in onPostExecute.
            String busqueda = getIntent().getStringExtra("text");

            recorridototalStops = database.getParadasForRecorridoSearch(busqueda, recorridototalId);

            return true;
        }


        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            showProgress(false);

            //Color de las paradas dependiendo del itinerario.
            Utils utils = new Utils(getApplicationContext());
            // The stop icon colour depends on the route's terminal. One bitmap is shared by every
            // stop marker.
            Drawable drawable = utils.ColoresParadas(recorrido.getTerminal());
            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);

            bitmap.incrementRefCount();

            for (final Parada p : recorridototalStops) {

                LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());

                // Offsetting by minus half the height puts the icon's bottom edge on the stop's
                // position.
                Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
                    @Override
                    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                        // Only taps inside this marker's bitmap open the dialog. Returning true
                        // stops other layers from also handling the tap.
                        if (contains(viewPosition, tapPoint)) {
                            DialogoParada dialogoparada = new DialogoParada(p.getNombre(), p.getDireccion(), p.getRutas(), 1, ParadaMap.this);
                            dialogoparada.show(getSupportFragmentManager(), "");
                            return true;
                        }

                        return false;
                    }
                };

                mapView.getLayerManager().getLayers().add(marker);

                // The map is recentred on every stop at zoom 15, so it ends on the last stop
                // found. With no results the view stays where it was.
                mapView.getModel().mapViewPosition.setZoomLevel((byte) 15);
                mapView.getModel().mapViewPosition.setCenter(latLong);

            }

            // The origin and destination text is set even when no stops were found.
            descripcion.setText(recorrido.getOrigen() + " - " + recorrido.getDestino());

        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

}
