/*
 * Activity showing a general map with a marker for each saved contact and a movable marker of its
 * own. onCreate builds the screen through the inherited setup methods, may show help dialog 1 and
 * wires the list button. onPostCreate then reads the contacts from ExtrasDB into map layers, and
 * the search menu turns each submitted query into a DialogoBusqueda. It relies on the inherited
 * mapView and preferencias fields from Mapa.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerContacto;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersMio.MarkerMioParada;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAyuda;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoBusqueda;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoListaGeneral;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;

import net.sqlcipher.Cursor;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;

/**
 * MapaParadas_General consta de un mapa general desde donde se puede ubicar geograficamente cada una de
 * las paradas.
 * <p/>
 * Contiene un action bar común y un botón para llamar al dialogo ListaGeneral; muestra el dialogo de Ayuda
 * según las preferencias.
 * Dispone de un marker propio sobre el mapa.
 */
public class MapaParadas_General extends Mapa {

    /**
     * Inicializa la actividad según las preferencias del usuario.
     *
     * @param savedInstanceState Bundle.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContenido();
        setupToolbar(getResources().getString(R.string.mapa));
        // Help is shown whenever this preference is true, including each time the activity is
        // recreated, for example after a rotation.
        if (preferencias.getNotificacionAyuda1()) {
            DialogoAyuda ayuda = new DialogoAyuda(1);
            ayuda.show(getSupportFragmentManager(), "");
        }

        // The button is turned visible explicitly here. Each tap creates a new DialogoListaGeneral
        // bound to this activity.
        ImageButton fab_lista_rutas = (ImageButton) findViewById(R.id.fab_image_rutas);
        fab_lista_rutas.setVisibility(View.VISIBLE);

        fab_lista_rutas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoListaGeneral dialog = new DialogoListaGeneral(MapaParadas_General.this);
                dialog.show(getSupportFragmentManager(), "");
            }
        });

    }

    /**
     * mapView es estático: otra pantalla de mapa abierta desde esta lo cambia por el suyo.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds the field to the view with id mapView_general, so later calls act on this
        // screen's map.
        mapView = (MapView) findViewById(R.id.mapView_general);
    }

    /**
     * La actividad agrega los markers de los contactos guardados, una vez.
     * Agrega el marker propio MarkerMioParada.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so mapView is already set by the time the layers are read.
        Layers layers = mapView.getLayerManager().getLayers();

        // The own marker uses a transparent drawable, so it is on the map and can react to taps
        // while drawing nothing visible.
        Drawable drawable_markerpos = getResources().getDrawable(R.drawable.invisible); //Marcador invisible.
        Bitmap bitmappos = AndroidGraphicFactory.convertToBitmap(drawable_markerpos);

        Drawable drawable_destino = getResources().getDrawable(R.drawable.marker_origen);
        Bitmap bitmap_destino = AndroidGraphicFactory.convertToBitmap(drawable_destino);

        ExtrasDB extrasDB = ExtrasDB.getInstance(getApplicationContext());
        Cursor cursor = extrasDB.getContactos();
        // One marker is added per contact row; an empty table adds none, and the cursor is closed
        // after the loop.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
            String telefono = cursor.getString(cursor.getColumnIndex("telefono"));
            double latitud = cursor.getDouble(cursor.getColumnIndex("latitud"));
            double longitud = cursor.getDouble(cursor.getColumnIndex("longitud"));

            LatLong latLong = new LatLong(latitud, longitud);

            // A single bitmap is shared by every contact marker, so its reference count is raised
            // once per marker to give each marker its own reference.
            bitmap_destino.incrementRefCount();

            Contacto contacto = new Contacto(id, nombre, telefono, latitud, longitud);

            // An offset of minus half the height lifts the image so its bottom edge sits on the
            // point; a 48 px bitmap gets -24.
            MarkerContacto markerPosicion = new MarkerContacto(latLong, bitmap_destino, 0, -bitmap_destino.getHeight() / 2, this, contacto, mapView);
            layers.add(markerPosicion);
        }
        cursor.close();

        // Added after the contact markers, so it is drawn above them, starting at a fixed
        // coordinate.
        MarkerMioParada markerpos = new MarkerMioParada(new LatLong(23.1178, -82.37105), bitmappos, 0, -bitmappos.getHeight() / 2, this, mapView);
        layers.add(markerpos);
    }

    /**
     * Permite la búsqueda por calle.
     *
     * @param menu Menu.
     * @return True.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_buscar_calles, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        MenuItem searchItem = menu.findItem(R.id.buscar_calles);
        // The menu item's action view must be the support SearchView, otherwise this cast fails.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getResources().getString(R.string.search_hint_calle));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit opens a new dialog with the raw query text. Returning false leaves
                // the SearchView's default submit handling in place.
                DialogoBusqueda busqueda = new DialogoBusqueda(query, MapaParadas_General.this);
                busqueda.show(getSupportFragmentManager(), "");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submitted query starts a search.
                return false;
            }

        });

        // Returning true makes the inflated menu visible.
        return true;
    }
}
