/*
 * Robolectric tests for TrayectoTotalMap, opened for each route type the way the app opens it.
 * Each case builds the activity, and esperarCapas waits until overlays are added on top of the
 * base layer. contar then counts polylines and markers. The last layer is the highlighted stop, so
 * the tests check next and previous against the detalles text and that layer. tocar waits for the
 * map centre to stop moving, copies the view position into the frame buffer and taps a marker's
 * drawing. The other tests cover a rutero with only its outgoing line, a plain LINESTRING
 * geometry, and a restart that must repeat no layer.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TrayectoTotalMap con TrayectoTotalMapaHilo, abierto como lo abre la app para cada tipo: líneas,
 * una marca por parada o destino, el centro en la parada pedida, siguiente y anterior, el diálogo de
 * una marca, "sobre" y la estrella.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class TrayectoTotalMapTest {

    @Test
    public void cadaTipoDibujaLineasParadasYRecorreLasParadas() throws Exception {
        // Each row holds: type, route, position, operator, expected polylines, expected stop
        // markers, starting stop name and next stop name.
        Prueba.prepararDatos();
        // tipo, ruta, posición, operador; líneas y marcas que se ven; parada inicial y la siguiente.
        Object[][] casos = {
                {1, 5L, -1, 3, 2, 8, "Marianao", "Quinta y 42"},
                {2, 1L, 1, 1, 2, 4, "Calle 23 y G", "Coppelia"},
                {3, 1L, 2, 1, 1, 4, "Coppelia", "Quinta y 42"},
                {5, 7L, -1, 5, 2, 3, "Coppelia", "Calle 23 y G"},
                {6, 9L, 1, 6, 2, 4, "Hotel Nacional", "Calle 23 y G"},
        };
        TrayectoTotalMap rutero = null;
        for (Object[] c : casos) {
            Intent abrir;
            // A negative position marks ruteros and boteros, whose intent is whatever
            // Utils.ClickOperadores starts on the application.
            if ((Integer) c[2] < 0) {
                // Ruteros y boteros se abren desde la lista del operador.
                new Utils(Prueba.app()).ClickOperadores((Integer) c[3], (Long) c[1]);
                abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } else {
                // Como ParadasAdapter desde una pestaña de Detalles_Ruta o desde Detalles_Ferrocarril.
                abrir = new Intent(Prueba.app(), TrayectoTotalMap.class).putExtra("tipo_recorrido", (Integer) c[0])
                        .putExtra("recorrido", (Long) c[1]).putExtra("position", (Integer) c[2])
                        .putExtra("fragment_operador", (Integer) c[3]);
            }
            String caso = "tipo " + c[0];
            TrayectoTotalMap mapa = Robolectric.buildActivity(TrayectoTotalMap.class, abrir).setup().get();
            // The type 1 map is kept for the menu checks after the loop.
            if ((Integer) c[0] == 1) rutero = mapa;
            MapView mapView = esperarCapas(mapa);
            assertEquals(caso, c[4], contar(mapView, Polyline.class));
            // One marker more than the stops, because the highlighted stop is an extra marker on
            // top; for type 1 that is 8 + 1 = 9.
            assertEquals(caso, (Integer) c[5] + 1, contar(mapView, Marker.class));
            Layers capas = mapView.getLayerManager().getLayers();
            // The last layer is the highlighted stop, and the map is centred on it.
            Layer resaltada = capas.get(capas.size() - 1);
            assertEquals(caso, resaltada.getPosition(), mapView.getModel().mapViewPosition.getCenter());
            assertTrue(caso, detalles(mapa).startsWith(c[6] + "\n"));

            int n = capas.size();
            mapa.findViewById(R.id.nextStop).performClick();
            assertTrue(caso, detalles(mapa).startsWith(c[7] + "\n"));
            // "Next" replaces the highlight rather than adding one, so the count stays n while the
            // position moves.
            assertEquals(caso, n, capas.size());
            assertTrue(caso, !resaltada.getPosition().equals(capas.get(n - 1).getPosition()));
            // La resaltada reemplazada suelta su bitmap.
            assertNull(caso, AndroidGraphicFactory.getBitmap(((Marker) resaltada).getBitmap()));
            mapa.findViewById(R.id.prevStop).performClick();
            assertTrue(caso, detalles(mapa).startsWith(c[6] + "\n"));
            // "Previous" puts the highlight back at the starting stop.
            assertEquals(caso, resaltada.getPosition(), capas.get(capas.size() - 1).getPosition());

            // La marca de la parada (bajo la resaltada) abre su diálogo.
            tocar(mapView, (Marker) capas.get(capas.size() - 1));
            Dialog dialogo = ShadowDialog.getLatestDialog();
            assertTrue(caso, dialogo.isShowing());
            // Type 5 uses the standard alert title; the other types show the name in the custom
            // nombre_parada view.
            String titulo = (Integer) c[0] == 5 ? texto(dialogo, R.id.alertTitle) : texto(dialogo, R.id.nombre_parada);
            assertEquals(caso, c[6], titulo);
            dialogo.dismiss();

            Toolbar barra = (Toolbar) mapa.findViewById(R.id.toolbarmaptrayecto);
            // The star shows only for operators 3 and 5, and "sobre" only for operators below 5.
            // In the table, operator 3 has both, 1 has only "sobre", 5 has only the star and 6 has
            // neither.
            assertEquals(caso, (Integer) c[3] == 3 || (Integer) c[3] == 5, barra.getMenu().findItem(R.id.menu_favorito).isVisible());
            assertEquals(caso, (Integer) c[3] < 5, barra.getMenu().findItem(R.id.sobre).isVisible());
        }

        // Las calles del rutero ("sobre") y su estrella.
        Toolbar barra = (Toolbar) rutero.findViewById(R.id.toolbarmaptrayecto);
        // "sobre" shows the streets of each direction in one message dialog.
        barra.getMenu().performIdentifierAction(R.id.sobre, 0);
        assertEquals("Ida: Calle 51, Quinta Avenida, Calle 23\nRegreso: Calle 23, Quinta Avenida, Calle 51",
                texto(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The star toggles: the first press marks route 5 as a favourite and the second unmarks
        // it.
        barra.getMenu().performIdentifierAction(R.id.menu_favorito, 0);
        assertTrue(ExtrasDB.getInstance(Prueba.app()).EsFavoritoRuta(5));
        barra.getMenu().performIdentifierAction(R.id.menu_favorito, 0);
        assertTrue(!ExtrasDB.getInstance(Prueba.app()).EsFavoritoRuta(5));
    }

    /** Un rutero que solo tiene la línea de ida (sentido 2) dibuja esa línea y sus paradas. */
    @Test
    public void ruteroConSoloLaLineaDeIda() throws Exception {
        File bd = Prueba.prepararDatos();
        // With direction 3 deleted only direction 2 remains, so one polyline is drawn while the 8
        // stops plus the highlight stay.
        Prueba.sql(bd, "delete from lineas where id_ruta = ? and sentido = ?", 5, 3);
        new Utils(Prueba.app()).ClickOperadores(3, 5);
        MapView mapView = esperarCapas(Robolectric.buildActivity(TrayectoTotalMap.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());
        assertEquals(1, contar(mapView, Polyline.class));
        assertEquals(9, contar(mapView, Marker.class));
    }

    /**
     * Una línea guardada como LINESTRING simple se dibuja; al volver a la pantalla el mapa queda
     * debajo y nada se repite.
     */
    @Test
    public void lineaSimpleYAlVolver() throws Exception {
        File bd = Prueba.prepararDatos();
        // Direction 3 of route 5 becomes a two-point LINESTRING, which must still be drawn as one
        // of the two polylines.
        Prueba.sql(bd, "update lineas set geom = ? where id_ruta = ? and sentido = ?",
                "LINESTRING(-82.3931 23.1377,-82.4302 23.0829)", 5, 3);
        new Utils(Prueba.app()).ClickOperadores(3, 5);
        ActivityController<TrayectoTotalMap> c = Robolectric.buildActivity(TrayectoTotalMap.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        MapView mapView = esperarCapas(c.get());
        assertEquals(2, contar(mapView, Polyline.class));
        Layers capas = mapView.getLayerManager().getLayers();
        int n = capas.size();
        // After a full stop and restart, the tile layer must stay at index 0 and the layer count
        // must match n.
        c.pause().stop().restart().resume();
        esperarCapas(c.get());
        assertTrue(capas.get(0) instanceof TileRendererLayer);
        assertEquals(n, capas.size());
    }

    /**
     * Polls until the layer list has more than one entry, since the tile layer is there alone
     * until the overlays are added.
     */
    private static MapView esperarCapas(TrayectoTotalMap mapa) throws InterruptedException {
        final MapView mapView = (MapView) mapa.findViewById(R.id.mapView);
        Prueba.esperar(new Prueba.Condicion() {
            public boolean cumplida() {
                return mapView.getLayerManager().getLayers().size() > 1;
            }
        });
        return mapView;
    }

    private static int contar(MapView mapView, Class<?> clase) {
        int n = 0;
        for (Layer capa : mapView.getLayerManager().getLayers()) if (clase.isInstance(capa)) n++;
        return n;
    }

    private static String detalles(TrayectoTotalMap mapa) {
        return ((TextView) mapa.findViewById(R.id.detalles)).getText().toString();
    }

    private static String texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    /**
     * Un toque en el mapa sobre el dibujo de la marca, como lo recibe MapView, cuando el mapa deja de
     * moverse. Aquí nada dibuja el marco del mapa, así que se le da la posición que tendría al dibujarse.
     */
    public static void tocar(MapView mapView, Marker marca) throws InterruptedException {
        LatLong antes = null;
        // Up to 100 rounds of 100 ms of looper time plus 50 ms of real time; the loop ends once
        // the centre equals the previous round's centre, meaning the move has stopped.
        for (int i = 0; i < 100 && !mapView.getModel().mapViewPosition.getCenter().equals(antes); i++) {
            antes = mapView.getModel().mapViewPosition.getCenter();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The projection reads the frame buffer's position, which only drawing sets, so it is
        // copied from the view position.
        mapView.getModel().frameBufferModel.setMapPosition(mapView.getModel().mapViewPosition.getMapPosition());
        Point p = mapView.getMapViewProjection().toPixels(marca.getPosition());
        float x = (float) p.x;
        // Adding the marker's vertical offset puts the tap on its drawing rather than on its
        // anchor point.
        float y = (float) (p.y + marca.getVerticalOffset());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the delayed tap handling run and show the marker's dialog.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
