/*
 * Shows a complete route on an offline Mapsforge map, with the route itself drawn by a
 * TrayectoTotalMapaHilo task while a progress view is shown. onCreate reads the route id, route
 * type, position and operator from the intent and builds the map view, tile cache and toolbar.
 * Each onStart opens the map file, adds a new tile layer, loads the Recorrido and starts the task;
 * each onStop cancels it, clears every layer and destroys the tile layer, so the route is redrawn
 * on return. The options menu toggles the route as a favourite through ExtrasDB and shows its
 * streets in a dialog chosen by the route type. Several views are kept in public static fields
 * that onStop and onDestroy clear.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;

import org.mapsforge.core.graphics.Filter;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TrayectoTotalMap extends AppCompatActivity {

    private MapView mapView;
    private TileRendererLayer tileRendererLayer;
    private TileCache tileCache;
    public static AppCompatImageButton prevButton;
    public static AppCompatImageButton nextButton;
    public static AppCompatTextView descripcion;
    public static AppCompatTextView detalles;
    /**
     * Loaded from assets in every onCreate, replacing any earlier instance's typeface.
     */
    public static Typeface roboto_light;
    private Recorrido recorrido;
    protected static Toolbar toolbar;
    public static View mProgressView;
    /**
     * Taken from the "position" extra and handed to the drawing task.
     */
    private int currentPosition = 0;
    private Preferencias preferencias;
    private long recorridototalId;
    /**
     * Chooses what the streets dialog shows: 1 gives the outbound and return descriptions, 2 only
     * the outbound, 3 only the return.
     */
    private int tipo_recorrido;
    /**
     * From the "fragment_operador" extra; it decides which menu items stay visible.
     */
    private int operadorid;
    private boolean esfavorito;
    private TrayectoTotalMapaHilo mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The graphic factory has to exist before setContentView inflates the MapView.
        AndroidGraphicFactory.createInstance(this.getApplication());
        tipo_recorrido = this.getIntent().getExtras().getInt("tipo_recorrido");
        recorridototalId = this.getIntent().getExtras().getLong("recorrido");
        currentPosition = this.getIntent().getExtras().getInt("position");
        operadorid = this.getIntent().getExtras().getInt("fragment_operador");
        preferencias = new Preferencias(getApplicationContext());
        AssetManager assetManager = this.getAssets();
        roboto_light = Typeface.createFromAsset(assetManager, this.getString(R.string.roboto_light));
        setContentView(R.layout.trayecto_map);
        mapView = (MapView) findViewById(R.id.mapView);
        assert mapView != null;
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(false);
        // Built-in zoom buttons are turned off on this map.
        mapView.setBuiltInZoomControls(false);
        tileCache = AndroidUtil.createTileCache(this, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor());
        toolbar = (Toolbar) findViewById(R.id.toolbarmaptrayecto);
        setSupportActionBar(toolbar);
        // The toolbar starts with an empty title.
        getSupportActionBar().setTitle("");
        mProgressView = findViewById(R.id.progress);



    }

    private File getMapFile() {
        return new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.direccion_mapa));
    }


    protected XmlRenderTheme getRenderTheme() {
        return InternalRenderTheme.OSMARENDER;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onStart() {
        // onStart runs each time the screen comes back, so each call creates a new MapFile and
        // tile layer to replace those onStop destroyed.
        super.onStart();

        MapDataStore mapDataStore = new MapFile(getMapFile());
        tileRendererLayer = new TileRendererLayer(tileCache, mapDataStore,
                mapView.getModel().mapViewPosition, false, true, true, AndroidGraphicFactory.INSTANCE);

        // The theme is set before the layer is added so its first tiles render with it.
        tileRendererLayer.setXmlRenderTheme(getRenderTheme());
        mapView.getLayerManager().getLayers().add(tileRendererLayer);

        // Same rule as the terminal map: getModoMapa() false turns on the inverted display filter.
        if (!preferencias.getModoMapa()){
            mapView.getModel().displayModel.setFilter(Filter.INVERT);
        }


        HabanaTransDB database = HabanaTransDB.getInstance(getApplicationContext());

        // recorrido must be loaded before the "sobre" menu item is used, since its dialog reads the
        // route description from it.
        recorrido = database.getRecorrido(recorridototalId);
        boolean cancel = false;

        if(cancel){
            Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
        }
        else {
            // The progress view is shown before the task starts; the task gets the map view, this
            // activity and the route parameters.
            showProgress(true);
            mTask = new TrayectoTotalMapaHilo(mapView,this, recorridototalId,tipo_recorrido,currentPosition);
            mTask.execute();
        }

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Uses the platform's short animation duration for the fade.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set first so a fade-in can be seen, and set again when the fade ends so
        // the final state holds.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trayecto_map, menu);
        final ExtrasDB database_extra = ExtrasDB.getInstance(getApplicationContext());

        // Operator 5 hides the streets item, operators 1 and 2 hide the favourite star, and
        // operator 6 hides both.
        if(operadorid == 5){
            menu.findItem(R.id.sobre).setVisible(false);
        }
        if(operadorid == 1 || operadorid == 2) {
            menu.findItem(R.id.menu_favorito).setVisible(false);
        }

        if(operadorid == 6) {
            menu.findItem(R.id.menu_favorito).setVisible(false);
            menu.findItem(R.id.sobre).setVisible(false);
        }

        // The star icon reflects the stored favourite state; the two checks below are opposite, so
        // exactly one icon is set.
        final MenuItem menuItem = menu.findItem(R.id.menu_favorito);

        if(database_extra.EsFavoritoRuta(recorridototalId)){
            menuItem.setIcon(android.R.drawable.btn_star_big_on);
        }
        if(!database_extra.EsFavoritoRuta(recorridototalId)){
            menuItem.setIcon(android.R.drawable.btn_star_big_off);
        }
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The loop body runs once at most: a successful add or remove breaks, and so does
                // the error path.
                while(true){
                    esfavorito = database_extra.EsFavoritoRuta(recorridototalId);
                    if (!esfavorito)
                    {
                        if (database_extra.AdicionarFavoritoRuta(recorridototalId))
                        {
                            esfavorito = true;
                            menuItem.setIcon(android.R.drawable.btn_star_big_on);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.agregado_favorito), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    else
                    {
                        if (database_extra.EliminarFavoritoRuta(recorridototalId))
                        {
                            esfavorito = false;
                            menuItem.setIcon(android.R.drawable.btn_star_big_off);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.eliminar_favorito), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // A failed add or remove leaves the star as it is and shows "Error", as the
                    // route and train screens do, instead of trying forever.
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Returning false lets the click continue to onOptionsItemSelected, where this
                // item reaches the default handling.
                return false;
            }
        });
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back slides the screen out to the right with no enter animation for the
        // screen below.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.sobre) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
            localBuilder.setTitle(getResources().getString(R.string.Calles));
            // A type other than 1, 2 or 3 matches no case, so the dialog shows only its title and
            // no close button.
            switch (tipo_recorrido) {
                case 1: {
                    localBuilder.setMessage(getResources().getString(R.string.IDA_I) + recorrido.getDescripcion() + "\n" + getResources().getString(R.string.REGRESO_I) + recorrido.getRegreso());
                    localBuilder.setCancelable(true);
                    localBuilder.setNegativeButton(getResources().getString(R.string.Cerrar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                break;
                case 2: {
                    localBuilder.setMessage(getResources().getString(R.string.IDA_I) + recorrido.getDescripcion());
                    localBuilder.setCancelable(true);
                    localBuilder.setNegativeButton(getResources().getString(R.string.Cerrar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                break;
                case 3: {
                    localBuilder.setMessage(getResources().getString(R.string.REGRESO_I) + recorrido.getRegreso());
                    localBuilder.setCancelable(true);
                    localBuilder.setNegativeButton(getResources().getString(R.string.Cerrar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                break;
            }
            // Built and shown on each tap, so the text always comes from the Recorrido loaded in
            // onStart.
            localBuilder.create().show();
        } else {
            ret= super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The lines and markers go with the tile layer, and a load still running is cancelled;
        // onStart adds a new tile layer and draws them again.
        mTask.cancel(false);
        mapView.getLayerManager().getLayers().clear();
        tileRendererLayer.onDestroy();
        // These statics are cleared on every stop; the remaining ones are handled in onDestroy.
        prevButton = null;
        nextButton = null;
        detalles =null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tile cache survives onStop because each onStart reuses it for a new tile layer; it
        // is released only here.
        tileCache.destroy();
        mapView.getModel().mapViewPosition.destroy();
        mapView.destroy();
        AndroidResourceBitmap.clearResourceBitmaps();
        // The statics still hold this screen's views unless a newer screen took them; they are
        // cleared so they do not keep it after it is gone.
        if (mProgressView == findViewById(R.id.progress)) {
            mProgressView = null;
            descripcion = null;
            toolbar = null;
            // The task's static map view reference is cleared with the others so it does not
            // outlive this screen.
            TrayectoTotalMapaHilo.mapView = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
