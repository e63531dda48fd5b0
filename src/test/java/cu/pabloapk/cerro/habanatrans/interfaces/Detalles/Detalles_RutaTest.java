/*
 * Robolectric tests for Detalles_Ruta, reached for operator 1 and route 1 through
 * Utils.ClickOperadores. They check the outbound and return tabs and that a return stop opens the
 * map at its own position. They also cover the search dialog that opens ParadaMap, the favourite
 * star (including a write that fails), recreating the screen while stops are still loading, and
 * ParadaMap's layers after a restart. The static noSeGuardanFavoritas is also used by
 * Detalles_FerrocarrilTest.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Paradas.FragmentIda;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Paradas.FragmentRegreso;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.ParadaMap;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Detalles_Ruta: las paradas de ida y de regreso en sus pestañas, la búsqueda de paradas que abre
 * ParadaMap y la estrella de favoritas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class Detalles_RutaTest {

    /**
     * One flow through both tabs, the stop search and the star. The star is pressed twice, so its
     * second press depends on the first.
     */
    @Test
    public void pestanasBusquedaYFavorita() throws Exception {
        Prueba.prepararDatos();
        new Utils(Prueba.app()).ClickOperadores(1, 1);
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent that ClickOperadores started is taken from the application's shadow and built
        // into the activity.
        Detalles_Ruta d = Robolectric.buildActivity(Detalles_Ruta.class, abrir).setup().get();

        // The outbound fragment is found by class among the support fragments. Its view already
        // exists because its tab is shown first.
        RecyclerView ida = lista(d, FragmentIda.class);
        // The " |" separator has no trailing space because the transfer text in these rows is
        // expected to begin with one.
        assertEquals("[Quinta y 42 | Quinta Avenida y Calle 42, Playa | P1 R1,"
                + " Calle 23 y G | Calle 23 y Avenida de los Presidentes, Vedado | P1 R1 T1,"
                + " Coppelia | Calle 23 y L, Vedado | P1 P2,"
                + " Parque de la Fraternidad | Amistad y Dragones, Centro Habana | P1 A45]", filas(ida).toString());
        TabLayout tabs = (TabLayout) d.findViewById(R.id.tabs);
        // Selecting the second tab and idling lets FragmentRegreso create its view. Without its
        // view, lista would fail on getView().
        tabs.getTabAt(1).select();
        Prueba.idle();
        RecyclerView regreso = lista(d, FragmentRegreso.class);
        assertEquals("[Capitolio | Prado y Dragones, Habana Vieja | P1 A45,"
                + " Hotel Nacional | Calle 21 y O, Vedado | P1 T1,"
                + " Coppelia | Calle 23 y L, Vedado | P1 P2,"
                + " Quinta y 42 | Quinta Avenida y Calle 42, Playa | P1 R1]", filas(regreso).toString());
        // Una parada del regreso abre el mapa del regreso en esa parada.
        Prueba.filas(regreso).get(2).performClick();
        // Index 2 on the return leg is Coppelia. The map must open with type 3 at position 2, the
        // row's own index on that leg.
        Intent mapa = Prueba.esperarSiguiente(d);
        assertEquals(TrayectoTotalMap.class.getName(), mapa.getComponent().getClassName());
        assertEquals(3, mapa.getIntExtra("tipo_recorrido", 0));
        assertEquals(2, mapa.getIntExtra("position", -1));

        Toolbar barra = (Toolbar) d.findViewById(R.id.toolbardetallesmetrobus);
        ((SearchView) barra.getMenu().findItem(R.id.buscar_calles).getActionView()).setQuery("coppelia", true);
        // Submitting the query (true) shows a dialog. The results are searched inside its decor
        // view after idling.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        Prueba.idle();
        RecyclerView hallados = buscar(dialogo.getWindow().getDecorView(), RecyclerView.class);
        List<String> encontradas = new ArrayList<>();
        for (View fila : Prueba.filas(hallados)) encontradas.add(texto(fila, R.id.nombre_parada) + " " + texto(fila, R.id.tipo_recorrido));
        // Coppelia is on both legs, so there is one result per leg, each labelled with its leg.
        assertEquals("[Coppelia Ida, Coppelia Regreso]", encontradas.toString());
        Prueba.filas(hallados).get(1).performClick();
        Intent ubicar = Prueba.esperarSiguiente(d);
        assertEquals(ParadaMap.class.getName(), ubicar.getComponent().getClassName());
        ParadaMap paradaMap = Robolectric.buildActivity(ParadaMap.class, ubicar).setup().get();
        final MapView mapView = (MapView) paradaMap.findViewById(R.id.mapView);
        // ParadaMap adds its markers after setup, so the test waits until more layers than one are
        // present.
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return mapView.getLayerManager().getLayers().size() > 1;
            }
        });
        List<LatLong> marcas = new ArrayList<>();
        for (Layer capa : mapView.getLayerManager().getLayers()) {
            if (capa instanceof Marker) marcas.add(capa.getPosition());
        }
        LatLong coppelia = new LatLong(23.1393, -82.3828);
        // Both Coppelia stops share one coordinate, so there are two markers there and the map is
        // centred on it.
        assertEquals("[" + coppelia + ", " + coppelia + "]", marcas.toString());
        assertEquals(coppelia, mapView.getModel().mapViewPosition.getCenter());

        // La estrella agrega la ruta a las favoritas y la quita.
        ExtrasDB extras = ExtrasDB.getInstance(Prueba.app());
        // Pressing the star on a route that is not a favourite adds it and shows
        // agregado_favorito. Pressing it again removes it.
        barra.getMenu().performIdentifierAction(R.id.menu_favorito, 0);
        assertTrue(extras.EsFavoritoRuta(1));
        assertEquals(d.getString(R.string.agregado_favorito), ShadowToast.getTextOfLatestToast());
        barra.getMenu().performIdentifierAction(R.id.menu_favorito, 0);
        assertFalse(extras.EsFavoritoRuta(1));
        assertEquals(d.getString(R.string.eliminar_favorito), ShadowToast.getTextOfLatestToast());
    }

    /** Si la ruta no se puede guardar en las favoritas, la estrella no cuelga la pantalla: avisa. */
    @Test
    public void estrellaSinPoderGuardar() throws Exception {
        Prueba.prepararDatos();
        new Utils(Prueba.app()).ClickOperadores(1, 1);
        Detalles_Ruta d = Robolectric.buildActivity(Detalles_Ruta.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Installed after the screen opens and before the star is pressed, so only the favourite
        // write is affected.
        noSeGuardanFavoritas();
        ((Toolbar) d.findViewById(R.id.toolbardetallesmetrobus)).getMenu().performIdentifierAction(R.id.menu_favorito, 0);
        // The failed insert must leave route 1 out of the favourites and show the "Error" toast.
        assertFalse(ExtrasDB.getInstance(Prueba.app()).EsFavoritoRuta(1));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * La base de datos de extras rechaza las diez favoritas nuevas que siguen, como cuando falla su
     * escritura (diez y no todas, para que una pantalla que reintenta sin fin no cuelgue la prueba).
     */
    static void noSeGuardanFavoritas() {
        // The extras database is opened first, so that favoritos_ruta exists before a trigger that
        // names it is created.
        ExtrasDB.getInstance(Prueba.app());
        File extras = Prueba.app().getDatabasePath("habanatrans_extra.db");
        Prueba.sql(extras, "create table intentos (n integer)");
        // Each rejected insert first adds a row to intentos. Once intentos has 10 rows, the
        // condition turns false and inserts go through again.
        Prueba.sql(extras, "create trigger lleno before insert on favoritos_ruta when (select count(*) from intentos) < 10"
                + " begin insert into intentos values (1); select raise(fail, 'no se pudo escribir'); end");
    }

    /** Girar la pantalla mientras se cargan las paradas: la ruta vuelve a mostrarlas. */
    @Test
    public void girarMientrasCarganLasParadas() throws Exception {
        Prueba.prepararDatos();
        new Utils(Prueba.app()).ClickOperadores(1, 1);
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The list collects the AsyncTask work the screen starts instead of running it.
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ActivityController<Detalles_Ruta> d = Robolectric.buildActivity(Detalles_Ruta.class, abrir).setup();
        // The collected stop loads run only after setup has finished, while the activity is still
        // alive.
        for (Runnable t : tareas) t.run();
        // Ends the override, so tasks started by the recreated activity are not captured in the
        // list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Both tabs of the recreated activity must again show all four stops on each leg.
        d.recreate();
        assertEquals(4, filas(lista(d.get(), FragmentIda.class)).size());
        assertEquals(4, filas(lista(d.get(), FragmentRegreso.class)).size());
    }

    /** Al volver a ParadaMap el mapa queda debajo de las marcas, que no se repiten. */
    @Test
    public void paradaMapAlVolver() throws Exception {
        Prueba.prepararDatos();
        // Opens ParadaMap directly for route 1 and the text "Coppelia", without going through a
        // search.
        ActivityController<ParadaMap> c = Robolectric.buildActivity(ParadaMap.class,
                new Intent(Prueba.app(), ParadaMap.class).putExtra("recorrido", 1L).putExtra("text", "Coppelia")).setup();
        final Layers capas = ((MapView) c.get().findViewById(R.id.mapView)).getLayerManager().getLayers();
        // The markers arrive after setup, so the test waits for the three layers before the
        // lifecycle steps.
        Prueba.esperar(() -> capas.size() == 3);
        // After the restart the count must again settle at 3, with the tile layer still first.
        // Resuming therefore neither duplicates the markers nor draws the tiles over them.
        c.pause().stop().restart().resume();
        Prueba.esperar(() -> capas.size() == 3);
        assertTrue(capas.get(0) instanceof TileRendererLayer);
        assertEquals(3, capas.size());
    }

    /**
     * Throws an AssertionError naming the class when no such fragment is attached. getView() must
     * not be null, which is why tabs are selected and idled first.
     */
    private static RecyclerView lista(Detalles_Ruta d, Class<? extends Fragment> pestana) {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (pestana.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.listado_paradas);
        }
        throw new AssertionError(pestana.getName());
    }

    /** Cada parada: nombre | dirección | las rutas que paran allí. */
    private static List<String> filas(RecyclerView lista) throws InterruptedException {
        List<String> filas = new ArrayList<>();
        for (View f : Prueba.filas(lista)) {
            filas.add(texto(f, R.id.nombre_parada) + " | " + texto(f, R.id.direccion_parada) + " |" + texto(f, R.id.puntos_enlace));
        }
        return filas;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search that returns the view itself when it matches, otherwise the first match
     * among its descendants, or null when none matches.
     */
    private static <T> T buscar(View v, Class<T> clase) {
        if (clase.isInstance(v)) return clase.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = buscar(((ViewGroup) v).getChildAt(i), clase);
                if (t != null) return t;
            }
        }
        return null;
    }
}
