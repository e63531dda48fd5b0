/*
 * Robolectric tests for Detalles_Terminal's call button. abrir sets the "marcado" preference
 * before opening a terminal by id and waits for its route list. llamar presses the button and
 * returns whatever activity was started, or null. Terminal 79 is used for the single-number case
 * and terminal 48 for the two-number case. Other tests check that the routes cursor is closed on
 * exit and that a large-screen configuration makes no call.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.widget.CursorAdapter;
import android.widget.ListView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El botón de llamar de Detalles_Terminal (solo en teléfonos), según el ajuste "marcado":
 * 1 el marcador por un selector, 2 la llamada directa; varios números se eligen de una lista.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class Detalles_TerminalTest {

    /** Abre el terminal como lo abre Terminales y espera a que cargue. */
    private static Detalles_Terminal abrir(long id, int marcado) throws Exception {
        // Each call reloads the sample data and stores the call setting before the activity is
        // created.
        Prueba.prepararDatos();
        new Preferencias(Prueba.app()).setAccionesLlamar(marcado);
        final Detalles_Terminal d = Robolectric.buildActivity(Detalles_Terminal.class,
                new Intent(Prueba.app(), Detalles_Terminal.class).putExtra("id", id)).setup().get();
        // The route list's adapter is set only after loading, so the wait keeps later checks from
        // racing the load.
        Prueba.esperar(() -> ((ListView) d.findViewById(R.id.lista_rutas_terminal)).getAdapter() != null);
        return d;
    }

    private static Intent llamar(Detalles_Terminal d) {
        // Idling after the click lets any dialog or started activity appear before the shadow is
        // read.
        d.findViewById(R.id.fab_image_button).performClick();
        Prueba.idle();
        return shadowOf(d).getNextStartedActivity();
    }

    @Test
    public void unNumeroAbreElMarcador() throws Exception {
        // Setting 1 with one number wraps an ACTION_DIAL for that number in a chooser.
        Intent selector = llamar(abrir(79, 1));
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent marcar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals("tel:7-203-4444", marcar.getDataString());
    }

    @Test
    public void llamadaDirectaYVariosNumeros() throws Exception {
        // marcado 2: sin el permiso CALL_PHONE no se llama; con él, ACTION_CALL
        Detalles_Terminal d = abrir(79, 2);
        // Setting 2 without the CALL_PHONE permission starts nothing. After the grant, the same
        // button starts ACTION_CALL.
        assertNull(llamar(d));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent directa = llamar(d);
        assertEquals(Intent.ACTION_CALL, directa.getAction());
        assertEquals("tel:7-203-4444", directa.getDataString());
        // varios números: primero se elige uno de la lista
        String[] acciones = {Intent.ACTION_DIAL, Intent.ACTION_CALL};
        for (int marcado = 1; marcado <= 2; marcado++) {
            // Terminal 48 has two numbers. The button only shows a list, so nothing is started
            // until a number is chosen.
            d = abrir(48, marcado);
            assertNull(llamar(d));
            AlertDialog lista = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView numeros = lista.getListView();
            assertEquals(2, numeros.getAdapter().getCount());
            assertEquals("7-698-3312", numeros.getAdapter().getItem(1));
            // Choosing index 1 uses the second number. The activity is started from the
            // application, so its shadow is read.
            shadowOf(numeros).performItemClick(1);
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(acciones[marcado - 1], i.getAction());
            assertEquals("tel:7-698-3312", i.getDataString());
        }
    }

    /** Al salir de la pantalla se cierra el cursor de sus rutas. */
    @Test
    public void alSalirCierraElCursorDeLasRutas() throws Exception {
        Prueba.prepararDatos();
        ActivityController<Detalles_Terminal> c = Robolectric.buildActivity(Detalles_Terminal.class,
                new Intent(Prueba.app(), Detalles_Terminal.class).putExtra("id", 79L)).setup();
        final ListView lista = (ListView) c.get().findViewById(R.id.lista_rutas_terminal);
        Prueba.esperar(() -> lista.getAdapter() != null);
        Cursor rutas = ((CursorAdapter) lista.getAdapter()).getCursor();
        c.pause().stop().destroy();
        // Destroying the activity must close the cursor that backs the routes list.
        assertTrue(rutas.isClosed());
    }

    @Test
    @Config(qualifiers = "es-large")
    public void enUnaTabletaNoLlama() throws Exception {
        // With the large qualifier, the button neither starts an activity nor shows a dialog.
        Detalles_Terminal d = abrir(79, 1);
        assertNull(llamar(d));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
