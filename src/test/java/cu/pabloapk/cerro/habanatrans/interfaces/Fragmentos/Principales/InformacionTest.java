/*
 * Reaches Información through Base's navigation menu and checks its two tabs. It picks a number
 * from BuscarChofer's dialog under the default call mode, leaves and returns after setting mode 1,
 * and picks again. It then selects the second tab and checks that each of the five network rows
 * opens Detalles_Operador with its own index.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Operador;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Información desde el menú de Base, dos veces: BuscarChofer llama o marca el número elegido según
 * el ajuste, y cada red de RutasInformacion abre Detalles_Operador de esa red.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class InformacionTest {

    @Test
    public void choferLlamaOMarcaYCadaRedAbreSuOperador() throws Exception {
        Prueba.prepararDatos();
        Base base = Robolectric.buildActivity(Base.class).setup().get();
        Menu menu = ((NavigationView) base.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.informacion, 0);
        Prueba.idle();
        TabLayout pestannas = (TabLayout) base.findViewById(R.id.tabs);
        assertEquals(2, pestannas.getTabCount());
        assertEquals("Se buscan choferes", pestannas.getTabAt(0).getText().toString());
        assertEquals("De interés", pestannas.getTabAt(1).getText().toString());
        // The default mode calls directly. Option 2 dials tel:55500003.
        assertEquals(Intent.ACTION_CALL, elegirNumero(base, 2).getAction());

        // Otra visita, tras cambiar el ajuste a "marcar": las páginas vuelven a verse.
        new Preferencias(base).setAccionesLlamar(1);
        // Going to another menu item and back rebuilds Información, so the second pick reads the
        // changed setting. Each step is idled so that the fragment switch completes.
        menu.performIdentifierAction(R.id.ruta_urbana, 0);
        Prueba.idle();
        menu.performIdentifierAction(R.id.informacion, 0);
        Prueba.idle();
        // Mode 1 only opens the dialer. Option 4 gives tel:55500005.
        assertEquals(Intent.ACTION_DIAL, elegirNumero(base, 4).getAction());

        ((TabLayout) base.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling after the tab change lets the network list appear before its rows are read.
        Prueba.idle();
        List<View> redes = Prueba.filas((RecyclerView) base.findViewById(R.id.lista_informacion_operadores));
        assertEquals(5, redes.size());
        // Row i sends fragment_operador i + 1, so rows 0 to 4 map to 1 to 5.
        for (int i = 0; i < 5; i++) {
            redes.get(i).performClick();
            Intent operador = shadowOf(base).getNextStartedActivity();
            assertEquals(Detalles_Operador.class.getName(), operador.getComponent().getClassName());
            assertEquals(i + 1, operador.getIntExtra("fragment_operador", 0));
        }
    }

    /** Pulsa el botón de BuscarChofer, elige el número "which" de los cinco y da el intent lanzado. */
    private static Intent elegirNumero(Base base, int which) {
        // Expects five numbers and checks that the chosen one is "5550000" followed by which + 1;
        // for example, which 2 gives "tel:55500003".
        base.findViewById(R.id.llamar_contacto).performClick();
        Prueba.idle();
        ListView numeros = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, numeros.getAdapter().getCount());
        numeros.performItemClick(null, which, which);
        Intent intent = shadowOf(base).getNextStartedActivity();
        assertEquals(Uri.parse("tel:5550000" + (which + 1)), intent.getData());
        return intent;
    }
}
