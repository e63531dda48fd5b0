package cu.pabloapk.cerro.habanatrans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasHelper;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ayudas de las pruebas: los datos en su sitio, como los deja Inicio, y esperas del hilo
 * principal mientras trabajan las AsyncTask de la app.
 */
public final class Prueba {
    private Prueba() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Copia la base de datos, el mapa y el manual a la carpeta de la app en el almacenamiento
     * externo, como InicioFragmento, guarda la ruta de la base de datos y vacía las instancias
     * únicas que quedaron de otra prueba.
     *
     * @return el archivo de la base de datos copiada
     */
    public static File prepararDatos() throws IOException {
        File carpeta = new File(Environment.getExternalStorageDirectory(), "HabanaTrans");
        carpeta.mkdirs();
        for (String nombre : new String[]{"habanatrans.db", "cuba.map", "manual_usuario.pdf"}) {
            try (InputStream in = app().getAssets().open(nombre)) {
                Files.copy(in, new File(carpeta, nombre).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File bd = new File(carpeta, "habanatrans.db");
        new Preferencias(app()).setBaseDato(bd.getPath());
        vaciarInstancias();
        return bd;
    }

    /** Ejecuta una sentencia, con sus valores como parámetros, sobre la base de datos dada. */
    public static void sql(File bd, String sentencia, Object... valores) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bd.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sentencia, valores);
        db.close();
    }

    /** Las instancias únicas de las bases de datos se abren de nuevo con la próxima llamada. */
    public static void vaciarInstancias() {
        try {
            for (Class<?> c : new Class<?>[]{HabanaTransDB.class, ExtrasDB.class, ExtrasHelper.class}) {
                Field campo = c.getDeclaredField("instance");
                campo.setAccessible(true);
                campo.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ejecuta lo pendiente en el hilo principal. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Condición que se espera. */
    public interface Condicion {
        boolean cumplida();
    }

    /** Ejecuta el hilo principal hasta que se cumple la condición (o pasan 20 s). */
    public static void esperar(Condicion condicion) throws InterruptedException {
        for (int i = 0; i < 400 && !condicion.cumplida(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Espera a que la actividad abra otra y devuelve su intent. */
    public static Intent esperarSiguiente(final Activity actividad) throws InterruptedException {
        esperar(new Condicion() {
            public boolean cumplida() {
                return shadowOf(actividad).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(actividad).getNextStartedActivity();
    }

    /** Espera a que la lista tenga filas y las devuelve todas, desplazándose hasta cada una. */
    public static List<View> filas(final RecyclerView lista) throws InterruptedException {
        esperar(new Condicion() {
            public boolean cumplida() {
                return lista.getAdapter() != null && lista.getChildCount() > 0;
            }
        });
        List<View> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            lista.scrollToPosition(i);
            idle();
            filas.add(lista.findViewHolderForAdapterPosition(i).itemView);
        }
        return filas;
    }
}
