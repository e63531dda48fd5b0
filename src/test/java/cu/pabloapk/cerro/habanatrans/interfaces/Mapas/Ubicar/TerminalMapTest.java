/*
 * Robolectric tests that open TerminalMap, tap the terminal's label on the map and drive the
 * dialog it opens. Each test first loads the shared test data through Prueba.prepararDatos.
 * abrirMapa reaches the map the way the app does, through the global_map menu item of
 * Detalles_Terminal for terminal 48. tocarEtiqueta renders the MapView into an offscreen canvas
 * until the frame buffer has a map position, taps the label at layer 1 and returns the dialog of
 * the newest fragment. The tests check where the label sits, what choosing a route and "Llamar"
 * do, that a lifecycle restart repeats nothing, and that a call before the terminal loads starts
 * nothing.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Terminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TerminalMap desde el menú de Detalles_Terminal: la etiqueta del terminal en su posición, y al
 * tocarla DialogoTerminal, que dibuja la ruta elegida y llama. Gráficos nativos: la etiqueta se
 * hace con la caché de dibujo de una vista, que los gráficos simulados no copian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalMapTest {

    /** El mapa del terminal 48 (Lawton, dos teléfonos) abierto como lo abre Detalles_Terminal. */
    private static TerminalMap abrirMapa() throws Exception {
        Prueba.prepararDatos();
        // Set on the shared preferences before any screen is built, so Detalles_Terminal and the
        // map both start with this value.
        new Preferencias(Prueba.app()).setAccionesLlamar(1);
        Detalles_Terminal d = Robolectric.buildActivity(Detalles_Terminal.class,
                new Intent(Prueba.app(), Detalles_Terminal.class).putExtra("id", 48L)).setup().get();
        shadowOf(d).clickMenuItem(R.id.global_map);
        // The map is built from the exact intent Detalles_Terminal started, extras included, so it
        // receives what the app would send.
        Intent mapa = Prueba.esperarSiguiente(d);
        assertEquals(TerminalMap.class.getName(), mapa.getComponent().getClassName());
        return Robolectric.buildActivity(TerminalMap.class, mapa).setup().get();
    }

    /** Dibuja el mapa como la pantalla hasta que tiene un cuadro y toca el centro de la etiqueta. */
    private static AlertDialog tocarEtiqueta(TerminalMap m) throws Exception {
        final MapView mapa = (MapView) m.findViewById(R.id.mapViewpunto);
        // A bitmap the size of the view stands in for the screen; drawing into it is what gives
        // the frame buffer a map position, which the projection below needs.
        final Canvas pantalla = new Canvas(Bitmap.createBitmap(mapa.getWidth(), mapa.getHeight(), Bitmap.Config.ARGB_8888));
        Prueba.esperar(() -> {
            mapa.draw(pantalla);
            return mapa.getModel().frameBufferModel.getMapPosition() != null;
        });
        Layers capas = mapa.getLayerManager().getLayers();
        // Layer 0 is the tile renderer and the label is added right after it at index 1.
        Marker etiqueta = (Marker) capas.get(1);
        Point p = mapa.getMapViewProjection().toPixels(etiqueta.getLatLong());
        // The label is drawn above its point, so moving half the bitmap height up from the
        // projected point lands on its centre.
        float x = (float) p.x, y = (float) p.y - etiqueta.getBitmap().getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the main looper run the delayed tap handling and the fragment transaction that
        // shows the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<?> fragmentos = m.getSupportFragmentManager().getFragments();
        // The dialog is taken from the last fragment in the list, which is the one the tap just
        // added.
        return (AlertDialog) ((DialogFragment) fragmentos.get(fragmentos.size() - 1)).getDialog();
    }

    @Test
    public void etiquetaDialogoRutaYLlamada() throws Exception {
        TerminalMap m = abrirMapa();
        MapView mapa = (MapView) m.findViewById(R.id.mapViewpunto);
        Layers capas = mapa.getLayerManager().getLayers();
        // la etiqueta está en la posición real de Lawton (latitud 23.0941, longitud -82.3478), centrada
        LatLong lawton = ((Marker) capas.get(1)).getLatLong();
        assertEquals(23.0941, lawton.latitude, 1e-4);
        assertEquals(-82.3478, lawton.longitude, 1e-4);
        // The map opens centred on the label at zoom 17.
        assertEquals(lawton, mapa.getModel().mapViewPosition.getCenter());
        assertEquals(17, mapa.getModel().mapViewPosition.getZoomLevel());
        assertEquals("T.Lawton", m.getSupportActionBar().getTitle().toString());
        assertEquals(m.getResources().getColor(R.color.color_lawton),
                ((ColorDrawable) m.findViewById(R.id.toolbarpuntomap).getBackground()).getColor());

        AlertDialog dialogo = tocarEtiqueta(m);
        final ListView rutas = (ListView) dialogo.findViewById(R.id.lista_rutas_terminal);
        Prueba.esperar(() -> rutas.getAdapter() != null);
        assertEquals("Rutas: Lawton", ((android.widget.TextView) dialogo.findViewById(R.id.titulo_terminal)).getText().toString());
        assertEquals("Calle Dolores y Porvenir, Diez de Octubre", ((android.widget.TextView) dialogo.findViewById(R.id.recorridoDescripcion2)).getText().toString());
        assertEquals(1, rutas.getAdapter().getCount());
        // New layers are appended, so the count before the click marks where the route's layers
        // start.
        final int antes = capas.size();
        shadowOf(rutas).performItemClick(0);
        // P2: línea de ida y de regreso y sus 4 + 4 paradas
        Prueba.esperar(() -> capas.size() == antes + 10);
        List<Layer> nuevas = new ArrayList<>();
        for (int i = antes; i < capas.size(); i++) nuevas.add(capas.get(i));
        assertEquals(10, nuevas.size());
        // The first two new layers are the outgoing and return polylines with 4 points each; index
        // 2 is the first stop, at latitude 23.0871.
        for (int i = 0; i < 2; i++) assertEquals(4, ((Polyline) nuevas.get(i)).getLatLongs().size());
        assertEquals(23.0871, nuevas.get(2).getPosition().latitude, 1e-4);
        assertFalse(dialogo.isShowing());

        // "Llamar": Lawton tiene dos números, primero se elige uno
        dialogo = tocarEtiqueta(m);
        final ListView otra = (ListView) dialogo.findViewById(R.id.lista_rutas_terminal);
        Prueba.esperar(() -> otra.getAdapter() != null);
        // The positive button is "Llamar"; the dialog that appears after idling is the chooser
        // between the two numbers.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        AlertDialog numeros = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("7-698-3311", numeros.getListView().getAdapter().getItem(0));
        // Picking the first number must start ACTION_DIAL with that number as a tel: URI.
        shadowOf(numeros.getListView()).performItemClick(0);
        Intent marcar = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals("tel:7-698-3311", marcar.getDataString());
    }

    /**
     * La línea de regreso de P2 guardada como LINESTRING simple se dibuja; al volver a la pantalla
     * la etiqueta y la ruta siguen sobre el mapa, sin repetirse.
     */
    @Test
    public void lineaSimpleYAlVolver() throws Exception {
        // Replaces the stored geometry of route 2, direction 3 (the P2 return line) with a plain
        // LINESTRING of four points.
        Prueba.sql(Prueba.prepararDatos(), "update lineas set geom = ? where id_ruta = ? and sentido = ?",
                "LINESTRING(-82.3828 23.1393,-82.3787 23.1147,-82.3801 23.1006,-82.3664 23.0871)", 2, 3);
        // Opened straight with the "ruta" extra set to 48 rather than through Detalles_Terminal.
        ActivityController<TerminalMap> c = Robolectric.buildActivity(TerminalMap.class,
                new Intent(Prueba.app(), TerminalMap.class).putExtra("ruta", 48L)).setup();
        final ListView rutas = (ListView) tocarEtiqueta(c.get()).findViewById(R.id.lista_rutas_terminal);
        Prueba.esperar(() -> rutas.getAdapter() != null);
        shadowOf(rutas).performItemClick(0);
        final Layers capas = ((MapView) c.get().findViewById(R.id.mapViewpunto)).getLayerManager().getLayers();
        // el mapa, la etiqueta, las dos líneas y las 4 + 4 paradas
        Prueba.esperar(() -> capas.size() == 12);
        assertEquals(12, capas.size());
        // After a full stop and restart, the tile layer must still be at the bottom and the count
        // must stay at 12, so nothing is added twice.
        c.pause().stop().restart().resume();
        assertTrue(capas.get(0) instanceof TileRendererLayer);
        assertEquals(12, capas.size());
    }

    @Test
    public void llamarAntesDeCargarElTerminal() throws Exception {
        TerminalMap m = abrirMapa();
        // las tareas de fondo quedan en espera: el diálogo aún no tiene su terminal
        final List<Runnable> pendientes = new ArrayList<>();
        // AsyncTask work is queued in this list instead of running, so the dialog's terminal load
        // stays pending.
        ShadowPausedAsyncTask.overrideExecutor(pendientes::add);
        AlertDialog dialogo = tocarEtiqueta(m);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        // While the load is pending, "Llamar" leaves the dialog open and starts no activity.
        assertTrue(dialogo.isShowing());
        assertNull(shadowOf(m).getNextStartedActivity());
        // Running the queued tasks and idling delivers their results; a second click must then
        // open a new dialog.
        for (Runnable r : pendientes) r.run();
        Prueba.idle();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Prueba.idle();
        assertTrue(ShadowDialog.getLatestDialog() != dialogo);
    }
}
