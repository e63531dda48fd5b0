package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.ConfiguracionTest.abrirAjustes;
import static cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.ConfiguracionTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Otra base de datos desde Ajustes: el explorador muestra carpetas y archivos .db, rechaza otro
 * nombre, guarda y muestra la ruta elegida, y la app lee entonces las rutas de ese archivo; una base
 * caducada da el aviso "bd_caduca". "Compartir" envía el archivo por un selector.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class Explorador_ArchivosTest {
    private ListView lista;
    private TextView carpeta;

    /** Pulsa "buscar archivo" en Ajustes y toma la lista del explorador abierto. */
    private void buscarArchivo(Base base) {
        base.findViewById(R.id.button_buscar).performClick();
        Prueba.idle();
        DialogFragment explorador = (DialogFragment) base.getSupportFragmentManager()
                .findFragmentByTag(base.getString(R.string.file_explorer));
        lista = (ListView) explorador.getDialog().findViewById(R.id.listFile);
        carpeta = (TextView) explorador.getDialog().findViewById(R.id.current_file);
    }

    private List<Object> filas() {
        List<Object> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) filas.add(lista.getAdapter().getItem(i));
        return filas;
    }

    private void pulsar(String fila) {
        int i = filas().indexOf(fila);
        lista.performItemClick(null, i, i);
        Prueba.idle();
    }

    @Test
    public void eligeOtraBaseDeDatosYLaAppLeeSusRutas() throws Exception {
        File bd = Prueba.prepararDatos();
        File raiz = bd.getParentFile().getParentFile();
        File otra = new File(raiz, "otra/habanatrans.db");
        otra.getParentFile().mkdirs();
        Files.copy(bd.toPath(), otra.toPath());
        Files.copy(bd.toPath(), new File(raiz, "copia.db").toPath());
        new File(raiz, "notas.txt").createNewFile();
        // La otra base vence en 2099 y no tiene rutas de la red principal.
        Prueba.sql(otra, "update configuracion set valor = ? where nombre = 'expiracion'", 20991231);
        Prueba.sql(otra, "delete from recorridos where operador = ?", 1);

        Base base = abrirAjustes(null);
        buscarArchivo(base);
        assertEquals(raiz.getPath(), carpeta.getText().toString());
        assertEquals(Arrays.asList("../", "HabanaTrans/", "copia.db", "otra/"), filas());
        pulsar("copia.db");
        assertEquals("No se puede leer", ShadowToast.getTextOfLatestToast());
        pulsar("otra/");
        assertEquals(Arrays.asList("../", "habanatrans.db"), filas());
        ShadowToast.reset();
        pulsar("habanatrans.db");
        assertEquals(otra.getPath(), new Preferencias(base).getBaseDato());
        assertEquals("Ubicación: " + otra.getPath(), texto(base, R.id.ruta_base_datos));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(base.isFinishing());

        // Base vuelve a abrirse, en una tarea nueva, y lee la otra base: la red principal queda sin rutas.
        Intent intent = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        base = Robolectric.buildActivity(Base.class, intent).setup().get();
        View principal = Prueba.filas((RecyclerView) base.findViewById(R.id.lista_operadores)).get(0);
        assertEquals(" 0 rutas", ((TextView) principal.findViewById(R.id.cant_bus)).getText().toString());
        base = abrirAjustes(intent);
        assertEquals("Estado: base de datos vigente\nVersión: 2018-03-15", texto(base, R.id.version_bd));

        // Volver a la base de muestra, caducada, da el aviso.
        buscarArchivo(base);
        pulsar("HabanaTrans/");
        pulsar("habanatrans.db");
        assertEquals(bd.getPath(), new Preferencias(base).getBaseDato());
        assertEquals("La base de datos seleccionada está caducada", ShadowToast.getTextOfLatestToast());

        base = abrirAjustes(shadowOf(base).getNextStartedActivity());
        base.findViewById(R.id.button_compartir).performClick();
        Intent selector = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent enviar = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals(Uri.fromFile(bd), enviar.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Un almacenamiento que no se puede listar (aquí, no existe): el explorador abre con solo "../". */
    @Test
    public void almacenamientoQueNoSePuedeListar() throws Exception {
        File bd = Prueba.prepararDatos();
        ShadowEnvironment.setExternalStorageDirectory(new File(bd.getParentFile(), "no_existe").toPath());
        buscarArchivo(abrirAjustes(null));
        assertEquals(Arrays.asList("../"), filas());
    }

    /** Cada fila abre lo que muestra: "abc/" es la carpeta y "abc.db" el archivo, aunque se parezcan. */
    @Test
    public void cadaFilaLlevaASuArchivo() throws Exception {
        File raiz = Prueba.prepararDatos().getParentFile().getParentFile();
        new File(raiz, "abc").mkdirs();
        new File(raiz, "abc.db").createNewFile();
        buscarArchivo(abrirAjustes(null));
        pulsar("abc.db");
        assertEquals("No se puede leer", ShadowToast.getTextOfLatestToast());
        assertEquals(raiz.getPath(), carpeta.getText().toString());
        pulsar("abc/");
        assertEquals(new File(raiz, "abc").getPath(), carpeta.getText().toString());
    }
}
