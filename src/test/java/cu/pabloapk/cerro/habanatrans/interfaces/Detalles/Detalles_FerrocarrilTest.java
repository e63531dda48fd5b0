/*
 * Robolectric tests for Detalles_Ferrocarril, covering the train (operator 4, route 6) and the
 * HabanaBusTur bus (operator 6, route 9). Each test first loads the sample data with
 * Prueba.prepararDatos(). The screen is opened through Utils.ClickOperadores, the same path the
 * app uses, and each intent it starts is then built into the map activity it names. The checks
 * cover the station rows, the map's next and previous buttons, the marker dialog, the whole-route
 * menu item, a favourite that fails to save, and the map's layers after a restart.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMapTest;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosTrenMap.TrayectoTrenMap;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Detalles_Ferrocarril: las estaciones del tren hasta TrayectoTrenMap y las paradas de
 * HabanaBusTur hasta TrayectoTotalMap (tipo 6); el menú del mapa abre el recorrido entero.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class Detalles_FerrocarrilTest {

    /**
     * One long flow: train rows, then its map, then its whole-route intent, and the same for the
     * bus. Later steps depend on the activity states built by earlier ones.
     */
    @Test
    public void trenYHabanaBusTurHastaSusMapas() throws Exception {
        Prueba.prepararDatos();
        // Operator 4 with route 6 is the train, so the description and station rows checked below
        // come from that route.
        Detalles_Ferrocarril tren = abrir(4, 6);
        assertEquals("Sale a las 8:00 am y regresa a las 4:00 pm", texto(tren.findViewById(R.id.descripcion)));
        RecyclerView estaciones = (RecyclerView) tren.findViewById(R.id.lista_paradas_ferro);
        // Each row is the station name, a space, then its transfer text. "Rancho Boyeros Ninguno"
        // is therefore the last station with the no-transfer label, not a name of three words.
        assertEquals("[Estación Central P1, A45, Tulipán P2, A45, Rancho Boyeros Ninguno]", filas(estaciones).toString());
        // Index 1 is Tulipán, so the map built from the started intent must open centred on that
        // station.
        Prueba.filas(estaciones).get(1).performClick();
        TrayectoTrenMap trenMap = Robolectric.buildActivity(TrayectoTrenMap.class, Prueba.esperarSiguiente(tren)).setup().get();
        MapView mapView = (MapView) trenMap.findViewById(R.id.mapView);
        assertEquals(new LatLong(23.1163, -82.3815), mapView.getModel().mapViewPosition.getCenter());
        assertEquals("Tulipán\nDestino: Rancho Boyeros\nTrasbordos: P2, A45", texto(trenMap.findViewById(R.id.detalles)));
        // The last layer is taken to be the highlighted station's marker. After moving to the next
        // stop, its bitmap is expected to have been released, so the factory returns null for it.
        Marker resaltada = (Marker) mapView.getLayerManager().getLayers().get(mapView.getLayerManager().getLayers().size() - 1);
        trenMap.findViewById(R.id.nextStop).performClick();
        assertNull(AndroidGraphicFactory.getBitmap(resaltada.getBitmap()));
        assertEquals("Rancho Boyeros", texto(trenMap.findViewById(R.id.detalles)).split("\n")[0]);
        // Rancho Boyeros is the last station, so the next button disappears there. Moving back to
        // Tulipán must still work.
        assertEquals(View.GONE, trenMap.findViewById(R.id.nextStop).getVisibility());
        trenMap.findViewById(R.id.prevStop).performClick();
        assertEquals("Tulipán", texto(trenMap.findViewById(R.id.detalles)).split("\n")[0]);
        // After going back, the highlighted marker is again the top layer. Tapping it opens a
        // dialog that splits the panel text: the first line becomes the title and the rest becomes
        // the message.
        Layers capas = mapView.getLayerManager().getLayers();
        TrayectoTotalMapTest.tocar(mapView, (Marker) capas.get(capas.size() - 1));
        Dialog estacion = ShadowDialog.getLatestDialog();
        assertEquals("Tulipán", texto(estacion.findViewById(R.id.alertTitle)));
        assertEquals("Destino: Rancho Boyeros\nTrasbordos: P2, A45", texto(estacion.findViewById(android.R.id.message)));
        ((Toolbar) tren.findViewById(R.id.toolbardetallesferrocarril)).getMenu().performIdentifierAction(R.id.global_map, 0);
        // The whole-route menu item starts TrayectoTrenMap with recorrido 6 as a long.
        // getLongExtra returns 0 when the extra is missing or has another type, so either case
        // fails here.
        Intent todo = Prueba.esperarSiguiente(tren);
        assertEquals(TrayectoTrenMap.class.getName(), todo.getComponent().getClassName());
        assertEquals(6, todo.getLongExtra("recorrido", 0));

        // Operator 6 with route 9 is the bus. Its rows carry only stop names, which is why nombres
        // is used instead of filas.
        Detalles_Ferrocarril bus = abrir(6, 9);
        RecyclerView paradas = (RecyclerView) bus.findViewById(R.id.lista_paradas_ferro);
        assertEquals("[Parque Central, Hotel Nacional, Calle 23 y G, Plaza de la Revolución]", nombres(paradas).toString());
        // Index 2 is "Calle 23 y G". The intent carries tipo_recorrido 6, and the TrayectoTotalMap
        // built from it must show that stop first.
        Prueba.filas(paradas).get(2).performClick();
        Intent parada = Prueba.esperarSiguiente(bus);
        assertEquals(6, parada.getIntExtra("tipo_recorrido", 0));
        assertEquals("Calle 23 y G", detallesMapa(parada));
        ((Toolbar) bus.findViewById(R.id.toolbardetallesferrocarril)).getMenu().performIdentifierAction(R.id.global_map, 0);
        // For the bus, the whole route opens in TrayectoTotalMap instead. tipo_recorrido is read
        // as an int and recorrido as a long, and each must have been put with that same type.
        Intent completo = Prueba.esperarSiguiente(bus);
        assertEquals(TrayectoTotalMap.class.getName(), completo.getComponent().getClassName());
        assertEquals(6, completo.getIntExtra("tipo_recorrido", 0));
        assertEquals(9, completo.getLongExtra("recorrido", 0));
    }

    /** Una parada del regreso de HabanaBusTur abre el mapa en esa parada, no en la de la ida. */
    @Test
    public void paradaDelRegresoDeHabanaBusTur() throws Exception {
        // prepararDatos returns the sample database file, so the test can add rows to it before
        // the screen opens.
        File bd = Prueba.prepararDatos();
        // Adds two recorrido_parada rows for route 9. The route had four stops in the first test,
        // so index 5 falls among the added rows.
        Prueba.sql(bd, "insert into recorrido_parada values (?, ?, ?, ?), (?, ?, ?, ?)", 9, 11, 2, 1, 9, 12, 2, 2);
        Detalles_Ferrocarril bus = abrir(6, 9);
        List<View> filas = Prueba.filas((RecyclerView) bus.findViewById(R.id.lista_paradas_ferro));
        // The map must show "Parque Central", the stop of this row, and not the stop found at the
        // same position on the outbound list.
        filas.get(5).performClick();
        assertEquals("Parque Central", detallesMapa(Prueba.esperarSiguiente(bus)));
    }

    /** Si el tren no se puede guardar en las favoritas, la estrella no cuelga la pantalla: avisa. */
    @Test
    public void estrellaSinPoderGuardar() throws Exception {
        Prueba.prepararDatos();
        Detalles_Ferrocarril tren = abrir(4, 6);
        // Installs the trigger from Detalles_RutaTest, which makes the next inserts into
        // favoritos_ruta fail.
        Detalles_RutaTest.noSeGuardanFavoritas();
        ((Toolbar) tren.findViewById(R.id.toolbardetallesferrocarril)).getMenu().performIdentifierAction(R.id.menu_favorito, 0);
        // The star must leave route 6 out of the favourites and show the "Error" toast, instead of
        // hanging the screen.
        assertFalse(ExtrasDB.getInstance(Prueba.app()).EsFavoritoRuta(6));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /** Al volver al mapa del tren el mapa queda debajo de las estaciones, que no se repiten. */
    @Test
    public void trenMapAlVolver() throws Exception {
        Prueba.prepararDatos();
        // Opens the train map directly on route 6 with position 1 (Tulipán), without going through
        // the detail screen.
        ActivityController<TrayectoTrenMap> c = Robolectric.buildActivity(TrayectoTrenMap.class,
                new Intent(Prueba.app(), TrayectoTrenMap.class).putExtra("recorrido", 6L).putExtra("position", 1)).setup();
        Layers capas = ((MapView) c.get().findViewById(R.id.mapView)).getLayerManager().getLayers();
        assertEquals(5, capas.size());
        // A full pause, stop, restart and resume. The layer count must stay 5 and the tile layer
        // must stay at index 0, so resuming neither re-adds station markers nor puts the tiles
        // above them.
        c.pause().stop().restart().resume();
        assertTrue(capas.get(0) instanceof TileRendererLayer);
        assertEquals(5, capas.size());
        // From position 1, next must reach Rancho Boyeros, the same order as the train's rows.
        c.get().findViewById(R.id.nextStop).performClick();
        assertEquals("Rancho Boyeros", texto(c.get().findViewById(R.id.detalles)).split("\n")[0]);
    }

    /**
     * ClickOperadores starts the screen from the application context, so the intent is taken from
     * the application's shadow. setup() then runs create, start and resume.
     */
    private static Detalles_Ferrocarril abrir(int operador, long ruta) {
        new Utils(Prueba.app()).ClickOperadores(operador, ruta);
        return Robolectric.buildActivity(Detalles_Ferrocarril.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Abre el mapa y da el nombre de la parada que muestra. */
    private static String detallesMapa(Intent abrir) throws InterruptedException {
        final TrayectoTotalMap mapa = Robolectric.buildActivity(TrayectoTotalMap.class, abrir).setup().get();
        // The detail panel is not read right after setup: the helper waits until it has some text.
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return texto(mapa.findViewById(R.id.detalles)).length() > 0;
            }
        });
        // The first line of the panel is the stop name; the later lines hold destination and
        // transfers.
        return texto(mapa.findViewById(R.id.detalles)).split("\n")[0];
    }

    private static List<String> filas(RecyclerView lista) throws InterruptedException {
        List<String> filas = new ArrayList<>();
        // Row text is the name, a space and the transfer text, matching the strings asserted in
        // the first test.
        for (View f : Prueba.filas(lista)) filas.add(texto(f.findViewById(R.id.nombre_parada)) + " " + texto(f.findViewById(R.id.puntos_enlace)));
        return filas;
    }

    private static List<String> nombres(RecyclerView lista) throws InterruptedException {
        List<String> nombres = new ArrayList<>();
        for (View f : Prueba.filas(lista)) nombres.add(texto(f.findViewById(R.id.nombre_parada)));
        return nombres;
    }

    /**
     * The view is cast to TextView, so passing an id for any other kind of view throws
     * ClassCastException.
     */
    private static String texto(View v) {
        return ((TextView) v).getText().toString();
    }
}
