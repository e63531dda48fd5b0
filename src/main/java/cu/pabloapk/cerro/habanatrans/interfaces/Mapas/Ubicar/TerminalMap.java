/*
 * Shows one bus terminal on an offline Mapsforge map read from external storage, and offers static
 * helpers that draw route lines and stop markers onto that same map. onCreate reads the terminal
 * id from the "ruta" extra and builds the map view and tile cache. onPostCreate opens the map
 * file, adds the tile layer and calls showStop, which places a tappable label marker that opens
 * DialogoTerminal. LineaTerminal and ParadasTerminal reach the map only through the static
 * mapView, database and preferencias fields, so they draw on whichever instance set those fields
 * last. onDestroy releases the layer, cache and view.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Button;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoParada;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoTerminal;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Terminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TerminalMap extends AppCompatActivity {

    /**
     * Read from the launching intent and used both by showStop and by the terminal marker's tap
     * handler.
     */
    private long terminalId;
    /**
     * Static so the static drawing helpers can reach it; it holds the view of the most recent
     * instance that ran onCreate.
     */
    private static MapView mapView;
    private TileRendererLayer tileRendererLayer;
    private TileCache tileCache;
    private static HabanaTransDB database;
    /**
     * Set in onCreate; getModoMapa() false selects the inverted map and white route lines.
     */
    protected static Preferencias preferencias;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapsforge graphic factory has to exist before the MapView in the layout is inflated
        // by setContentView below.
        AndroidGraphicFactory.createInstance(this.getApplication());

        // The intent must carry extras with a long under "ruta"; a missing key makes getLong
        // return 0.
        terminalId = this.getIntent().getExtras().getLong("ruta");

        setContentView(R.layout.punto_map);
        mapView = (MapView) findViewById(R.id.mapViewpunto);
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(false);
        // Zoom buttons are stacked vertically with drawables and margins taken from resources.
        mapView.getMapZoomControls().setZoomControlsOrientation(MapZoomControls.Orientation.VERTICAL_IN_OUT);
        mapView.getMapZoomControls().setZoomInResource(R.drawable.zoom_control_in);
        mapView.getMapZoomControls().setZoomOutResource(R.drawable.zoom_control_out);
        mapView.getMapZoomControls().setMarginHorizontal(getResources().getDimensionPixelOffset(R.dimen.controls_margin_horizontal));
        mapView.getMapZoomControls().setMarginVertical(getResources().getDimensionPixelOffset(R.dimen.controls_margin));

        // The cache is named "mapcache" and sized from the display's tile size, a screen ratio of
        // 1 and the frame buffer's overdraw factor.
        tileCache = AndroidUtil.createTileCache(this, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor());

        preferencias = new Preferencias(getApplicationContext());
    }

    private File getMapFile() {
        // The path is resolved against the external storage root. The file must exist and be
        // readable when onPostCreate opens it.
        return new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.direccion_mapa));
    }


    /**
     * Protected so a subclass can supply another theme; here it returns the built-in OSMARENDER
     * theme.
     */
    protected XmlRenderTheme getRenderTheme() {
        return InternalRenderTheme.OSMARENDER;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Reads the offline map from the file resolved by getMapFile.
        MapDataStore mapDataStore = new MapFile(getMapFile());
        // The static database and mapView are read by LineaTerminal and ParadasTerminal, so those
        // methods work only after an instance has reached onPostCreate.
        this.database = HabanaTransDB.getInstance(getApplicationContext());
        // The renderer layer and the terminal marker are added once, under the lines and stops
        // that DialogoTerminal draws later; the layer is destroyed in onDestroy.
        this.tileRendererLayer = new TileRendererLayer(this.tileCache, mapDataStore,
                this.mapView.getModel().mapViewPosition, false, true, true, AndroidGraphicFactory.INSTANCE);

        // The theme has to be set before the layer is added and starts rendering tiles.
        this.tileRendererLayer.setXmlRenderTheme(this.getRenderTheme());
        // Added before any overlay, so it stays at the bottom of the layer stack and markers and
        // lines draw over it.
        this.mapView.getLayerManager().getLayers().add(this.tileRendererLayer);

        // When getModoMapa() is false the whole display is inverted; LineaTerminal checks the same
        // flag to pick white lines instead of black.
        if (!preferencias.getModoMapa()){
            mapView.getModel().displayModel.setFilter(Filter.INVERT);
        }

        // true makes showStop set a fixed zoom and centre on the terminal, and skip removing any
        // earlier marker.
        showStop(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer layer is destroyed before the cache it reads from is released.
        this.tileRendererLayer.onDestroy();
        this.tileCache.destroy();
        // The view position and the view itself go after the layer and cache; clearResourceBitmaps
        // then drops bitmaps Mapsforge cached from resources.
        this.mapView.getModel().mapViewPosition.destroy();
        this.mapView.destroy();
        AndroidResourceBitmap.clearResourceBitmaps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen with a slide transition; any other item goes
        // to the default handling.
        boolean ret = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @SuppressLint("SetTextI18n")
    private void showStop(boolean initial) {
        // Places the terminal for terminalId as a label marker and sets the toolbar title and
        // colour from it.
        Terminal terminal = database.getTerminal(terminalId);
        AssetManager assetManager = this.getAssets();
        Typeface roboto_condense_light = Typeface.createFromAsset(assetManager, getString(R.string.roboto_condensed_light));
        LatLong latLong = new LatLong(terminal.getLatitud(), terminal.getLongitud());
        // Inflated with no parent only so it can be rendered into a bitmap; the button itself
        // never joins the view tree.
        Button button = (Button) LayoutInflater.from(this).inflate(R.layout.point_terminal, null);
        button.setText(getResources().getString(R.string.DIRECCION) + terminal.getDireccion() + "\n" + getResources().getString(R.string.TELEFONO) + terminal.getTelefono());
        button.setTypeface(roboto_condense_light);
        // Utils.viewToBitmap turns the text label into the bitmap the marker draws.
        Bitmap bitmap = Utils.viewToBitmap(this, button);
        // Mapsforge bitmaps are reference counted; the extra count keeps this one alive while the
        // marker uses it.
        bitmap.incrementRefCount();

        // The vertical offset of minus half the height puts the label's bottom edge on the
        // terminal: a label 80 px tall is offset by -40, so its centre sits 40 px above the point.
        Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                // contains() tests the tap against the marker's bitmap; returning false lets
                // layers below handle taps elsewhere.
                if (contains(viewPosition, tapPoint)) {
                    DialogoTerminal dialogoTerminal = new DialogoTerminal(TerminalMap.this, terminalId, 2);
                    dialogoTerminal.show(getSupportFragmentManager(), "");
                    return true;
                }
                return false;
            }
        };

        Layers layers = mapView.getLayerManager().getLayers();
        // On later calls the topmost layer, expected to be the previous terminal marker, is
        // removed before the new one is added.
        if (!initial) {
            layers.remove(layers.size() - 1);
        }
        layers.add(marker);
        // The first placement jumps to zoom level 17 on the terminal; later ones animate to it at
        // the current zoom.
        if (initial) {
            mapView.getModel().mapViewPosition.setZoomLevel((byte) 17);
            mapView.getModel().mapViewPosition.setCenter(latLong);
        } else {
            mapView.getModel().mapViewPosition.animateTo(latLong);
        }

        String nombre = terminal.getNombre();

        // The title is "T." followed by the terminal name, with the Roboto Light span covering all
        // of it.
        SpannableString spannableString = new SpannableString("T." + nombre);
        spannableString.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarpuntomap);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(spannableString);


        Utils utils = new Utils(getApplicationContext());
        // The toolbar colour is chosen by Utils.ColoresTerminal from the terminal id.
        toolbar.setBackgroundColor(utils.ColoresTerminal(terminal.getId()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Draws one route direction as polylines, one per parenthesised coordinate group in the WKT
     * text from the database, each stacked over the existing layers; it needs the static fields
     * set by a running instance.
     */
    public static void LineaTerminal(long id_recorrido, int sentido) {
        Layers layers = mapView.getLayerManager().getLayers();
        String lineString = database.getRecorridoLineString(id_recorrido, sentido);
        // Example: "MULTILINESTRING((1 2,3 4),(5 6,7 8))" becomes "(1 2,3 4),(5 6,7 8)" after the
        // trailing ")" is cut, and "LINESTRING(1 2,3 4)" becomes "(1 2,3 4)".
        lineString = lineString.replace("MULTILINESTRING(", "");
        if (lineString.startsWith("LINESTRING(")) lineString = lineString.replace("LINESTRING(", "(") + ")";
        lineString = lineString.substring(0, lineString.length() - 1);
        // The lazy quantifier matches each "(...)" group separately; a greedy one would treat "(1
        // 2,3 4),(5 6,7 8)" as a single group.
        Pattern pattLines = Pattern.compile("\\((.*?)\\)");
        Matcher matcher = pattLines.matcher(lineString);
        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        int colorlinea;
        // Line colour follows the map mode, white over the inverted map and black otherwise.
        if (!preferencias.getModoMapa()){
            colorlinea = AndroidGraphicFactory.INSTANCE.createColor(Color.WHITE);
        }
        else{
            colorlinea = AndroidGraphicFactory.INSTANCE.createColor(Color.BLACK);
        }
        paintStroke.setColor(colorlinea);
        // Lines are 8 px wide on Lollipop and later and 6 px on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paintStroke.setStrokeWidth(8f);
        } else {
            paintStroke.setStrokeWidth(6f);
        }
        paintStroke.setStyle(Style.STROKE);
        while (matcher.find()) {
            String match = matcher.group();
            // "(1 2,3 4)" loses its parentheses and splits into the points "1 2" and "3 4".
            String[] points = match.substring(1, match.length() - 1).split(",");
            Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
            // Points are added straight to the polyline's own coordinate list, so the line is
            // complete before it joins the layers.
            List<LatLong> geoPoints = line.getLatLongs();
            for (String point : points) {
                // Each point is "lon lat" separated by one space; "1 2" gives longitude 1 and
                // latitude 2, swapped into LatLong's latitude-first order.
                String[] coordinates = point.split(" ");
                double lon = Double.parseDouble(coordinates[0]);
                double lat = Double.parseDouble(coordinates[1]);
                geoPoints.add(new LatLong(lat, lon));
            }
            layers.add(line);
        }

    }

    /**
     * Adds a marker for every stop of the route, all sharing one icon chosen by
     * Utils.ColoresParadas from id_terminal; tapping one opens DialogoParada with that stop's
     * name, address and routes.
     */
    public static void ParadasTerminal(final AppCompatActivity activity, long id_recorrido, final int id_terminal) {
        Utils utils = new Utils(activity);
        Drawable drawable = utils.ColoresParadas(id_terminal);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        // One count is added for the single bitmap that every stop marker in the loop shares.
        bitmap.incrementRefCount();
        final ArrayList<Parada> recorridototalStops;
        recorridototalStops = database.getParadasForRecorridoTotal(id_recorrido);
        for (final Parada p : recorridototalStops) {
            LatLong latLong = new LatLong(p.getLatitud(), p.getLongitud());
            Marker marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {

                @Override
                public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                    // Only a tap on the icon opens the dialog and consumes the event; any other
                    // tap returns false.
                    if (contains(viewPosition, tapPoint)) {
                        DialogoParada dialogo = new DialogoParada(p.getNombre(), p.getDireccion(), p.getRutas(), 1, activity);
                        dialogo.show(activity.getSupportFragmentManager(), "");
                    }
                    else
                        return false;

                    return true;

                }
            };
            mapView.getLayerManager().getLayers().add(marker);
        }
    }

}
