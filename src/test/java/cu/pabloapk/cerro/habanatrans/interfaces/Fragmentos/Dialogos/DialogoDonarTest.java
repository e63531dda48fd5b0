/*
 * Opens the donation dialog from Base's navigation menu with an amount of 25. It presses the
 * positive button first with a three-digit PIN, then with a four-digit one, and checks the error
 * shown, whether an activity was started and whether the dialog is still open.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Donar desde el menú de Base: un PIN corto se rechaza; uno válido marca el código de transferencia. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class DialogoDonarTest {

    @Test
    public void unPinCortoSeRechazaYUnoValidoMarcaLaTransferencia() throws Exception {
        Prueba.prepararDatos();
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        ((NavigationView) base.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.donar, 0);
        // Idling lets the dialog be shown, so getLatestDialog returns it.
        Prueba.idle();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pin = (EditText) dialogo.findViewById(R.id.pin);
        ((EditText) dialogo.findViewById(R.id.saldo)).setText("25");

        // "123" is one digit short of the minimum of four.
        pin.setText("123");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("El PIN debe tener al menos 4 dígitos", pin.getError().toString());
        assertNull(shadowOf(base).getNextStartedActivity());
        // The dialog stays open after the rejected press, so the user can correct the PIN in
        // place.
        assertTrue(dialogo.isShowing());

        pin.setText("1234");
        // With PIN 1234 and amount 25 the press launches a direct call and closes the dialog.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent llamada = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        // Utils.transferirDinero: código, número que recibe, PIN, monto y '#'.
        assertEquals("tel", llamada.getData().getScheme());
        assertEquals("*234*1*50000000*1234*25#", llamada.getData().getSchemeSpecificPart());
        assertFalse(dialogo.isShowing());
    }
}
