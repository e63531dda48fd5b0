/*
 * Robolectric tests that drive Base's navigation drawer. The first test installs the data,
 * triggers each menu item in turn and checks the fragment shown, the toolbar title, the started
 * activities, the donation dialog and the manual chooser. It then checks how the drawer and the
 * exit dialog react to keys. The second test checks that a large-screen configuration leaves out
 * the donation item. Fragment changes and dialogs are posted to the main thread, so Prueba.idle
 * runs between each action and its check.
 */
package cu.pabloapk.cerro.habanatrans;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoDonar;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Acerca;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Configuracion;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Informacion;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Operador;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Terminales;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.MapaParadas_General;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El menú de Base: cada ítem abre su pantalla (con su título) o su actividad, el manual se abre
 * con un selector; la tecla MENU abre el menú; Back lo cierra y, cerrado, pregunta antes de salir.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class BaseTest {

    @Test
    public void cadaItemAbreSuPantallaYBackPreguntaAntesDeSalir() throws Exception {
        // The assets are copied and the database path is stored before Base is built. bd is kept
        // so the manual can be located next to it later.
        File bd = Prueba.prepararDatos();
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        Menu menu = ((NavigationView) base.findViewById(R.id.nav_view)).getMenu();
        Toolbar barra = (Toolbar) base.findViewById(R.id.toolbar);
        // Each row holds a menu id, the fragment class expected in mainContainer and the toolbar
        // title expected under the "es" qualifier.
        Object[][] pantallas = {
                {R.id.terminales, Terminales.class, "Terminales"},
                {R.id.informacion, Informacion.class, "Información"},
                {R.id.configuracion, Configuracion.class, "Ajustes"},
                {R.id.ruta_urbana, Operador.class, "HabanaTrans"},
        };
        // All items run on the same activity, so each check sees the fragment that replaced the
        // previous one.
        for (Object[] p : pantallas) {
            menu.performIdentifierAction((Integer) p[0], 0);
            // The fragment transaction is committed asynchronously, so pending work must run
            // before the container is inspected.
            Prueba.idle();
            Fragment visible = base.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
            assertEquals(p[1], visible.getClass());
            assertEquals(p[2], barra.getTitle().toString());
        }
        menu.performIdentifierAction(R.id.mapa, 0);
        // getNextStartedActivity consumes the intent, so the next check sees only the activity
        // started by the acerca item.
        assertEquals(MapaParadas_General.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.acerca, 0);
        assertEquals(Acerca.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.donar, 0);
        Prueba.idle();
        // Looked up by the tag it was shown under. It is dismissed so the exit dialog checked
        // later is the latest dialog.
        DialogoDonar donar = (DialogoDonar) base.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(donar.getDialog().isShowing());
        donar.dismiss();

        // El manual que Inicio copió se abre con un visor de PDF a elegir.
        menu.performIdentifierAction(R.id.ayuda, 0);
        // The chooser wraps the real view intent in EXTRA_INTENT, which is unwrapped and checked
        // next.
        Intent selector = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent ver = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        // The manual is expected in the same folder as the copied database.
        File manual = new File(bd.getParentFile(), "manual_usuario.pdf");
        assertEquals(Uri.fromFile(manual), ver.getData());
        // A non-zero length shows the copy wrote content and did more than create the file.
        assertTrue(manual.length() > 0);

        DrawerLayout cajon = (DrawerLayout) base.findViewById(R.id.drawer_layout);
        // With the drawer closed, the MENU key is expected to open it.
        tecla(base, KeyEvent.KEYCODE_MENU);
        assertTrue(cajon.isDrawerOpen(Gravity.START));
        tecla(base, KeyEvent.KEYCODE_BACK);
        // isDrawerVisible is false only once the drawer is fully off screen, which is stricter
        // than not being flagged as open.
        assertFalse(cajon.isDrawerVisible(Gravity.START));
        // The first Back only closes the drawer, and the activity keeps running.
        assertFalse(base.isFinishing());
        // A second Back, with the drawer already closed, must show the exit confirmation instead
        // of finishing at once.
        tecla(base, KeyEvent.KEYCODE_BACK);
        AlertDialog salir = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea salir de HabanaTrans?",
                ((TextView) salir.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming finishes the activity once the posted click work has run.
        salir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        assertTrue(base.isFinishing());
    }

    @Test
    @Config(qualifiers = "es-large")
    public void enUnaTabletNoSeOfreceDonar() throws Exception {
        Prueba.prepararDatos();
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        Menu menu = ((NavigationView) base.findViewById(R.id.nav_view)).getMenu();
        assertNull(menu.findItem(R.id.donar));
        // With the donation item gone, the menu keeps seven entries.
        assertEquals(7, menu.size());
    }

    /** Pulsa una tecla en la ventana y deja correr un segundo la animación del menú. */
    private static void tecla(Base base, int codigo) {
        View ventana = base.getWindow().getDecorView();
        // Both the down and the up event are sent, so handlers that act on either one see a
        // complete press.
        ventana.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        ventana.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
        DrawerLayout cajon = (DrawerLayout) base.findViewById(R.id.drawer_layout);
        // Fifty steps of 20 ms give one second of simulated time for the drawer animation.
        for (int i = 0; i < 50; i++) {
            // Sin pantalla nada dibuja: se avanza la animación como lo haría cada cuadro.
            cajon.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
