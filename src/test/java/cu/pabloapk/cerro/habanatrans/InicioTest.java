package cu.pabloapk.cerro.habanatrans;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * El arranque: desde el intent del launcher, Inicio copia la base de datos, el mapa y el manual a
 * la carpeta de la app y abre Base con los seis operadores. También es el comando de arranque del
 * README: imprime lo que muestra la primera pantalla, en un teléfono en español.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class InicioTest {

    @Test
    public void arrancaCopiaLosDatosYMuestraLosOperadores() throws Exception {
        Context app = Prueba.app();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Inicio> inicio = Robolectric.buildActivity(Inicio.class, lanzador).setup();
        Intent base = Prueba.esperarSiguiente(inicio.get());

        File carpeta = new File(Environment.getExternalStorageDirectory(), "HabanaTrans");
        for (String nombre : new String[]{"habanatrans.db", "cuba.map", "manual_usuario.pdf"}) {
            assertTrue(nombre, new File(carpeta, nombre).length() > 0);
        }
        assertEquals(new File(carpeta, "habanatrans.db").getPath(), new Preferencias(app).getBaseDato());
        assertTrue(inicio.get().isFinishing());
        assertEquals(Base.class.getName(), base.getComponent().getClassName());

        // La base de datos de muestra ya venció: se avisa con una notificación.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals(app.getString(R.string.bd_desactualizada),
                avisos.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Base pantalla = Robolectric.buildActivity(Base.class, base).setup().get();
        RecyclerView lista = (RecyclerView) pantalla.findViewById(R.id.lista_operadores);
        List<String> operadores = new ArrayList<>();
        for (View fila : Prueba.filas(lista)) {
            operadores.add(texto(fila, R.id.name) + " | " + texto(fila, R.id.precio) + " |" + texto(fila, R.id.cant_bus));
        }
        assertEquals(6, operadores.size());
        // Rutas de muestra por operador: 2, 2, 1, 1, 2 y 1.
        String[] cantidades = {" 2 ", " 2 ", " 1 ", " 1 ", " 2 ", " 1 "};
        for (int i = 0; i < 6; i++) {
            assertTrue(operadores.get(i), operadores.get(i).contains("|" + cantidades[i]));
        }

        Toolbar barra = (Toolbar) pantalla.findViewById(R.id.toolbar);
        Menu cajon = ((NavigationView) pantalla.findViewById(R.id.nav_view)).getMenu();
        System.out.println("== " + barra.getTitle());
        StringBuilder items = new StringBuilder("Menú:");
        for (int i = 0; i < cajon.size(); i++) items.append(" [").append(cajon.getItem(i).getTitle()).append("]");
        System.out.println(items);
        for (String operador : operadores) System.out.println("  " + operador);
    }

    /** Girar la pantalla mientras se copian los datos: la copia acaba y se abre Base. */
    @Test
    public void girarMientrasCopia() throws Exception {
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        ActivityController<Inicio> inicio = Robolectric.buildActivity(Inicio.class).setup();
        for (Runnable t : tareas) t.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        inicio.recreate();
        assertEquals(Base.class.getName(), Prueba.esperarSiguiente(inicio.get()).getComponent().getClassName());
    }

    /** Si no se puede copiar la base de datos (aquí, un enlace a una carpeta que no existe), se dice y no se sigue. */
    @Test
    public void siLaCopiaFallaLoDiceYNoAbreBase() throws Exception {
        File bd = new File(Environment.getExternalStorageDirectory(), "HabanaTrans/habanatrans.db");
        bd.getParentFile().mkdirs();
        Files.createSymbolicLink(bd.toPath(), new File(bd.getParentFile(), "no/existe").toPath());
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        for (Runnable t : tareas) t.run();
        Prueba.idle();
        assertEquals("No se pudieron copiar los datos", texto(inicio.findViewById(android.R.id.content), R.id.tvStatus));
        assertFalse(inicio.isFinishing());
        assertNull(shadowOf(inicio).getNextStartedActivity());
        assertFalse(Files.isSymbolicLink(bd.toPath()));
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }
}
