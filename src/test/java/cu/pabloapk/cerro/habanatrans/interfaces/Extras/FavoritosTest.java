/*
 * Robolectric tests for the favourite-routes screen, each run against the sample database from
 * Prueba.prepararDatos with favourites added through the ExtrasDB singleton before Favoritos is
 * built. Rows are read through filas as "name badge" strings, so one assertion checks both order
 * and badges. The first test covers the badges, the search filter, opening a route, multi-select
 * and deletion. The other tests cover the empty message, a default date with no badges, and a
 * query typed before the background load has run.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Extras;

import android.content.Intent;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Las rutas favoritas: lista con insignias, búsqueda, abrir una y borrar varias. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class FavoritosTest {

    @Test
    public void filtraAbreLaTocadaYBorraLasElegidas() throws Exception {
        // Moving rutas_actualizadas to a far-future value keeps the "Nueva" and "Actualizada"
        // badges visible, which the expected strings below depend on.
        File bd = Prueba.prepararDatos();
        Prueba.sql(bd, "update configuracion set valor = ? where nombre = 'rutas_actualizadas'", 99991231);
        ExtrasDB extras = ExtrasDB.getInstance(Prueba.app());
        // Favourites are stored before any activity exists, so the first load already sees all
        // four ids.
        for (long id : new long[]{1, 3, 4, 5}) extras.AdicionarFavoritoRuta(id);

        // Favoritos is reached through Base's toolbar item, so it is built with the exact intent
        // Base starts.
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        Prueba.idle();
        ((Toolbar) base.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.favorito, 0);
        Favoritos favoritos = Robolectric.buildActivity(Favoritos.class, shadowOf(base).getNextStartedActivity()).setup().get();
        RecyclerView lista = (RecyclerView) favoritos.findViewById(R.id.recycler_favoritos);
        // "A45 " ends in a bare space because filas adds nothing when the badge is hidden.
        assertEquals("[P1 Nueva, A45 , A12 Actualizada, R1 Nueva]", filas(lista).toString());

        MenuItem buscar = ((Toolbar) favoritos.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.buscar);
        buscar.expandActionView();
        SearchView busqueda = (SearchView) buscar.getActionView();
        busqueda.setQuery("marianao", false);
        // The filtered count only appears after pending work, so the test waits for it instead of
        // asserting at once.
        esperarFilas(lista, 2);
        assertEquals("[A12 Actualizada, R1 Nueva]", filas(lista).toString());
        // Row 1 of the filtered list is R1, and the launched map gets recorrido 5, so R1 is route
        // 5.
        Prueba.filas(lista).get(1).performClick();
        Intent ruta = shadowOf(favoritos).getNextStartedActivity();
        assertEquals(TrayectoTotalMap.class.getName(), ruta.getComponent().getClassName());
        assertEquals(5L, ruta.getLongExtra("recorrido", 0));

        // A long press starts the action mode with that row selected, and the mode title is the
        // selection count.
        Prueba.filas(lista).get(0).performLongClick();
        ActionBarContextView modo = (ActionBarContextView) favoritos.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
        assertEquals("1", modo.getTitle().toString());
        // Each tap in the mode toggles one row: 1 becomes 2, tapping row 0 again gives 1, and
        // tapping it once more gives 2, leaving both filtered rows selected.
        Prueba.filas(lista).get(1).performClick();
        assertEquals("2", modo.getTitle().toString());
        Prueba.filas(lista).get(0).performClick();
        assertEquals("1", modo.getTitle().toString());
        Prueba.filas(lista).get(0).performClick();
        assertEquals("2", modo.getTitle().toString());
        Prueba.idle();
        modo.findViewById(R.id.menu_remove).performClick();
        Prueba.idle();
        // Both rows that matched "marianao" are deleted, so the filtered list is empty. The checks
        // below show ids 4 and 5 removed and 1 and 3 kept, so A12 was route 4.
        assertEquals(0, lista.getAdapter().getItemCount());
        assertFalse(extras.EsFavoritoRuta(4) || extras.EsFavoritoRuta(5));
        assertTrue(extras.EsFavoritoRuta(1) && extras.EsFavoritoRuta(3));

        // Clearing the query shows the deletion reached the data as well as the filtered view:
        // only P1 and A45 are left.
        busqueda.setQuery("", false);
        esperarFilas(lista, 2);
        assertEquals("[P1 Nueva, A45 ]", filas(lista).toString());
    }

    @Test
    public void sinFavoritasLoDiceYConLaFechaPasadaNoHayInsignias() throws Exception {
        Prueba.prepararDatos();
        Favoritos favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
        final TextView aviso = (TextView) favoritos.findViewById(R.id.no_hay_favoritos);
        // The notice is filled in only after loading, so the test polls until it has text.
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return aviso.getText().length() > 0;
            }
        });
        assertEquals("No tiene rutas favoritas", aviso.getText().toString());

        ExtrasDB.getInstance(Prueba.app()).AdicionarFavoritoRuta(1);
        favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
        // rutas_actualizadas is left unchanged here, and "P1 " shows that no badge is visible.
        assertEquals("[P1 ]", filas((RecyclerView) favoritos.findViewById(R.id.recycler_favoritos)).toString());
        assertEquals("", ((TextView) favoritos.findViewById(R.id.no_hay_favoritos)).getText().toString());
    }

    /** Lo que se escribe en la búsqueda antes de que lleguen las favoritas filtra las que llegan. */
    @Test
    public void buscarAntesDeQueCarguenLasFavoritas() throws Exception {
        Prueba.prepararDatos();
        ExtrasDB extras = ExtrasDB.getInstance(Prueba.app());
        for (long id : new long[]{1, 5}) extras.AdicionarFavoritoRuta(id);
        // Replacing the AsyncTask executor with a paused one holds every background task until
        // runAll. The query is therefore typed while the list is still unloaded.
        PausedExecutorService tareas = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tareas);
        Favoritos favoritos = Robolectric.buildActivity(Favoritos.class).setup().get();
        MenuItem buscar = ((Toolbar) favoritos.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.buscar);
        buscar.expandActionView();
        ((SearchView) buscar.getActionView()).setQuery("marianao", false);
        tareas.runAll();
        RecyclerView lista = (RecyclerView) favoritos.findViewById(R.id.recycler_favoritos);
        // The adapter may not be set yet, hence the null check. Of favourites 1 and 5, only R1
        // (route 5) matches the query.
        Prueba.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1);
        assertEquals("[R1 ]", filas(lista).toString());
    }

    /**
     * Calls getAdapter without a null check, so it is only used once the list has an adapter.
     */
    private static void esperarFilas(final RecyclerView lista, final int n) throws InterruptedException {
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return lista.getAdapter().getItemCount() == n;
            }
        });
    }

    /** Nombre e insignia (si se ve) de cada fila. */
    private static List<String> filas(RecyclerView lista) throws InterruptedException {
        // Each entry is the route name, a space, then the badge text only if visible, e.g. "A12
        // Actualizada" or "A45 ".
        List<String> filas = new ArrayList<>();
        for (View fila : Prueba.filas(lista)) {
            TextView estado = (TextView) fila.findViewById(R.id.estado);
            filas.add(((TextView) fila.findViewById(R.id.nombre_tray)).getText() + " "
                    + (estado.getVisibility() == View.VISIBLE ? estado.getText() : ""));
        }
        return filas;
    }
}
