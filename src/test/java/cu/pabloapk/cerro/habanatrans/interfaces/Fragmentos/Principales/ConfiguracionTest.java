package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.MapaParadas_General;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.map.android.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ajustes, abierto desde el menú de Base: el estado, la versión y la ruta de la base de datos; los
 * interruptores y el modo de llamar se guardan; el mapa se abre invertido; cada idioma vuelve a
 * abrir Base con sus textos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class ConfiguracionTest {

    /** Abre Base (con el intent que la app lanzó, si lo hay) y pulsa Ajustes en el menú. */
    public static Base abrirAjustes(Intent intent) {
        Base base = Robolectric.buildActivity(Base.class, intent).setup().get();
        ((NavigationView) base.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.configuracion, 0);
        Prueba.idle();
        return base;
    }

    public static String texto(Base base, int id) {
        return ((TextView) base.findViewById(id)).getText().toString();
    }

    @Test
    public void guardaLosAjustesYAbreBaseEnElIdiomaElegido() throws Exception {
        File bd = Prueba.prepararDatos();
        Base base = abrirAjustes(null);
        assertEquals("Estado: base de datos caducada\nVersión: 2018-03-15", texto(base, R.id.version_bd));
        assertEquals("Ubicación: " + bd.getPath(), texto(base, R.id.ruta_base_datos));

        Preferencias preferencias = new Preferencias(base);
        for (int id : new int[]{R.id.modo, R.id.modo_rutas_nuevas, R.id.modo_mapa_oficial, R.id.modo_adonde}) {
            base.findViewById(id).performClick();
        }
        assertFalse(preferencias.getModoMapa());
        assertFalse(preferencias.getNotificacion());
        assertFalse(preferencias.getNotificacionAyuda1());
        assertFalse(preferencias.getNotificacionAyuda2());
        MapaParadas_General mapa = Robolectric.buildActivity(MapaParadas_General.class).setup().get();
        assertEquals(Filter.INVERT, ((MapView) mapa.findViewById(R.id.mapView_general)).getModel().displayModel.getFilter());

        // Por defecto se llama directo; "marcar" lo cambia y vuelve a abrir Base.
        assertTrue(((RadioButton) base.findViewById(R.id.radioButtonllamar)).isChecked());
        base.findViewById(R.id.radioButtonmarcar).performClick();
        assertEquals(1, preferencias.getAccionesLlamar());
        assertTrue(base.isFinishing());
        Intent otraVez = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, otraVez.getFlags());
        base = abrirAjustes(otraVez);

        // botón, título de Ajustes, ítem Recorridos del menú, estado de la base de datos
        Object[][] idiomas = {
                {R.id.radioButtonIngles, "Settings", "Routes", "Status: database expired"},
                {R.id.radioButtonFrances, "Paramètres", "Lignes", "État : base de données expirée"},
                {R.id.radioButtonEspannol, "Ajustes", "Recorridos", "Estado: base de datos caducada"},
        };
        for (Object[] idioma : idiomas) {
            base.findViewById((Integer) idioma[0]).performClick();
            assertTrue(base.isFinishing());
            base = abrirAjustes(shadowOf(base).getNextStartedActivity());
            Menu menu = ((NavigationView) base.findViewById(R.id.nav_view)).getMenu();
            assertEquals(idioma[1], ((Toolbar) base.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(idioma[2], menu.findItem(R.id.ruta_urbana).getTitle().toString());
            assertTrue(texto(base, R.id.version_bd), texto(base, R.id.version_bd).startsWith((String) idioma[3]));
            assertTrue(((RadioButton) base.findViewById((Integer) idioma[0])).isChecked());
        }
    }
}
