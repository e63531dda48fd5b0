/*
 * A base map screen built on mapsforge that shows an offline map file from external storage, with
 * a GPS location layer and optional route, stop and destination markers. Subclasses call
 * setupContenido, which inflates the layout, loads per-screen preferences, configures the MapView,
 * creates one tile cache and then the renderer and location layers, in that order. The static
 * mapView, database and preferencias are shared, so the static helpers LineaCercana,
 * ParadasCercanas and ParadasCercanasTren draw on whichever screen last assigned them. onPause
 * stores the map center and zoom, and createLayers restores them when a screen is next set up.
 * createMapDestinos turns a long press into a new destination, which can be saved as a contact or
 * routed through a background search for the nearest stops.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.GpsManager;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerDestino;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos.MarkerPosDestino;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAgregarContacto;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoParada;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Punto;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.input.MapZoomControls;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Abstract map activity that is its own gesture listener only so it can hand a GestureDetector to
 * the MapView in createMapViews; every gesture callback at the end of the class returns false or
 * does nothing.
 */
public abstract class Mapa  extends AppCompatActivity implements GestureDetector.OnGestureListener {
	/**
	 * Static so that the static route and stop helpers can reach the map without an instance; each
	 * call to setupContenido or createMapViews replaces it with the current screen's view.
	 */
	protected static MapView mapView;
	protected static Preferencias preferencias;
	protected SharedPreferences sharedPreferences;
	/**
	 * Read by comenzarLocalizacion to choose between enabling and disabling location; it is set to
	 * true there on the first enabling call.
	 */
	protected boolean enableLocation = false;
	protected Toolbar toolbar;
	protected static AppCompatActivity activity;
	protected GpsManager gpsManager;
	/**
	 * The one movable destination marker placed by a long press; it stays null until the first
	 * long press, which is also the only one that opens the new-destination dialog.
	 */
	private MarkerPosDestino markerpos_globo_destino = null;
	public static HabanaTransDB database;
	protected static Marker markerParada;
	protected PreferencesFacade preferencesFacade;
	protected TileRendererLayer tileRendererLayer;
	/**
	 * createTileCaches adds exactly one cache, and createLayers and onDestroy read it at index 0,
	 * so createTileCaches must run before either of them.
	 */
	protected List<TileCache> tileCaches = new ArrayList<>();

	/**
	 * The order matters: the graphic factory must exist before any drawable is converted to a
	 * mapsforge bitmap, createSharedPreferences must precede createMapViews because the model is
	 * initialised from preferencesFacade, and createTileCaches must precede createLayers.
	 */
	protected void setupContenido()
	{
		AndroidGraphicFactory.createInstance(this.getApplication());
		Preferencias preferenciasTablet = new Preferencias(getApplicationContext());
		preferenciasTablet.esTablet(getApplicationContext());
		this.setContentView(R.layout.mapa);

		mapView = (MapView) findViewById(R.id.mapView_general);
		mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mapView.setClickable(true);

		createSharedPreferences();

		createMapViews();
		createTileCaches();
		createLayers();
		database = HabanaTransDB.getInstance(getApplicationContext());
		preferencias = new Preferencias(getApplicationContext());
		activity = this;
	}

	/**
	 * Must be called after setupContenido, because the toolbar is looked up in the inflated
	 * layout; the whole title gets the Roboto Light span, and the up arrow enabled here is handled
	 * by onOptionsItemSelected.
	 */
	protected void setupToolbar(String titulo)
	{
		SpannableString tituloSpannable = new SpannableString(titulo);
		tituloSpannable.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, tituloSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		toolbar = (Toolbar) findViewById(R.id.toolbarcontacto);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(tituloSpannable);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]grantResults) {
		gpsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    protected MapFile getMapFile() {
        // The map file path comes from a string resource and is resolved relative to the root of
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.direccion_mapa));
        return new MapFile(file);
    }

	/**
	 * Rounds to the given number of decimals by scaling with a power of ten, rounding to the
	 * nearest whole number with ties to even (Math.rint), and scaling back. Example with 4
	 * decimals: 23.11784 becomes 231178.4, then 231178, then 23.1178. The factor is cast to int,
	 * so values of decimales above 9 no longer give a power of ten.
	 */
	public double Redondear(double numero, int decimales)
	{
		int factor=(int)Math.pow(10, decimales);
		return Math.rint(numero*factor)/factor;
	}

	@Override
	public void onUserInteraction() {
		// Forces the map to redraw on every touch or key event the activity receives.
		this.mapView.refreshDrawableState();
		this.mapView.invalidate();
		super.onUserInteraction();
	}

	/**
	 * The dialog does not block, so the location toggle below runs at once, before the user
	 * answers; the positive button only opens the system location settings.
	 */
	public void comenzarLocalizacion() {

		AlertDialog.Builder builder = new AlertDialog.Builder(Mapa.this);
		builder.setIcon(this.getResources().getDrawable(R.drawable.ic_gps_azul));
		builder.setTitle(this.getResources().getString(R.string.Gps));




		builder.setPositiveButton(this.getResources().getString(R.string.SI), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				Mapa.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton(this.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
		// The first call enables location through gpsManager and sets the flag; any later call
		// takes the else branch and disables it.
		if (!enableLocation)
		{
			enableLocation = true;
			this.gpsManager.enableMyLocation(true);
		}
		else {
			this.gpsManager.disableMyLocation();
		}
	}


	protected XmlRenderTheme getRenderTheme() {
		return InternalRenderTheme.OSMARENDER;
	}

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void createLayers() {

        // Builds the renderer from the first tile cache, the map view's position model, the
        // offline map file and the render theme, and adds it as the base layer so that later
        // layers draw above it.
        tileRendererLayer = AndroidUtil.createTileRendererLayer(tileCaches.get(0), mapView.getModel().mapViewPosition, getMapFile(), getRenderTheme(), false, true, false);
        mapView.getLayerManager().getLayers().add(tileRendererLayer);

		preferencias = new Preferencias(getApplicationContext());

		// Restores the center and zoom that onPause wrote to preferencias; createLayers runs after
		// createMapViews, so these values replace any position the model restored from
		// preferencesFacade. The zoom range 11 to 20 matches the zoom controls set in
		// createMapViews.
		mapView.getModel().mapViewPosition.setCenter(preferencias.getMapCenter());
		mapView.getModel().mapViewPosition.setZoomLevel(preferencias.getMapZoom());
		mapView.getModel().mapViewPosition.setZoomLevelMin((byte)11);
		mapView.getModel().mapViewPosition.setZoomLevelMax((byte)20);

		// When getModoMapa is false the map colours are inverted, and LineaCercana reads the same
		// flag to draw routes in white instead of black so they stay visible.
		if(!preferencias.getModoMapa())
			mapView.getModel().displayModel.setFilter(Filter.INVERT);


        final AppCompatImageButton FAB = (AppCompatImageButton) findViewById(R.id.fab_image_gps);

        assert FAB != null;
        FAB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the GPS provider is off, the settings dialog is offered through
                // comenzarLocalizacion, which also toggles location; otherwise location is enabled
                // directly.
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    FAB.setClickable(true);
                    comenzarLocalizacion();
                } else {
                    gpsManager.enableMyLocation(true);
                }
            }
        });

		
		// gpsManager is created after the button's listener is set, which is fine because the
		// listener only reads it on a click; the location layer is added last, so it draws above
		// the tiles.
		org.mapsforge.core.graphics.Bitmap bitmaplocalizacion = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.marker_mi_pos));
		gpsManager = new GpsManager(this, mapView.getModel().mapViewPosition,bitmaplocalizacion);
		gpsManager.setSnapToLocationEnabled(true);
        this.gpsManager.setMinDistance(12);
		mapView.getLayerManager().getLayers().add(gpsManager);
    }


    /**
     * Requires preferencesFacade from createSharedPreferences, since init restores the model's
     * stored state from it; the zoom limits here match those set on the view position in
     * createLayers.
     */
    protected void createMapViews() {

        mapView = (MapView) findViewById(R.id.mapView_general);
        mapView.getModel().init(this.preferencesFacade);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setGestureDetector(new GestureDetector(this, this));
        mapView.setClickable(true);
        mapView.getMapZoomControls().setZoomControlsOrientation(MapZoomControls.Orientation.VERTICAL_IN_OUT);
        mapView.getMapZoomControls().setZoomInResource(R.drawable.zoom_control_in);
        mapView.getMapZoomControls().setZoomOutResource(R.drawable.zoom_control_out);
        mapView.getMapZoomControls().setMarginHorizontal(getResources().getDimensionPixelOffset(R.dimen.controls_margin_horizontal));
        mapView.getMapZoomControls().setMarginVertical(getResources().getDimensionPixelOffset(R.dimen.controls_margin));
		mapView.getMapZoomControls().setZoomLevelMin((byte)11);
		mapView.getMapZoomControls().setZoomLevelMax((byte)20);
        mapView.getMapZoomControls().setZoomControlsGravity(Gravity.BOTTOM | Gravity.LEFT);
    }

    protected void createTileCaches() {
        // The cache is named "mapcache" for every subclass, and it is sized from the display
        // model's tile size and the frame buffer's overdraw factor at a screen ratio of 1.
        this.tileCaches.add(AndroidUtil.createTileCache(this, "mapcache", mapView.getModel().displayModel.getTileSize(), 1f, mapView.getModel().frameBufferModel.getOverdrawFactor()));
    }


	@Override
	protected void onStop() {
		super.onStop();
		this.gpsManager.disableMyLocation();
	}
	@Override
	protected void onDestroy() {
		// The tile renderer layer is built only in onCreate, so it is destroyed here, not in onStop,
		// and its cache with it.
		tileRendererLayer.onDestroy();
		tileCaches.get(0).destroy();
		// mapView is static: a Mapa screen below this one may have taken it back in onRestart, so
		// the position released is that of this screen's own view.
		MapView propio = (MapView) findViewById(R.id.mapView_general);
		if (propio != null) {
			gpsManager.disableMyLocation();
			propio.getModel().mapViewPosition.destroy();
			AndroidGraphicFactory.clearResourceMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}


	private void logUser(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}

    /**
     * Requires an intent extra "position" in the form "lat;lon". For example "23.1136;-82.3666"
     * gives latitude 23.1136 and longitude -82.3666; a missing extra or a part that is not a
     * number throws here.
     */
    protected void createMapDestinos(Layers layers) {

			String[] latLonMio = getIntent().getStringExtra("position").split(";");
			final double latitudMio = Double.parseDouble(latLonMio[0]);
			final double longitudMio = Double.parseDouble(latLonMio[1]);
			LatLong gps = new LatLong(latitudMio, longitudMio);


        Drawable drawablepos = this.getResources().getDrawable(R.drawable.marker_mi_pos);
		org.mapsforge.core.graphics.Bitmap bitmapos = AndroidGraphicFactory.convertToBitmap(drawablepos);

		// The vertical offset of minus half the bitmap height lifts the icon so that its lower
		// edge sits on the point. A tap on the icon shows the coordinates in a custom toast, and
		// returning false lets the tap reach other layers.
		Marker markerposmio = new Marker(gps, bitmapos, 0, -bitmapos.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
              if (contains(viewPosition, tapPoint)) {
                    Toast toast = new Toast(Mapa.this);
					LayoutInflater inflater = Mapa.this.getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_personalizado, (ViewGroup) Mapa.this.findViewById(R.id.lytLayout));
					TextView txtMsg = (TextView) layout.findViewById(R.id.txtMensaje);

					txtMsg.setText(Mapa.this.getResources().getString(R.string.Coordenadas) + '\n' + Mapa.this.getResources().getString(R.string.Latitud) + latitudMio + "\n" + Mapa.this.getResources().getString(R.string.Longitud) + longitudMio);

					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 0);

					toast.setView(layout);
					toast.show();
                }
                return false;
            }
        };

		layers.add(markerposmio);
		// Adds one destination marker per stored contact. Every marker shares bitmap_destino, so
		// its reference count is raised once for each marker that holds it.
		ExtrasDB db = ExtrasDB.getInstance(getApplicationContext());
		Cursor cursor = db.getContactos();
			Drawable drawable_destino = this.getResources().getDrawable(R.drawable.marker_destino);
			Bitmap bitmap_destino = AndroidGraphicFactory.convertToBitmap(drawable_destino);

		while (cursor.moveToNext()){
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
					String telefono = cursor.getString(cursor.getColumnIndex("telefono"));
					double latitud = cursor.getDouble(cursor.getColumnIndex("latitud"));
					double longitud = cursor.getDouble(cursor.getColumnIndex("longitud"));

					LatLong latLong = new LatLong(latitud, longitud);

					bitmap_destino.incrementRefCount();

					final Contacto contacto = new Contacto(id, nombre, telefono, latitud,longitud);
					MarkerDestino markerDestino = new MarkerDestino(latLong, bitmap_destino, 0, -bitmap_destino.getHeight() / 2, this, contacto, gps, mapView);
					layers.add(markerDestino);
			}
			cursor.close();

			 /* Nuevo destino por marcador (pulsacion larga) */

			org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(this.getResources().getDrawable(R.drawable.invisible));
			// This marker's bitmap is the invisible drawable and its onLongPress never checks
			// whether the press hit the icon, so it reacts to a long press anywhere on the map.
			Marker markerposdestino = new Marker(new LatLong(23.1178, -82.37105), bitmap, 0, -bitmap.getHeight() / 2) {
         @Override
         public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {

             // Both coordinates are rounded to four decimals, so the marker, the saved contact and
             // the route search all use the same values.
             final double redondeolatitud = Redondear(tapLatLong.latitude,4);
             final double redondeolongitud = Redondear(tapLatLong.longitude,4);

           LatLong gps2 = new LatLong(redondeolatitud, redondeolongitud);

           // Only the first long press creates the marker and opens the dialog; the field is never
           // set back to null, so later presses just move the marker.
           if (markerpos_globo_destino == null) {
               markerpos_globo_destino = new MarkerPosDestino(gps2, bitmap_destino,0,-bitmap_destino.getHeight() / 2 , Mapa.this , gps , mapView);
               mapView.getLayerManager().getLayers().add(markerpos_globo_destino);

               AlertDialog.Builder builder = new AlertDialog.Builder(Mapa.this);
               builder.setTitle(R.string.nuevo_destino);
               builder.setPositiveButton(Mapa.this.getResources().getString(R.string.agregar), new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int which){
                       DialogoAgregarContacto dialogo = new DialogoAgregarContacto(2,redondeolatitud, redondeolongitud,mapView,Mapa.this);
                       dialogo.show(getSupportFragmentManager(), "");
                   }
               });
               builder.setNegativeButton(Mapa.this.getResources().getString(R.string.COMO_LLEGAR), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // Searches in the background for the stops nearest the pressed point and
                       // nearest the user's position, then opens the stop-to-destination screen.
                       new BusquedaPosicionDestinoAsyncTask(Mapa.this, redondeolatitud ,redondeolongitud , latitudMio , longitudMio).execute();
                       dialog.cancel();
                   }
               });
               builder.create().show();
           }
                 // This also runs on the first press, right after the field was set, and moves the
                 // marker by removing it and adding a new one at the pressed point.
                 if (markerpos_globo_destino != null) {
                     mapView.getLayerManager().getLayers().remove(markerpos_globo_destino);
                     markerpos_globo_destino = new MarkerPosDestino(gps2, bitmap_destino,0,-bitmap_destino.getHeight() / 2 , Mapa.this , gps , mapView);
                     mapView.getLayerManager().getLayers().add(markerpos_globo_destino);
                 }
           return super.onLongPress(tapLatLong, layerXY, tapXY);
         }
       };
			layers.add(markerposdestino);
	}

	/**
	 * Draws one polyline per part of the route's stored geometry for the given direction. It
	 * relies on setupContenido having assigned the static mapView, database and preferencias.
	 */
	public static void LineaCercana(long id_recorrido,final int sentido) {


		Layers layers = mapView.getLayerManager().getLayers();
		String lineString = database.getRecorridoLineString(id_recorrido, sentido);
		// A single LINESTRING(...) keeps its parentheses as its one part, plus one more ")" for the
		// substring below to cut; what is left of a MULTILINESTRING( no longer starts with it.
		lineString = lineString.replace("MULTILINESTRING(", "");
		if (lineString.startsWith("LINESTRING(")) lineString = lineString.replace("LINESTRING(", "(") + ")";
		lineString = lineString.substring(0, lineString.length() - 1);

		// Each match is one parenthesised list of points. For example "MULTILINESTRING((x1 y1,x2
		// y2),(x3 y3,x4 y4))" becomes "(x1 y1,x2 y2),(x3 y3,x4 y4)" after the steps above and
		// yields two polylines.
		Pattern pattLines = Pattern.compile("\\((.*?)\\)");
		final Matcher matcher = pattLines.matcher(lineString);

		final Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();

		int colorlinea;
		if(!preferencias.getModoMapa())
			colorlinea = AndroidGraphicFactory.INSTANCE.createColor(Color.WHITE);
		else
			colorlinea = AndroidGraphicFactory.INSTANCE.createColor(Color.BLACK);

		paintStroke.setColor(colorlinea);

		// The stroke is 8 wide on Lollipop and later, and 6 on earlier versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			paintStroke.setStrokeWidth(8);
		else
			paintStroke.setStrokeWidth(6);


		paintStroke.setStyle(Style.STROKE);

		while (matcher.find()) {
			String match = matcher.group();
			// Points must be separated by a bare comma and their coordinates by one space; each
			// pair is longitude first, which is why the values are swapped when the LatLong is
			// built.
			String[] points = match.substring(1, match.length() - 1).split(",");

			Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
			final List<LatLong> geoPoints = line.getLatLongs();

			for (String point : points) {
				String[] coordinates = point.split(" ");
				final double lon = Double.parseDouble(coordinates[0]);
				final double lat = Double.parseDouble(coordinates[1]);
				geoPoints.add(new LatLong(lat, lon));
			}

			layers.add(line);
		}
	}

	/**
	 * Puts one marker on the map for each stop of the route, all sharing a single bitmap whose
	 * colour depends on the terminal. A tap on a marker opens DialogoParada with that stop's name,
	 * address and routes, and returns true so that no other layer receives the tap.
	 */
	public static void ParadasCercanas(final AppCompatActivity activity, long id_recorrido, int id_terminal) {


		final Utils utils = new Utils(activity);
		Drawable drawable = utils.ColoresParadas(id_terminal);
		final Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
		bitmap.incrementRefCount();

		ArrayList<Parada> recorridototalStops = database.getParadasForRecorridoTotal(id_recorrido);

		for (final Parada p : recorridototalStops) {

			final LatLong latLong = new LatLong(p.getLatitud(),p.getLongitud());
			// markerParada is overwritten on every pass, so afterwards it holds only the last stop's
			// marker.
			markerParada = new Marker(latLong, bitmap,0,-bitmap.getHeight()/2)
			{
				@Override
				public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
					boolean resultado = false;
					if (contains(viewPosition, tapPoint)) {
						DialogoParada dialogparada = new DialogoParada(p.getNombre() ,p.getDireccion(), p.getRutas(), 1, activity);
						dialogparada.show(activity.getSupportFragmentManager(), "");
						resultado = true;
					}
					return resultado;
				}
			};
			mapView.getLayerManager().getLayers().add(markerParada);
		}
	}


	/**
	 * Same as ParadasCercanas, but a tap opens the plain dialog built by alertDialog instead of
	 * DialogoParada.
	 */
	public static void ParadasCercanasTren(final AppCompatActivity activity, long id_recorrido, int id_terminal) {


		final Utils utils = new Utils(activity);
		Drawable drawable = utils.ColoresParadas(id_terminal);
		final Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
		bitmap.incrementRefCount();

		ArrayList<Parada> recorridototalStops = database.getParadasForRecorridoTotal(id_recorrido);

		for (final Parada p : recorridototalStops) {

			final LatLong latLong = new LatLong(p.getLatitud(),p.getLongitud());
			markerParada = new Marker(latLong, bitmap,0,-bitmap.getHeight()/2)
			{
				@Override
				public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
					boolean resultado = false;
					if (contains(viewPosition, tapPoint)) {
						alertDialog(p,activity).show();
						resultado = true;
					}
					return resultado;
				}
			};
			mapView.getLayerManager().getLayers().add(markerParada);
		}
	}

	/**
	 * Builds a cancellable dialog titled with the stop's name, whose message is the transfers
	 * label followed by the stop's direccion, with a single button that closes it.
	 */
	private static AlertDialog alertDialog(Parada p,AppCompatActivity activity)
	{

		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setTitle(p.getNombre());
		dialog.setMessage(activity.getResources().getString(R.string.TRASBORDOS) + p.getDireccion());

		dialog.setCancelable(true);
		dialog.setNegativeButton(activity.getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				dialogInterface.cancel();
			}
		});

		return dialog.create();
	}

	protected void createSharedPreferences() {
		// The file name is the subclass's simple name, so each map screen keeps its own stored
		// view.
		this.preferencesFacade = new AndroidPreferences(this.getSharedPreferences(this.getPersistableId(), Context.MODE_PRIVATE));
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	protected String getPersistableId() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onPause() {
		// Saves the map state twice: the model is saved through the per-screen preferencesFacade,
		// which createMapViews restores, and the center and zoom go into preferencias, which
		// createLayers reads afterwards.
		mapView.getModel().save(this.preferencesFacade);
		this.preferencesFacade.save();

		LatLong latLong = mapView.getModel().mapViewPosition.getCenter();
		preferencias.setMapCenter(latLong);
		preferencias.setMapZoom(mapView.getModel().mapViewPosition.getZoomLevel());
		super.onPause();
	}

	/**
	 * A progress dialog is shown in onPreExecute; doInBackground loads every stop, picks the one
	 * nearest the destination and the one nearest the user, looks up their ids and starts
	 * MapaParada_Destino; onPostExecute removes the dialog on both the success and the failure
	 * path.
	 */
	public static class BusquedaPosicionDestinoAsyncTask extends AsyncTask<Void,Void,Void>
	{
		private Activity activityasyn;
		private ProgressDialog dialog;
		private double latituddestino;
		private double longituddestino;
		private double latitudmio;
		private double longitudmio;

		public BusquedaPosicionDestinoAsyncTask(Activity activity , double latituddestino , double longituddestino ,double latitudmio , double longitudmio)
		{
			activityasyn = activity;
			this.latituddestino = latituddestino;
			this.longituddestino = longituddestino;
			this.latitudmio = latitudmio;
			this.longitudmio = longitudmio;
			dialog = new ProgressDialog(activityasyn);
		}
		@Override
		protected Void doInBackground(Void... params) {
			HabanaTransDB db = HabanaTransDB.getInstance(activityasyn);
			Cursor cursor = db.getParadasCursor();
			Cursor encontrarparadadestino = null;
			Cursor encontrarparadamio = null;
			ArrayList<Punto> puntosParadas = new ArrayList<>();
			// Stops are read from the last row to the first. If the cursor is empty, moveToLast
			// fails, the read throws and the catch block shows the "no results" toast.
			cursor.moveToLast();
			try
			{
				do
				{
					double latitud = cursor.getDouble(cursor.getColumnIndex("latitud"));
					double longitud = cursor.getDouble(cursor.getColumnIndex("longitud"));
					puntosParadas.add(new Punto(latitud, longitud));
				}
				while (cursor.moveToPrevious());

				Punto ubicaciondestino = new Punto(latituddestino,longituddestino);
				Punto ubicacionusuario = new Punto(latitudmio,longitudmio);

				if (puntosParadas.size() > 0 )
				{
					// The nearest stops are chosen by Punto.calcularMasCercano; each Punto was
					// built with latitude as X and longitude as Y, so getX and getY are read back
					// in that order.
					Punto paradaCercanaDestino = ubicaciondestino.calcularMasCercano(puntosParadas);
					Punto paradaCercanaMio = ubicacionusuario.calcularMasCercano(puntosParadas);

					double latitudParadaDestino = paradaCercanaDestino.getX();
					double longitudParadaDestino = paradaCercanaDestino.getY();
					double latitudParadaMio = paradaCercanaMio.getX();
					double longitudParadaMio = paradaCercanaMio.getY();

					// Each chosen stop's row is found again by its coordinates. If a lookup
					// returns no row, moveToFirst fails, getLong throws, and the catch path shows
					// the toast.
					encontrarparadadestino = HabanaTransDB.getInstance(this.activityasyn).EncontrarParada(latitudParadaDestino, longitudParadaDestino);
					encontrarparadamio = HabanaTransDB.getInstance(this.activityasyn).EncontrarParada(latitudParadaMio, longitudParadaMio);
					encontrarparadadestino.moveToFirst();
					encontrarparadamio.moveToFirst();

					long identdestino = encontrarparadadestino.getLong(encontrarparadadestino.getColumnIndex("id"));
					long identmio = encontrarparadamio.getLong(encontrarparadamio.getColumnIndex("id"));

					// The extras carry both stop ids, the pressed destination, the user's position
					// and both nearest-stop coordinates.
					Intent intentparadacercana = new Intent(activityasyn,MapaParada_Destino.class);
					intentparadacercana.putExtra("activity",1);
					intentparadacercana.putExtra("identdestino",identdestino);
					intentparadacercana.putExtra("identmio",identmio);
					intentparadacercana.putExtra("latitud_destino",latituddestino);
					intentparadacercana.putExtra("longitud_destino",longituddestino);
					intentparadacercana.putExtra("parada_latitud_destino",latitudParadaDestino);
					intentparadacercana.putExtra("parada_longitud_destino",longitudParadaDestino);
					intentparadacercana.putExtra("latitud_posicion",latitudmio);
					intentparadacercana.putExtra("longitud_posicion",longitudmio);
					intentparadacercana.putExtra("parada_latitud_posicion",latitudParadaMio);
					intentparadacercana.putExtra("parada_longitud_posicion",longitudParadaMio);
					activityasyn.startActivity(intentparadacercana);
				}
				return null;
			}
			catch (Exception e)
			{
				// Toasts must be shown from the UI thread
				activityasyn.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(activityasyn, "No se encontraron resultados", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
			finally
			{
				// The stops and the two lookups are closed on every path, the toast's too.
				cursor.close();
				if (encontrarparadadestino != null) encontrarparadadestino.close();
				if (encontrarparadamio != null) encontrarparadamio.close();
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			// The progress dialog is only dismissed if it is still showing.
			if (this.dialog.isShowing()) {
				this.dialog.setCancelable(false);
				this.dialog.dismiss();
				this.dialog.cancel();
			}
		}
		protected void onPreExecute() {
			this.dialog.setMessage(this.activityasyn.getResources().getString(R.string.rutas_espera));
			this.dialog.show();
		}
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
            // Leaves the screen with slide animations when the toolbar's up arrow is pressed.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Los siguientes métodos no manejan los gestos.
     *
     * @param e MotionEvent.
     * @return False.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
