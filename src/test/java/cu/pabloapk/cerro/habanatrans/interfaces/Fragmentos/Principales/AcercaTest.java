/*
 * Opens Acerca and clicks each contact row, then reads the intent it launches. The number row
 * offers SMS or call, and the call's form follows the stored call mode. The email row sends to two
 * addresses, and four link rows, checked from a table, each open a view of their address.
 * Robolectric's getNextStartedActivity removes each intent as it is read, so every check sees only
 * the intent launched just before it.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Acerca: el número ofrece SMS o llamar según el ajuste; correo y páginas abren sus programas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class AcercaTest {

    @Test
    public void cadaFilaAbreSuPrograma() throws Exception {
        // The default call option launches ACTION_CALL, which requires CALL_PHONE, so the
        // permission is granted before the activity opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Acerca acerca = Robolectric.buildActivity(Acerca.class).setup().get();
        acerca.findViewById(R.id.numero).performClick();
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("Enviar SMS", "Llamar"), Arrays.asList(opciones.getAdapter().getItem(0), opciones.getAdapter().getItem(1)));

        // Option 0 opens an SMS view to the number, with the body taken from a string resource.
        opciones.performItemClick(null, 0, 0);
        Intent sms = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("sms:50000000"), sms.getData());
        assertEquals(acerca.getString(R.string.pablo_recomendacion), sms.getStringExtra("sms_body"));

        // Llamar: directo por defecto ("marcado" 2); con "marcado" 1, el marcador a elegir.
        opciones.performItemClick(null, 1, 1);
        Prueba.idle();
        Intent llamada = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals(Uri.parse("tel:50000000"), llamada.getData());
        // The same option list is clicked again after the change; mode 1 now wraps ACTION_DIAL in
        // a chooser instead of calling.
        new Preferencias(acerca).setAccionesLlamar(1);
        opciones.performItemClick(null, 1, 1);
        Prueba.idle();
        Intent selector = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent marcar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals(Uri.parse("tel:50000000"), marcar.getData());

        acerca.findViewById(R.id.correo).performClick();
        Prueba.idle();
        Intent correo = shadowOf(acerca).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertArrayEquals(new String[]{"contacto@correo.example", "contacto2@correo.example"},
                correo.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each entry pairs a row's view id with the address its click must open.
        Object[][] paginas = {
                {R.id.facebook, "http://perfil.example/autor"},
                {R.id.linear_jorgen, "http://blog.example/compartiendo-apk-habanatrans/"},
                {R.id.linear_cubapk, "http://cubapk.com/store/cu.pabloapk.cerro.habanatrans"},
                {R.id.linear_mochila, "http://mochila.cubava.cu"},
        };
        for (Object[] pagina : paginas) {
            // Idling after each click lets the launch happen before its intent is read.
            acerca.findViewById((Integer) pagina[0]).performClick();
            Prueba.idle();
            Intent ver = shadowOf(acerca).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ver.getAction());
            assertEquals(Uri.parse((String) pagina[1]), ver.getData());
        }
    }
}
