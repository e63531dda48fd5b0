/*
 * Robolectric tests for MapaParadas_General, the general map screen, covering help, GPS, the route
 * list and search, long-press options, contacts, rotation and early dismissal. @Before sets the
 * map centre, zoom and help flag for every test. abrir builds the activity and stores the
 * controller, activity and MapView in fields, which girar refreshes after a recreate. Gestures go
 * through gesto, which moves the map to the point at zoom 17, draws it off-screen until the frame
 * buffer shows that position, and calls the MapView's touch gesture handler directly. Results are
 * read through capas, fragmentos and the latest dialog or toast, so abrir must run before any
 * helper that reads mapa or vista.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RutasCursorAdapter;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.GpsManager;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerContacto;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerParadaDistancia;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerTerminal;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAgregarContacto;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAyuda;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoBusqueda;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoListaGeneral;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoParada;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoTerminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.util.MapPositionUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El mapa general (cajón "Mapa"): ayuda, GPS, lista de rutas, búsqueda por calles, pulsación
 * larga y contactos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class MapaParadas_GeneralTest {
    /**
     * Context shared by the preferences, the database and the Intents built in these tests.
     */
    private final Context app = Prueba.app();
    private final Intent intent = new Intent(app, MapaParadas_General.class);
    /**
     * Set by abrir and replaced by girar. The helpers read these fields, so they would be stale if
     * the activity were recreated any other way.
     */
    private ActivityController<MapaParadas_General> control;
    private MapaParadas_General mapa;
    private MapView vista;

    @Before
    public void datos() throws Exception {
        Prueba.prepararDatos();
        Preferencias pref = new Preferencias(app);
        // A fixed centre and zoom 14, which the first test checks as the starting position.
        pref.setMapCenter(new LatLong(23.125, -82.375));
        pref.setMapZoom((byte) 14);
        // Help is off by default, and the tests that need it turn it back on.
        pref.setNotificacionAyuda1(false);
        // targetSdkVersion 22: los permisos se conceden al instalar.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void abreElMapaConAyudaYGps() throws Exception {
        Preferencias pref = new Preferencias(app);
        pref.setNotificacionAyuda1(true);
        // Under setModoMapa(false) the display filter is expected to be INVERT, as asserted below.
        pref.setModoMapa(false);
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        ((NavigationView) base.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mapa, 0);
        // The drawer item starts MapaParadas_General, and abrir builds the activity from that
        // captured Intent.
        abrir(Prueba.esperarSiguiente(base));

        TileRendererLayer teselas = capas(TileRendererLayer.class).get(0);
        // The tile layer's data store must cover the stored centre point, or the map would open
        // outside its data.
        assertTrue(teselas.getMapDataStore().boundingBox().contains(23.125, -82.375));
        assertEquals(new LatLong(23.125, -82.375), vista.getModel().mapViewPosition.getCenter());
        assertEquals(14, vista.getModel().mapViewPosition.getZoomLevel());
        assertEquals(Filter.INVERT, vista.getModel().displayModel.getFilter());

        // fragmento fails unless exactly one DialogoAyuda is attached.
        DialogoAyuda ayuda = fragmento(DialogoAyuda.class);
        AppCompatCheckBox noMostrar = (AppCompatCheckBox) ayuda.getDialog().findViewById(R.id.notificacion_new);
        assertFalse(noMostrar.isChecked());
        // Ticking "do not show" turns the preference off at once, which is why the final abrir
        // shows no help.
        noMostrar.performClick();
        assertFalse(pref.getNotificacionAyuda1());

        // GPS apagado: pregunta, y "Sí" abre los ajustes de ubicación.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the GPS button asks first instead of starting to track.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mapa.findViewById(R.id.fab_image_gps).performClick();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Gps), texto(pregunta, android.support.v7.appcompat.R.id.alertTitle));
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer must have started the settings Intent before the next activity is
        // read.
        Prueba.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mapa).getNextStartedActivity().getAction());

        // Se va a los ajustes y vuelve: el mapa sigue ahí.
        control.pause().stop().restart().resume();
        Prueba.idle();
        // Exactly one tile layer after returning means resuming did not add a second one.
        assertEquals(1, capas(TileRendererLayer.class).size());

        // GPS encendido: el marcador y el círculo de precisión en el punto recibido.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the button starts listening, so the simulated fix below reaches the screen.
        mapa.findViewById(R.id.fab_image_gps).performClick();
        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(23.13);
        fijo.setLongitude(-82.36);
        // The 30 m accuracy becomes the radius of the precision circle drawn around the fix.
        fijo.setAccuracy(30);
        fijo.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered on the shadow
        // LocationManager.
        shadowOf(lm).simulateLocation(fijo);
        Prueba.idle();
        // The map re-centres on the received fix.
        assertEquals(new LatLong(23.13, -82.36), vista.getModel().mapViewPosition.getCenter());
        // dibujar records the draw calls of the GpsManager layer: two circles, then the marker
        // bitmap.
        assertEquals("[drawCircle, drawCircle, drawBitmap]", dibujar(capas(GpsManager.class).get(0)).toString());

        // Sin la ayuda la próxima vez.
        abrir(intent);
        // No help dialog appears this time, because the checkbox cleared the preference earlier in
        // the test.
        assertEquals(0, fragmentos(DialogoAyuda.class).size());
    }

    @Test
    public void listaDeRutasYBusquedaPorCallesDibujanLaRuta() throws Exception {
        abrir(intent);
        final ListView filas = listaDeRutas();
        // Seven routes in the order the list shows them.
        assertEquals("[P1, P2, A45, A12, R1, Boyeros, T1]", nombres(filas));
        // The first cursor is kept to prove that filtering replaces it and closes it.
        Cursor todas = ((RutasCursorAdapter) filas.getAdapter()).getCursor();
        ((SearchView) fragmento(DialogoListaGeneral.class).getDialog().findViewById(R.id.buscador)).setQuery("tren", false);
        // With submit set to false, setQuery only changes the filter text. "tren" leaves a single
        // row.
        Prueba.esperar(() -> filas.getAdapter().getCount() == 1);
        assertEquals("[Boyeros]", nombres(filas));
        assertTrue(todas.isClosed());
        Cursor tren = ((RutasCursorAdapter) filas.getAdapter()).getCursor();
        // Clicks with the row view, position and id, as a real tap on the list would.
        filas.performItemClick(filas.getAdapter().getView(0, null, filas), 0, filas.getAdapter().getItemId(0));
        // Las tres estaciones del tren, con su diálogo de trasbordos.
        Marker estacion = esperarMarcador(new LatLong(23.1291, -82.3557));
        assertTrue(fragmentos(DialogoListaGeneral.class).isEmpty());
        assertTrue(tren.isClosed());
        assertNotNull(esperarMarcador(new LatLong(23.0702, -82.4003)));
        // tocar adds the marker's offsets, so the tap lands on its icon.
        tocar(estacion);
        assertEquals("Trasbordos: P1, A45", texto(ShadowDialog.getLatestDialog(), android.R.id.message));

        // Búsqueda por calles en la barra.
        Toolbar barra = (Toolbar) mapa.findViewById(R.id.toolbarcontacto);
        // The search item lives in the toolbar menu, and expanding it provides the SearchView.
        MenuItem buscar = barra.getMenu().findItem(R.id.buscar_calles);
        buscar.expandActionView();
        SearchView calles = (SearchView) buscar.getActionView();
        // Submitting "Zzz" matches no street, so DialogoBusqueda shows the not-found text followed
        // by the query.
        calles.setQuery("Zzz", true);
        Prueba.idle();
        assertEquals(app.getString(R.string.no_encontrados) + " Zzz",
                texto(fragmento(DialogoBusqueda.class).getDialog(), android.R.id.message));
        // This dialog is dismissed so that the next search finds exactly one DialogoBusqueda.
        fragmento(DialogoBusqueda.class).dismiss();
        calles.setQuery("Calzada del Cerro", true);
        Prueba.idle();
        ListView hallados = (ListView) fragmento(DialogoBusqueda.class).getDialog().findViewById(R.id.rutas_calles);
        assertEquals("[P2, A45]", nombres(hallados));
        Cursor porCalles = ((RutasCursorAdapter) hallados.getAdapter()).getCursor();
        // The Polyline count before the click, so the check below shows the route adds exactly two
        // lines.
        int antes = capas(Polyline.class).size();
        hallados.performItemClick(hallados.getAdapter().getView(0, null, hallados), 0, hallados.getAdapter().getItemId(0));
        Marker vibora = esperarMarcador(new LatLong(23.0871, -82.3664));
        assertTrue(porCalles.isClosed());
        assertEquals(antes + 2, capas(Polyline.class).size());
        // Tapping the route's stop opens DialogoParada with that stop's name.
        tocar(vibora);
        assertEquals("La Víbora", texto(fragmento(DialogoParada.class).getDialog(), R.id.nombre_parada));
    }

    @Test
    public void pulsacionLargaOfreceParadaTerminalContactoYDestino() throws Exception {
        abrir(intent);
        // One point is reused for all four long-press options, 0 to 3.
        LatLong punto = new LatLong(23.134, -82.36);
        elegir(pulsarLargo(punto), 0);
        // esperarCapa waits until a layer of that class exists and the options dialog has closed,
        // then returns the newest one.
        MarkerParadaDistancia parada = esperarCapa(MarkerParadaDistancia.class);
        assertEquals(new LatLong(23.1347, -82.3602), parada.getLatLong());
        tocar(parada);
        DialogoParada dialogo = fragmento(DialogoParada.class);
        // The distance from the pressed point to the stop, shown with one decimal.
        assertEquals("Distancia a la parada: 80.5 m", texto(dialogo.getDialog(), R.id.distancia));
        // Prueba.filas gives the RecyclerView rows, and row 1 is route A45.
        List<View> rutas = Prueba.filas((RecyclerView) dialogo.getDialog().findViewById(R.id.rutas_parad));
        assertEquals("A45", ((TextView) rutas.get(1).findViewById(R.id.ruta)).getText().toString());
        int antes = capas(Polyline.class).size();
        // Clicking that row draws the route: a marker at its stop and two more Polyline layers.
        rutas.get(1).performClick();
        assertNotNull(esperarMarcador(new LatLong(23.1147, -82.3787)));
        assertEquals(antes + 2, capas(Polyline.class).size());

        // Option 1 places the nearest terminal instead of a stop.
        elegir(pulsarLargo(punto), 1);
        MarkerTerminal terminal = esperarCapa(MarkerTerminal.class);
        assertEquals(new LatLong(23.1012, -82.3769), terminal.getLatLong());
        tocar(terminal);
        final Dialog detalles = fragmento(DialogoTerminal.class).getDialog();
        // The title is filled only after loading, so non-empty text is the condition.
        Prueba.esperar(() -> texto(detalles, R.id.titulo_terminal).length() > 0);
        assertEquals("Rutas: Palatino", texto(detalles, R.id.titulo_terminal));
        // The cursor is kept to check that dismissing the dialog closes it.
        Cursor rutasPalatino = ((CursorAdapter) ((ListView) detalles.findViewById(R.id.lista_rutas_terminal)).getAdapter()).getCursor();
        fragmento(DialogoTerminal.class).dismiss();
        Prueba.idle();
        assertTrue(rutasPalatino.isClosed());

        elegir(pulsarLargo(punto), 2);
        AlertDialog alta = (AlertDialog) fragmento(DialogoAgregarContacto.class).getDialog();
        AppCompatAutoCompleteTextView nombre = (AppCompatAutoCompleteTextView) alta.findViewById(R.id.nombre_contacto);
        // With an empty name, the positive button leaves the dialog open and sets the validation
        // error.
        alta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.validar), nombre.getError().toString());
        assertTrue(alta.isShowing());
        nombre.setText("Ana");
        // With a name set, the contact is saved and its marker is placed at the pressed point.
        alta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        assertEquals(app.getString(R.string.contacto_agregado), ShadowToast.getTextOfLatestToast());
        assertEquals(punto, capas(MarkerContacto.class).get(0).getLatLong());

        // Option 3 starts MapaDestinos with the point written as "23.134;-82.36".
        elegir(pulsarLargo(punto), 3);
        Intent destinos = shadowOf(mapa).getNextStartedActivity();
        assertEquals(MapaDestinos.class.getName(), destinos.getComponent().getClassName());
        assertEquals("23.134;-82.36", destinos.getStringExtra("position"));

        // Reopening the screen reads the contact back from the database and draws it at the same
        // point.
        abrir(intent);
        assertEquals(punto, capas(MarkerContacto.class).get(0).getLatLong());
    }

    @Test
    public void contactoParadaCercanaLlamarYEliminar() throws Exception {
        // The contact is inserted before opening, so its marker exists as soon as the screen
        // loads.
        ExtrasDB.getInstance(app).InsertContacto("Ana", "7-555-1234", 23.134, -82.36);
        abrir(intent);
        MarkerContacto ana = capas(MarkerContacto.class).get(0);
        tocar(ana);
        // Option 0 of the contact menu finds the nearest stop, giving the same stop and distance
        // as a long press at the same point.
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        MarkerParadaDistancia parada = esperarCapa(MarkerParadaDistancia.class);
        assertEquals(new LatLong(23.1347, -82.3602), parada.getLatLong());
        tocar(parada);
        assertEquals("Distancia a la parada: 80.5 m", texto(fragmento(DialogoParada.class).getDialog(), R.id.distancia));

        // With setting 1 the call option wraps ACTION_DIAL in a chooser. With setting 2 it starts
        // ACTION_CALL directly, which relies on CALL_PHONE granted in @Before.
        new Preferencias(app).setAccionesLlamar(1);
        tocar(ana);
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        Intent selector = shadowOf(mapa).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent marcar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and data are joined so that a single assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:7-555-1234", marcar.getAction() + " " + marcar.getData());
        new Preferencias(app).setAccionesLlamar(2);
        tocar(ana);
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        Intent llamada = shadowOf(mapa).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:7-555-1234", llamada.getAction() + " " + llamada.getData());

        eliminar(ana);
    }

    /**
     * Un contacto recién agregado: sin paradas, buscar la más cercana avisa que no hay resultados;
     * eliminarlo borra su fila, no la de id 0.
     */
    @Test
    public void contactoRecienAgregadoSinParadasYEliminado() throws Exception {
        // Deleting every stop makes the nearest-stop search find nothing.
        Prueba.sql(Prueba.prepararDatos(), "delete from paradas");
        abrir(intent);
        elegir(pulsarLargo(new LatLong(23.134, -82.36)), 2);
        AlertDialog alta = (AlertDialog) fragmento(DialogoAgregarContacto.class).getDialog();
        ((TextView) alta.findViewById(R.id.nombre_contacto)).setText("Ana");
        alta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        // After the insert, the only contact marker is the new one.
        MarkerContacto ana = capas(MarkerContacto.class).get(0);
        tocar(ana);
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        // The toast is read only after the latest dialog has stopped showing.
        Prueba.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No se encontraron resultados", ShadowToast.getTextOfLatestToast());
        // eliminar checks that the contacts table is empty, so the row removed was the new one.
        eliminar(ana);
    }

    /** Al volver de otra pantalla, o de "a dónde voy", el mapa no repite contactos y dibuja en sí mismo. */
    @Test
    public void alVolverNoRepiteContactosYDibujaEnEsteMapa() throws Exception {
        // The contact has an empty phone, because only its marker matters here.
        ExtrasDB.getInstance(app).InsertContacto("Ana", "", 23.134, -82.36);
        abrir(intent);
        // A pause-to-resume cycle must not draw the contact a second time.
        control.pause().stop().restart().resume();
        assertEquals(1, capas(MarkerContacto.class).size());

        elegir(pulsarLargo(new LatLong(23.12, -82.37)), 3);
        // The MapaDestinos activity is built but not yet set up, so its lifecycle can be
        // interleaved with this one.
        ActivityController<MapaDestinos> destinos = Robolectric.buildActivity(MapaDestinos.class, shadowOf(mapa).getNextStartedActivity());
        // The following steps follow the order Android uses when one activity starts another and
        // the second later finishes. This one pauses, the other is set up, and this one stops.
        // Then the other pauses, this one restarts and resumes, and the other stops and is
        // destroyed.
        control.pause();
        destinos.setup();
        control.stop();
        destinos.pause();
        control.restart().resume();
        destinos.stop().destroy();
        // Cerrar "a dónde voy" no detiene las animaciones de este mapa: un acercamiento termina.
        vista.getModel().mapViewPosition.zoomIn();
        // A zoom animation has to reach its end on this map after the other screen is destroyed.
        Prueba.esperar(() -> !vista.getModel().mapViewPosition.animationInProgress());
        assertFalse(vista.getModel().mapViewPosition.animationInProgress());
        ListView rutas = listaDeRutas();
        rutas.performItemClick(rutas.getAdapter().getView(0, null, rutas), 0, rutas.getAdapter().getItemId(0));
        // A marker at the start of route 0, with the count of Polyline layers checked on this
        // map's own layers, shows the route was drawn here.
        assertNotNull(esperarMarcador(new LatLong(23.1118, -82.4231)));
        assertEquals(3, capas(Polyline.class).size());
    }

    /** Girar la pantalla con un diálogo abierto: el diálogo, sin sus datos, se cierra; la ayuda se abre de nuevo. */
    @Test
    public void girarConUnDialogoAbierto() throws Exception {
        // Help is enabled so that the activity opens it again after each recreate.
        new Preferencias(app).setNotificacionAyuda1(true);
        abrir(intent);
        // Leaves the route list dialog open for the first rotation.
        listaDeRutas();
        girar();
        // Help is dismissed after the first rotation so it does not cover the map for the gestures
        // that follow.
        fragmento(DialogoAyuda.class).dismiss();
        Prueba.idle();
        LatLong punto = new LatLong(23.134, -82.36);
        // Each rotation below happens with a different dialog open: a stop, a terminal, the
        // add-contact form and the empty search result.
        elegir(pulsarLargo(punto), 0);
        tocar(esperarCapa(MarkerParadaDistancia.class));
        girar();
        elegir(pulsarLargo(punto), 1);
        tocar(esperarCapa(MarkerTerminal.class));
        girar();
        elegir(pulsarLargo(punto), 2);
        girar();
        MenuItem buscar = ((Toolbar) mapa.findViewById(R.id.toolbarcontacto)).getMenu().findItem(R.id.buscar_calles);
        buscar.expandActionView();
        ((SearchView) buscar.getActionView()).setQuery("Zzz", true);
        Prueba.idle();
        girar();
    }

    /** Gira la pantalla; después solo queda el diálogo de ayuda que la pantalla abre de nuevo. */
    private void girar() {
        // recreate replaces the activity, so mapa and vista are read again from the controller.
        control.recreate();
        mapa = control.get();
        vista = (MapView) mapa.findViewById(R.id.mapView_general);
        Prueba.idle();
        // Equal lists mean every attached DialogFragment is a DialogoAyuda, and the next line
        // requires exactly one.
        assertEquals(fragmentos(DialogoAyuda.class), fragmentos(DialogFragment.class));
        assertEquals(1, fragmentos(DialogoAyuda.class).size());
    }

    /** Escribir en la lista de rutas, y cerrarla y cerrar el diálogo de un terminal, antes de que carguen. */
    @Test
    public void escribirYCerrarAntesDeQueCarguen() throws Exception {
        abrir(intent);
        // The terminal marker is placed before tasks are held, so its own load has already
        // finished.
        elegir(pulsarLargo(new LatLong(23.134, -82.36)), 1);
        MarkerTerminal terminal = esperarCapa(MarkerTerminal.class);
        List<Runnable> tareas = new ArrayList<>();
        // From here on, AsyncTasks are queued in tareas instead of running.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        // Opening the terminal dialog and then the route list each start a load that stays held.
        tocar(terminal);
        mapa.findViewById(R.id.fab_image_rutas).performClick();
        Prueba.idle();
        ((SearchView) fragmento(DialogoListaGeneral.class).getDialog().findViewById(R.id.buscador)).setQuery("tren", false);
        // The held tasks run only after the filter text has changed, and before both dialogs are
        // dismissed.
        for (Runnable t : tareas) t.run();
        fragmento(DialogoListaGeneral.class).dismiss();
        fragmento(DialogoTerminal.class).dismiss();
        // Runs the pending dismissals now, so the fragment list below reflects them.
        mapa.getSupportFragmentManager().executePendingTransactions();
        Prueba.idle();
        assertTrue(fragmentos(DialogFragment.class).isEmpty());
    }

    /** Una ruta cuya línea de ida es una LINESTRING simple también se dibuja. */
    @Test
    public void lineaSimpleSeDibuja() throws Exception {
        // Replaces the geometry of route 1, direction 2, with a three-point WKT LINESTRING of
        // longitude-latitude pairs. Its first pair is the marker expected at 23.1118, -82.4231.
        Prueba.sql(Prueba.prepararDatos(), "update lineas set geom = ? where id_ruta = ? and sentido = ?",
                "LINESTRING(-82.4231 23.1118,-82.41 23.12,-82.3931 23.1377)", 1, 2);
        abrir(intent);
        ListView rutas = listaDeRutas();
        // Row 0 of the list is the route whose geometry was replaced.
        rutas.performItemClick(rutas.getAdapter().getView(0, null, rutas), 0, rutas.getAdapter().getItemId(0));
        assertNotNull(esperarMarcador(new LatLong(23.1118, -82.4231)));
        assertEquals(2, capas(Polyline.class).size());
        // Exactly two Polyline layers, and the first has the three points of the LINESTRING.
        assertEquals(3, capas(Polyline.class).get(0).getLatLongs().size());
    }

    private ListView listaDeRutas() throws InterruptedException {
        // The route list opens from its floating button, and the adapter is set only after
        // loading.
        mapa.findViewById(R.id.fab_image_rutas).performClick();
        Prueba.idle();
        final ListView filas = (ListView) fragmento(DialogoListaGeneral.class).getDialog().findViewById(R.id.lista_recorridos);
        Prueba.esperar(() -> filas.getAdapter() != null);
        return filas;
    }

    private void eliminar(MarkerContacto contacto) throws InterruptedException {
        // Option 1 of the contact menu asks for deletion, and the positive button confirms it.
        tocar(contacto);
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        // Both the database row and the marker must be gone.
        assertEquals(0, ExtrasDB.getInstance(app).getContactos().getCount());
        assertTrue(capas(MarkerContacto.class).isEmpty());
    }

    private static String nombres(ListView lista) {
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // A null convertView makes each row be built afresh. Names are joined in List.toString
            // form, "[a, b]".
            nombres.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.nombre_tray)).getText().toString());
        }
        return nombres.toString();
    }

    /** Lleva el punto al centro de la vista, de cerca, y hace allí el gesto, por el manejador de gestos del mapa. */
    private void gesto(boolean largo, final LatLong punto, int dx, int dy) throws InterruptedException {
        // Zoom 17 is fixed, so every gesture happens at the same close scale.
        final MapPosition destino = new MapPosition(punto, (byte) 17);
        final MapViewPosition posicion = vista.getModel().mapViewPosition;
        // La vista se dibuja, como en pantalla, hasta mostrar quieto el cuadro centrado en el punto.
        final android.graphics.Canvas pantalla = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        Prueba.esperar(() -> {
            // The position is set only when no animation runs and it differs from the target, so
            // an animation already in progress finishes first.
            if (!posicion.animationInProgress() && !destino.equals(posicion.getMapPosition())) posicion.setMapPosition(destino);
            vista.draw(pantalla);
            // Finished when no animation runs and the frame buffer shows the target, so toPixels
            // below matches what was drawn.
            return !posicion.animationInProgress() && destino.equals(vista.getModel().frameBufferModel.getMapPosition());
        });
        Point p = vista.getMapViewProjection().toPixels(punto);
        // In tocar, dx and dy are the marker's offsets, so the tap lands on the icon rather than
        // on its anchor.
        double x = p.x + dx, y = p.y + dy;
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0);
        // Calling the gesture handler directly skips the detector's timing: onLongPress for a long
        // press, onSingleTapConfirmed for a tap.
        if (largo) vista.getTouchGestureHandler().onLongPress(e);
        else vista.getTouchGestureHandler().onSingleTapConfirmed(e);
        Prueba.idle();
    }

    private AlertDialog pulsarLargo(LatLong punto) throws InterruptedException {
        gesto(true, punto, 0, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void tocar(Marker marcador) throws InterruptedException {
        gesto(false, marcador.getLatLong(), marcador.getHorizontalOffset(), marcador.getVerticalOffset());
    }

    private static void elegir(AlertDialog opciones, int cual) {
        ListView lista = opciones.getListView();
        // The position is passed as the id as well.
        lista.performItemClick(lista.getAdapter().getView(cual, null, lista), cual, cual);
        Prueba.idle();
    }

    private <T> T esperarCapa(final Class<T> clase) throws InterruptedException {
        // Both conditions are needed: the layer exists and the options dialog has closed, so the
        // next gesture is not blocked.
        Prueba.esperar(() -> !capas(clase).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // The last match in layer order is the layer added most recently.
        return capas(clase).get(capas(clase).size() - 1);
    }

    private Marker esperarMarcador(final LatLong punto) throws InterruptedException {
        final List<Marker> hallado = new ArrayList<>();
        Prueba.esperar(() -> {
            // Collects every marker at exactly that LatLong, since equals compares the coordinates
            // exactly.
            for (Marker m : capas(Marker.class)) if (m.getLatLong().equals(punto)) hallado.add(m);
            return !hallado.isEmpty();
        });
        // If the condition never held, the assertion message names the missing point.
        assertFalse("sin marcador en " + punto, hallado.isEmpty());
        return hallado.get(0);
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void abrir(Intent pedido) {
        control = Robolectric.buildActivity(MapaParadas_General.class, pedido).setup();
        mapa = control.get();
        vista = (MapView) mapa.findViewById(R.id.mapView_general);
        Prueba.idle();
    }

    /** Los nombres de los métodos que la capa llama al dibujarse sobre la vista. */
    private List<String> dibujar(Layer capa) {
        final List<String> llamadas = new ArrayList<>();
        // A dynamic proxy stands in for the mapsforge Canvas and records the name of every method
        // starting with "draw".
        Canvas lienzo = (Canvas) Proxy.newProxyInstance(Canvas.class.getClassLoader(), new Class<?>[]{Canvas.class},
                (p, m, a) -> {
                    if (m.getName().startsWith("draw")) llamadas.add(m.getName());
                    // Any int-returning call answers 2000, any boolean call answers false, and
                    // every other call answers null.
                    return m.getReturnType() == int.class ? 2000 : m.getReturnType() == boolean.class ? false : null;
                });
        // The bounding box and top-left point are derived from the current position, the view's
        // dimension and the tile size, which are the arguments the map itself passes when drawing.
        MapPosition pos = vista.getModel().mapViewPosition.getMapPosition();
        int lado = vista.getModel().displayModel.getTileSize();
        capa.draw(MapPositionUtil.getBoundingBox(pos, vista.getModel().mapViewDimension.getDimension(), lado),
                pos.zoomLevel, lienzo, MapPositionUtil.getTopLeftPoint(pos, vista.getModel().mapViewDimension.getDimension(), lado));
        return llamadas;
    }

    private <T> List<T> capas(Class<T> clase) {
        List<T> lista = new ArrayList<>();
        // Keeps the layer order, so callers can take the first or the last match.
        for (Layer capa : vista.getLayerManager().getLayers()) if (clase.isInstance(capa)) lista.add(clase.cast(capa));
        return lista;
    }

    private <T> List<T> fragmentos(Class<T> clase) {
        List<T> lista = new ArrayList<>();
        // Looks only at the fragments attached to the current activity's support manager.
        for (Fragment f : mapa.getSupportFragmentManager().getFragments()) if (clase.isInstance(f)) lista.add(clase.cast(f));
        return lista;
    }

    private <T> T fragmento(Class<T> clase) {
        List<T> lista = fragmentos(clase);
        // The class name is the failure message, so a missing or duplicated dialog is named.
        assertEquals(clase.getSimpleName(), 1, lista.size());
        return lista.get(0);
    }
}
