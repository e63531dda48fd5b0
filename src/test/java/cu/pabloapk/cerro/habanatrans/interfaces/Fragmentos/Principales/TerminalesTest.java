/*
 * Robolectric tests that drive the Terminales section of Base and the Detalles_Terminal screen
 * against the data that Prueba.prepararDatos prepares. The first test opens the section from the
 * navigation drawer and reads each list row through the adapter. It then captures each started
 * Intent and builds the next activity from it, following a terminal into its detail screen and a
 * route into Detalles_Ruta. The second test starts Detalles_Terminal directly with an id extra.
 * The third holds AsyncTask work in a list so it runs before a recreate. The static helpers filas
 * and texto turn rows into "a | b" strings that are compared with expected lists.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Ruta;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Terminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Terminales, desde el cajón de Base: los terminales por nombre con teléfonos y rutas; uno abre
 * Detalles_Terminal con su dirección, su color y sus rutas, y una ruta abre Detalles_Ruta.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class TerminalesTest {

    @Test
    public void listaPorNombreYDetalleConSusRutas() throws Exception {
        // The returned database file is kept so that Prueba.sql can rewrite the configuration row
        // before any activity reads it.
        File bd = Prueba.prepararDatos();
        // rutas actualizadas hasta hoy: las insignias aún se muestran
        Prueba.sql(bd, "update configuracion set valor = ? where nombre = 'rutas_actualizadas'",
                new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        // setup() takes the activity through create, start and resume, so the drawer menu exists
        // before performIdentifierAction is called on it.
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        ((NavigationView) base.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.terminales, 0);
        // The section switch has to be processed before the list view is looked up on the next
        // line.
        Prueba.idle();
        final ListView lista = (ListView) base.findViewById(R.id.lista_terminales);
        // The list adapter is assigned only after the terminals load, so the checks below depend
        // on this non-null condition holding first.
        Prueba.esperar(() -> lista.getAdapter() != null);
        assertEquals("Terminales", base.getSupportActionBar().getTitle().toString());
        // Each string is name, phone and routes joined by filas. Rows come in name order, and a
        // terminal with two phones shows them separated by ";".
        assertEquals(Arrays.asList("Lawton | 7-698-3311;7-698-3312 | P2", "Palatino | 7-640-2525 | A45",
                "Playa | 7-203-4444 | P1", "San Agustín | 7-262-1010 | A12"), filas(lista, R.id.nombre, R.id.telefono, R.id.rutas));

        // Clicking row 0 (Lawton) starts Detalles_Terminal. The Intent is captured rather than
        // launched, and a new activity is built from it so that its extras reach the detail
        // screen.
        shadowOf(lista).performItemClick(0);
        Intent detalle = Prueba.esperarSiguiente(base);
        assertEquals(Detalles_Terminal.class.getName(), detalle.getComponent().getClassName());
        Detalles_Terminal d = Robolectric.buildActivity(Detalles_Terminal.class, detalle).setup().get();
        final ListView rutas = (ListView) d.findViewById(R.id.lista_rutas_terminal);
        Prueba.esperar(() -> rutas.getAdapter() != null);
        // The address view is searched from inside linear_direccion, because texto only looks
        // under the view it is given.
        assertEquals("Calle Dolores y Porvenir, Diez de Octubre", texto(d.findViewById(R.id.linear_direccion), R.id.recorridoDescripcion2));
        assertEquals("Rutas: Lawton", d.getSupportActionBar().getTitle().toString());
        // The terminal colour resource must match the background of both the toolbar and the
        // address strip. The casts require both backgrounds to be ColorDrawable.
        int lawton = d.getResources().getColor(R.color.color_lawton);
        assertEquals(lawton, ((ColorDrawable) d.findViewById(R.id.toolbardetallesterminal).getBackground()).getColor());
        assertEquals(lawton, ((ColorDrawable) d.findViewById(R.id.linear_direccion).getBackground()).getColor());
        // The estado column shows "Actualizada" only because the configuration date was set to
        // today at the start of this test; sinInsigniasCuandoLaFechaDeRutasPaso checks the
        // opposite case.
        assertEquals(Arrays.asList("P2 | La Víbora | Vedado | Actualizada"), filas(rutas, R.id.nombre_tray, R.id.origen, R.id.destino, R.id.estado));

        // The route click passes recorrido 2 and fragment_operador 1 to Detalles_Ruta as Intent
        // extras.
        shadowOf(rutas).performItemClick(0);
        Intent ruta = Prueba.esperarSiguiente(d);
        assertEquals(Detalles_Ruta.class.getName(), ruta.getComponent().getClassName());
        assertEquals(2L, ruta.getLongExtra("recorrido", 0));
        assertEquals(1, ruta.getIntExtra("fragment_operador", 0));

        // Otra sección del menú cierra el cursor de la lista.
        Cursor terminales = ReflectionHelpers.getField(lista.getAdapter(), "cursor");
        ((NavigationView) base.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.configuracion, 0);
        // The switch to Configuración must be processed before checking that the cursor, read from
        // the adapter's "cursor" field, was closed by leaving the section.
        Prueba.idle();
        assertTrue(terminales.isClosed());
    }

    @Test
    public void sinInsigniasCuandoLaFechaDeRutasPaso() throws Exception {
        // Without the date update made in the first test, the P2 row shows only its name. This is
        // because filas leaves out an estado view that is not VISIBLE.
        Prueba.prepararDatos();
        // The activity is built straight from an Intent carrying the id extra, without passing
        // through the Terminales list.
        Detalles_Terminal d = Robolectric.buildActivity(Detalles_Terminal.class,
                new Intent(Prueba.app(), Detalles_Terminal.class).putExtra("id", 48L)).setup().get();
        final ListView rutas = (ListView) d.findViewById(R.id.lista_rutas_terminal);
        Prueba.esperar(() -> rutas.getAdapter() != null);
        assertEquals(Arrays.asList("P2"), filas(rutas, R.id.nombre_tray, R.id.estado));
    }

    /** Dejar Operadores y girar Terminales antes de que carguen: Terminales vuelve con su lista. */
    @Test
    public void dejarOperadoresYGirarAntesDeQueCarguen() throws Exception {
        Prueba.prepararDatos();
        // While the override is in place, AsyncTasks are collected in this list instead of
        // running, so the test decides when their work happens.
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ActivityController<Base> base = Robolectric.buildActivity(Base.class).setup();
        // Runs the tasks queued during Base's setup before the drawer action.
        for (Runnable t : tareas) t.run();
        ((NavigationView) base.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.terminales, 0);
        // executePendingTransactions makes the fragment switch happen now, so that its loading
        // tasks are queued into tareas before they are run.
        base.get().getSupportFragmentManager().executePendingTransactions();
        Prueba.idle();
        // Iterating over a copy keeps the loop valid even if a running task adds another task to
        // tareas.
        for (Runnable t : new ArrayList<>(tareas)) t.run();
        // Restores the normal executor so that the loads triggered after the recreate run on their
        // own.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // recreate rebuilds the activity as a rotation would, after the section's loads have
        // finished.
        base.recreate();
        final ListView lista = (ListView) base.get().findViewById(R.id.lista_terminales);
        Prueba.esperar(() -> lista.getAdapter() != null);
        // Four is the number of terminals listed in the first test.
        assertEquals(4, lista.getAdapter().getCount());
    }

    /** Lo que muestra cada fila, con las vistas visibles de los ids dados separadas por " | ". */
    static List<String> filas(ListView lista, int... ids) {
        // The adapter's count decides how many rows are read, not how many are on screen.
        ListAdapter a = lista.getAdapter();
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for every position,
            // so rows outside the visible area are read too.
            View fila = a.getView(i, null, lista);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                // Hidden views are skipped entirely, and the separator is added only after some
                // text exists. For example, ids nombre_tray and estado with a GONE estado yield
                // just "P2".
                if (fila.findViewById(id).getVisibility() == View.VISIBLE)
                    s.append(s.length() > 0 ? " | " : "").append(texto(fila, id));
            }
            filas.add(s.toString());
        }
        return filas;
    }

    static String texto(View v, int id) {
        // The view found for id must be a TextView, or the cast fails.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
