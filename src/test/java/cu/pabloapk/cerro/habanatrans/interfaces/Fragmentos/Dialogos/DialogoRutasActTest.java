/*
 * Opens Base on the sample database with rutas_actualizadas moved far ahead and waits for the
 * new/updated routes dialog. Each tab is read through pestana as its label plus either its
 * empty-tab text or its route names. One test opens a route from the updated tab and ticks "don't
 * show again", then checks that a second Base shows no dialog. The other sets every recorrido's
 * estado to 0 and checks that both tabs report they are empty.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Ruta;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * El aviso de rutas nuevas y actualizadas sobre la pantalla de operadores, mientras la fecha de
 * rutas actualizadas (aquí puesta en el futuro en la copia de la base de datos) no ha pasado.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class DialogoRutasActTest {

    /**
     * Set by abrir so that tests can read the intents Base launches.
     */
    private Base base;

    @Test
    public void muestraNuevasYActualizadasAbreUnaYNoVuelveAMostrarse() throws Exception {
        Dialog dialogo = abrir();
        assertEquals("Nuevas [P1, R1]", pestana(dialogo, 0));
        assertEquals("Actualizadas [P2, A12]", pestana(dialogo, 1));

        // Row 1 of tab 1 is A12, which opens Detalles_Ruta for recorrido 4.
        filas(dialogo, 1).get(1).performClick();
        Intent ruta = Prueba.esperarSiguiente(base);
        assertEquals(Detalles_Ruta.class.getName(), ruta.getComponent().getClassName());
        assertEquals(4L, ruta.getLongExtra("recorrido", 0));

        CheckBox noMostrar = (CheckBox) dialogo.findViewById(R.id.notificacion_new);
        assertEquals("No volver a mostrar", noMostrar.getText().toString());
        noMostrar.performClick();
        // Ticking the box stores the notification preference as false.
        assertFalse(new Preferencias(Prueba.app()).getNotificacion());

        // Resetting the remembered dialogs means a null latest dialog can only mean the new Base
        // showed none. Loading its operator list gives it time to appear if it were going to.
        ShadowDialog.reset();
        Base otra = Robolectric.buildActivity(Base.class).setup().get();
        Prueba.filas((RecyclerView) otra.findViewById(R.id.lista_operadores));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sinRutasNuevasNiActualizadasCadaPestanaLoDice() throws Exception {
        Dialog dialogo = abrir("update recorridos set estado = ?", 0);
        assertEquals("Nuevas No hay rutas nuevas", pestana(dialogo, 0));
        assertEquals("Actualizadas No hay rutas actualizadas", pestana(dialogo, 1));
    }

    /**
     * sql is optional and holds a statement plus its single argument, applied after the date
     * change and before Base opens, e.g. ("update recorridos set estado = ?", 0).
     */
    private Dialog abrir(Object... sql) throws Exception {
        File bd = Prueba.prepararDatos();
        Prueba.sql(bd, "update configuracion set valor = ? where nombre = 'rutas_actualizadas'", 99991231);
        if (sql.length > 0) Prueba.sql(bd, (String) sql[0], sql[1]);
        base = Robolectric.buildActivity(Base.class).setup().get();
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Elige la pestaña (Robolectric simula el TabHost) y da su título y su texto o sus filas. */
    private static String pestana(Dialog dialogo, int i) throws InterruptedException {
        // Switches tabs, then reads the current spec through its shadow. The content view's first
        // child is the empty-tab text: if visible, the result is "label text", otherwise "label
        // [names]", e.g. "Nuevas [P1, R1]".
        TabHost tabs = (TabHost) dialogo.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(i);
        ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabs).getCurrentTabSpec());
        TextView vacia = (TextView) ((ViewGroup) dialogo.findViewById(spec.getContentViewId())).getChildAt(0);
        if (vacia.getVisibility() == View.VISIBLE) return spec.getIndicatorLabel() + " " + vacia.getText();
        List<String> nombres = new ArrayList<>();
        for (View fila : filas(dialogo, i)) nombres.add(((TextView) fila.findViewById(R.id.nombre_tray)).getText().toString());
        return spec.getIndicatorLabel() + " " + nombres;
    }

    private static List<View> filas(Dialog dialogo, int i) throws InterruptedException {
        // Index 0 maps to lista_new and any other index to lista_act.
        return Prueba.filas((RecyclerView) dialogo.findViewById(i == 0 ? R.id.lista_new : R.id.lista_act));
    }
}
