/*
 * Robolectric tests for Detalles_Operador, the screen that lists one operator's routes from a
 * cursor adapter. They cover reaching it from Base, the search box, the menu that switches to
 * operator 5, and the screen each operator's first route opens. They also check that search and
 * leaving the screen close the cursors they replace. Each test loads the sample data first, and
 * the helpers wait until the ListView has laid out a row for every adapter item before reading the
 * rows.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RecorridoCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Operador → Detalles_Operador: las rutas de un operador, la búsqueda por palabras_claves, el
 * cambio de operador del menú y el toque en una ruta (Utils.ClickOperadores).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class Detalles_OperadorTest {

    @Test
    public void listaBuscaCambiaDeOperadorYAbreCadaRuta() throws Exception {
        // The database file is kept so the test can change its configuracion table.
        File bd = Prueba.prepararDatos();
        // Las rutas actualizadas vencen en el futuro: se ven las marcas de nueva y actualizada.
        Prueba.sql(bd, "update configuracion set valor = ? where nombre = 'rutas_actualizadas'", 20991231);

        // Base shows the operator list. filas waits until rows exist, and the scroll and idle make
        // sure position 0 has a bound view holder. Otherwise findViewHolderForAdapterPosition
        // would return null.
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        RecyclerView operadores = (RecyclerView) base.findViewById(R.id.lista_operadores);
        Prueba.filas(operadores);
        operadores.scrollToPosition(0);
        Prueba.idle();
        operadores.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent abrir = Prueba.esperarSiguiente(base);
        // Position 0 is operator 1, whose screen is Detalles_Operador.
        assertEquals(Detalles_Operador.class.getName(), abrir.getComponent().getClassName());

        Detalles_Operador principal = Robolectric.buildActivity(Detalles_Operador.class, abrir).setup().get();
        // Row format: route, origin, destination, then the status marker when it is visible. The
        // "Nueva" and "Actualizada" markers appear only because the date set above lies ahead.
        assertEquals("[P1 Playa Habana Vieja Nueva, P2 La Víbora Vedado Actualizada]", filas(principal).toString());

        SearchView buscar = (SearchView) barra(principal).getMenu().findItem(R.id.buscar).getActionView();
        // Passing false filters without submitting. esperarFilas waits for exactly one row,
        // because the filter does not finish synchronously.
        buscar.setQuery("playa", false);
        assertEquals("[P1 Playa Habana Vieja Nueva]", esperarFilas(principal, 1).toString());
        // An empty query brings both routes back.
        buscar.setQuery("", false);
        assertEquals(2, esperarFilas(principal, 2).size());

        // El menú cambia a los boteros: la misma pantalla con el operador 5, y esta se cierra.
        barra(principal).getMenu().performIdentifierAction(R.id.item_particular, 0);
        // The new intent carries operator 5, and the current screen must be finishing so the two
        // screens do not stack.
        Intent boteros = Prueba.esperarSiguiente(principal);
        assertEquals(5, boteros.getIntExtra("fragment_operador", 0));
        assertTrue(principal.isFinishing());
        Detalles_Operador particular = Robolectric.buildActivity(Detalles_Operador.class, boteros).setup().get();
        // For operator 5 the marker shows the fare instead of the route status.
        assertEquals("[Línea Parque de la Fraternidad Playa Tarifa: 20.0 cup,"
                + " Guanabacoa Parque de la Fraternidad Guanabacoa Tarifa: 25.0 cup]", filas(particular).toString());
        // Touching the second row of operator 5 must only show the no_hay toast. No activity is
        // started, so getNextStartedActivity returns null.
        tocar(particular, 1);
        assertEquals(principal.getString(R.string.no_hay), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(particular).getNextStartedActivity());

        // Cada operador abre su pantalla con la primera de sus rutas.
        Class<?>[] pantallas = {Detalles_Ruta.class, Detalles_Ruta.class, TrayectoTotalMap.class,
                Detalles_Ferrocarril.class, TrayectoTotalMap.class, Detalles_Ferrocarril.class};
        long[] primeras = {1, 3, 5, 6, 7, 9};
        for (int op = 1; op <= 6; op++) {
            Detalles_Operador d = Robolectric.buildActivity(Detalles_Operador.class,
                    new Intent().putExtra("fragment_operador", op)).setup().get();
            // filas is called for its wait: tocar needs the row views to already exist.
            filas(d);
            tocar(d, 0);
            Intent ruta = Prueba.esperarSiguiente(d);
            assertEquals(pantallas[op - 1].getName(), ruta.getComponent().getClassName());
            assertEquals(primeras[op - 1], ruta.getLongExtra("recorrido", 0));
            // The operator number must be forwarded so the next screen knows which operator it
            // shows.
            assertEquals(op, ruta.getIntExtra("fragment_operador", 0));
        }
    }

    /** Lo que se escribe en la búsqueda antes de que llegue la lista filtra la lista que llega. */
    @Test
    public void buscarAntesDeQueCargueLaLista() throws Exception {
        Prueba.prepararDatos();
        // A paused executor holds the screen's background loading, so the query can be typed
        // before any rows arrive.
        PausedExecutorService tareas = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tareas);
        Detalles_Operador d = Robolectric.buildActivity(Detalles_Operador.class,
                new Intent().putExtra("fragment_operador", 1)).setup().get();
        ((SearchView) barra(d).getMenu().findItem(R.id.buscar).getActionView()).setQuery("playa", false);
        // Running the held tasks delivers the list. The already typed "playa" must filter it.
        // There is no "Nueva" marker here because this test leaves the configuracion date
        // unchanged.
        tareas.runAll();
        assertEquals("[P1 Playa Habana Vieja]", esperarFilas(d, 1).toString());
    }

    /** Cada búsqueda cierra el cursor que reemplaza; un filtro sin texto (null) deja la lista como está. */
    @Test
    public void buscarCierraElCursorAnteriorYSinTextoDejaLaLista() throws Exception {
        Prueba.prepararDatos();
        Detalles_Operador d = Robolectric.buildActivity(Detalles_Operador.class,
                new Intent().putExtra("fragment_operador", 1)).setup().get();
        filas(d);
        RecorridoCursorAdapter rutas = (RecorridoCursorAdapter) ((ListView) d.findViewById(R.id.lista_recorridos)).getAdapter();
        // The unfiltered cursor is kept so the test can check that the search closes it.
        Cursor todas = rutas.getCursor();
        ((SearchView) barra(d).getMenu().findItem(R.id.buscar).getActionView()).setQuery("playa", false);
        esperarFilas(d, 1);
        assertTrue(todas.isClosed());
        // A null constraint must keep the filtered row instead of resetting or emptying the list.
        rutas.getFilter().filter(null);
        assertEquals("[P1 Playa Habana Vieja]", esperarFilas(d, 1).toString());
    }

    /** Al salir de la pantalla se cierra el cursor que la lista muestra, también el de una búsqueda. */
    @Test
    public void alSalirCierraElCursorDeLaLista() throws Exception {
        Prueba.prepararDatos();
        ActivityController<Detalles_Operador> c = Robolectric.buildActivity(Detalles_Operador.class,
                new Intent().putExtra("fragment_operador", 1)).setup();
        filas(c.get());
        ((SearchView) barra(c.get()).getMenu().findItem(R.id.buscar).getActionView()).setQuery("playa", false);
        esperarFilas(c.get(), 1);
        // Reads the adapter's private field named "cursor" through reflection. After the search,
        // this is the filtered cursor.
        Cursor rutas = ReflectionHelpers.getField(((ListView) c.get().findViewById(R.id.lista_recorridos)).getAdapter(), "cursor");
        // Destroying the activity must close that cursor, not only the first one.
        c.pause().stop().destroy();
        assertTrue(rutas.isClosed());
    }

    private static Toolbar barra(Detalles_Operador d) {
        return (Toolbar) d.findViewById(R.id.toolbartrayectos);
    }

    /**
     * performItemClick gets the row view, its position and the adapter id. The view comes from
     * getChildAt, so the row must already be laid out.
     */
    private static void tocar(Detalles_Operador d, int fila) {
        ListView lista = (ListView) d.findViewById(R.id.lista_recorridos);
        lista.performItemClick(lista.getChildAt(fila), fila, lista.getAdapter().getItemId(fila));
    }

    /** Las filas que se ven: ruta, origen, destino y la marca (estado o tarifa) si se ve. */
    static List<String> filas(Detalles_Operador d) throws InterruptedException {
        // A count of -1 means any number of rows above zero.
        return esperarFilas(d, -1);
    }

    private static List<String> esperarFilas(Detalles_Operador d, final int cuantas) throws InterruptedException {
        final ListView lista = (ListView) d.findViewById(R.id.lista_recorridos);
        // The wait ends only when the adapter is set, every adapter item has a child view, and the
        // count matches. This relies on all rows fitting on screen at once.
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return lista.getAdapter() != null && lista.getChildCount() == lista.getAdapter().getCount()
                        && (cuantas < 0 ? lista.getChildCount() > 0 : lista.getChildCount() == cuantas);
            }
        });
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View v = lista.getChildAt(i);
            String fila = texto(v, R.id.nombre_tray) + " " + texto(v, R.id.origen) + " " + texto(v, R.id.destino);
            // The status or fare text is appended only when visible. Rows without a marker end at
            // the destination.
            if (v.findViewById(R.id.estado).getVisibility() == View.VISIBLE) fila += " " + texto(v, R.id.estado);
            filas.add(fila);
        }
        return filas;
    }

    /**
     * The id must belong to a TextView inside the row; otherwise the cast fails.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
