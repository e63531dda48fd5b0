/*
 * Robolectric tests for MapaDestinos and MapaParada_Destino that act on mapsforge MapViews by
 * projecting a LatLong to pixels and dispatching real touch events. mapa() first draws each map
 * into an off-screen bitmap so the projection has a map position. pulsar() then sends a down/up
 * pair and idles the main looper past the long-press and double-tap timeouts so the gesture
 * detector settles. Results are read from the latest dialog or toast, from the map's layer list,
 * and from Intents that are captured and replayed into new activities.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.Prueba;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerParadaDistancia;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "A dónde voy": MapaDestinos abierto desde la pulsación larga del mapa general, un destino
 * (pulsado o guardado), "cómo llegar" y MapaParada_Destino con las rutas que comparten las paradas
 * más cercanas. Los toques y pulsaciones largas llegan al MapView como MotionEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class MapaDestinosTest {
    private static final LatLong MIO = new LatLong(23.115, -82.379);          // junto a Cerro y Tulipán (P2, A45)
    private static final LatLong COPPELIA = new LatLong(23.1393, -82.3828);  // P1, P2
    private static final LatLong PASEO = new LatLong(23.1286, -82.3992);     // A12, R1

    @Test
    public void desdeElMapaGeneralUnDestinoMuestraLasRutasQueLoUnen() throws Exception {
        Prueba.prepararDatos();
        MapaParadas_General general = Robolectric.buildActivity(MapaParadas_General.class).setup().get();
        // A long press on the general map opens an options list. Item 3 starts MapaDestinos with
        // the pressed point as a "lat;lon" string in the position extra.
        pulsar(mapa(general, R.id.mapView_general), MIO, true);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        Intent abrir = Prueba.esperarSiguiente(general);
        // The two halves of that extra are kept for comparison with the coordinates toast later.
        String[] pos = abrir.getStringExtra("position").split(";");

        MapaDestinos destinos = Robolectric.buildActivity(MapaDestinos.class, abrir).setup().get();
        MapView mapa = mapa(destinos, R.id.mapView_general);
        // The help dialog appears on entry and is dismissed so that the next touch reaches the
        // map.
        assertEquals(destinos.getString(R.string.msg_ayuda_destino), texto(ShadowDialog.getLatestDialog(), R.id.mensaje));
        ShadowDialog.getLatestDialog().dismiss();
        // A short tap at the starting point shows a custom toast. Its latitude and longitude come
        // from the same position extra.
        pulsar(mapa, MIO, false);
        assertEquals("Coordenadas\nLatitud: " + pos[0] + "\nLongitud: " + pos[1],
                texto(ShadowToast.getLatestToast().getView(), R.id.txtMensaje));

        // A long press at COPPELIA offers a new destination. In this dialog the negative button is
        // the one that starts MapaParada_Destino.
        pulsar(mapa, COPPELIA, true);
        AlertDialog nuevo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nuevo destino", texto(nuevo, android.support.v7.appcompat.R.id.alertTitle));
        nuevo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MapaParada_Destino resultado = Robolectric.buildActivity(MapaParada_Destino.class, Prueba.esperarSiguiente(destinos)).setup().get();
        MapView mapa2 = mapa(resultado, R.id.mapView_encontrar);
        // mensaje reads the dialog text and then dismisses the dialog, so the later taps reach the
        // map.
        assertEquals("Tome la(s) ruta(s) P2 para llegar a su destino", mensaje());
        List<LatLong> paradas = new ArrayList<>();
        // Only MarkerParadaDistancia layers are collected, in layer order. The expected list has
        // the stop at the destination first and the stop near the user second.
        for (Layer capa : mapa2.getLayerManager().getLayers()) {
            if (capa instanceof MarkerParadaDistancia) paradas.add(capa.getPosition());
        }
        assertEquals("[" + COPPELIA + ", " + new LatLong(23.1147, -82.3787) + "]", paradas.toString());
        // The map starts centred on the second of those stops, the one near the user.
        assertEquals(paradas.get(1), mapa2.getModel().mapViewPosition.getCenter());
        // ultimaCapa with 1 gives the destination marker and with 0 the user's own marker. Tapping
        // each one shows a different message.
        pulsar(mapa2, ultimaCapa(mapa2, 1), false);
        assertEquals("Rutas que le llevan a su destino: P2", mensaje());
        pulsar(mapa2, ultimaCapa(mapa2, 0), false);
        assertEquals("Tome la(s) ruta(s) P2 para llegar a su destino", mensaje());
        // getParentActivityIntent reads the declared parent, so Up navigation returns to the
        // general map.
        assertEquals(MapaParadas_General.class.getName(), NavUtils.getParentActivityIntent(resultado).getComponent().getClassName());
    }

    @Test
    public void unaPulsacionLargaPosteriorMueveElDestinoYLoGuardaComoDestino() throws Exception {
        MapaDestinos destinos = abrirDestinos();
        MapView mapa = mapa(destinos, R.id.mapView_general);
        // The first long press sets a destination, and its dialog is dismissed without choosing
        // anything.
        pulsar(mapa, COPPELIA, true);
        ShadowDialog.getLatestDialog().dismiss();
        // A second long press at PASEO moves the destination, and the positive button of its
        // dialog asks to save it.
        pulsar(mapa, PASEO, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The "Agregar destino" dialog has to be showing before it is read as the latest dialog.
        Prueba.idle();
        AlertDialog guardar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Agregar destino", texto(guardar, android.support.v7.appcompat.R.id.alertTitle));
        ((TextView) guardar.findViewById(R.id.nombre_contacto)).setText("Paseo");
        guardar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Destino agregado", ShadowToast.getTextOfLatestToast());
        // The saved point comes from the pressed pixel, which is 2 pixels above the target, not
        // from the exact LatLong. That is why it is compared with a tolerance of 0.002 degrees.
        Cursor fila = ExtrasDB.getInstance(destinos).getContactos();
        assertTrue(fila.moveToFirst());
        assertEquals(PASEO.latitude, fila.getDouble(fila.getColumnIndex("latitud")), 0.002);
        assertEquals(PASEO.longitude, fila.getDouble(fila.getColumnIndex("longitud")), 0.002);
        // The test opened this sqlcipher cursor, so the test closes it.
        fila.close();
    }

    @Test
    public void unDestinoGuardadoLlamaSegunAjustesYSinRutaComunLoDice() throws Exception {
        Prueba.prepararDatos();
        // Un poco al norte de la parada Paseo y Zapata, para tocar una marca sin tapar la otra.
        LatLong casa = new LatLong(23.13, -82.3992);
        // The contact is stored before MapaDestinos opens, so that it is already drawn as a
        // marker.
        ExtrasDB.getInstance(Prueba.app()).InsertContacto("Casa", "5551234", casa.latitude, casa.longitude);
        // With setAccionesLlamar(1), the call option starts a chooser that wraps a tel: Intent, as
        // checked below.
        new Preferencias(Prueba.app()).setAccionesLlamar(1);
        MapaDestinos destinos = abrirDestinos();
        MapView mapa = mapa(destinos, R.id.mapView_general);
        // A short tap on the saved point opens its options. Item 2 is the call action.
        pulsar(mapa, casa, false);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        // The chooser is read from the shadow's started-activity queue and never actually
        // launched.
        Intent llamar = shadowOf(destinos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, llamar.getAction());
        assertEquals("tel:5551234", ((Intent) llamar.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Item 0 of the same menu starts MapaParada_Destino for this destination.
        pulsar(mapa, casa, false);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // The controller is kept so that the activity can be paused at the end of the test.
        ActivityController<MapaParada_Destino> controlador = Robolectric.buildActivity(MapaParada_Destino.class, Prueba.esperarSiguiente(destinos)).setup();
        MapView mapa2 = mapa(controlador.get(), R.id.mapView_encontrar);
        // No route joins the two points and no stop is near either of them, so the opening notice
        // and each marker give their own "none" message.
        assertEquals("Ningún ómnibus le lleva a su destino", mensaje());
        pulsar(mapa2, ultimaCapa(mapa2, 1), false);
        assertEquals("No hay parada de ómnibus cerca del destino", mensaje());
        pulsar(mapa2, ultimaCapa(mapa2, 0), false);
        assertEquals("No hay parada de ómnibus cerca de su posición", mensaje());

        // El diálogo de la parada dibuja la ruta elegida en este mapa, no en el de MapaDestinos.
        pulsar(mapa2, PASEO, false);
        // The stop's DialogFragment must be attached before it is read as the first fragment.
        Prueba.idle();
        Dialog parada = ((DialogFragment) controlador.get().getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals("Paseo y Zapata", texto(parada, R.id.nombre_parada));
        // Clicking the first route row draws that route. The condition holds once mapa2 has two
        // Polyline layers.
        Prueba.filas((RecyclerView) parada.findViewById(R.id.rutas_parad)).get(0).performClick();
        Prueba.esperar(() -> contar(mapa2) == 2);
        assertEquals(2, contar(mapa2));
        // The MapaDestinos map underneath must not have received any of those lines.
        assertEquals(0, contar(mapa));
        // After MapaParada_Destino pauses, the static Mapa.mapView must refer to the MapaDestinos
        // view again, not to mapa2.
        controlador.pause();
        assertEquals(mapa, Mapa.mapView);
    }

    /** Al volver a MapaParada_Destino el mapa queda debajo, sin marcas repetidas ni otro aviso. */
    @Test
    public void alVolverNoRepiteMarcasNiAviso() throws Exception {
        Prueba.prepararDatos();
        // The activity is built straight from an Intent carrying identdestino and identmio ids,
        // without going through the destination screen.
        ActivityController<MapaParada_Destino> c = Robolectric.buildActivity(MapaParada_Destino.class,
                new Intent(Prueba.app(), MapaParada_Destino.class).putExtra("identdestino", 3L).putExtra("identmio", 7L)).setup();
        assertEquals("Tome la(s) ruta(s) P2 para llegar a su destino", mensaje());
        Layers capas = ((MapView) c.get().findViewById(R.id.mapView_encontrar)).getLayerManager().getLayers();
        // Five layers after setup, and the same five after the cycle below, show that resuming
        // adds no duplicate marker or line.
        assertEquals(5, capas.size());
        // A full leave-and-return cycle without destroying the activity, as when another screen
        // covers it and is closed.
        c.pause().stop().restart().resume();
        // The tile renderer must still be at index 0, so that overlays keep drawing above the map.
        assertTrue(capas.get(0) instanceof TileRendererLayer);
        assertEquals(5, capas.size());
        // The latest dialog is still the first notice, already dismissed by mensaje, so resuming
        // showed no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static MapaDestinos abrirDestinos() throws Exception {
        Prueba.prepararDatos();
        // Clears the help preference so that tests using this helper can touch the map without
        // first dismissing the help dialog.
        new Preferencias(Prueba.app()).setNotificacionAyuda2(false);
        // The position extra uses the same "lat;lon" format that the general map sends.
        Intent abrir = new Intent(Prueba.app(), MapaDestinos.class).putExtra("position", MIO.latitude + ";" + MIO.longitude);
        return Robolectric.buildActivity(MapaDestinos.class, abrir).setup().get();
    }

    /** El mapa de la pantalla, dibujado una vez como en pantalla (la proyección de los toques lo necesita). */
    private static MapView mapa(Activity pantalla, int id) throws InterruptedException {
        final MapView mapa = (MapView) pantalla.findViewById(id);
        // The bitmap takes the view's laid-out size. Drawing is repeated inside the condition
        // until the frame buffer has a map position, which toPixels in pulsar relies on.
        final Canvas lienzo = new Canvas(Bitmap.createBitmap(mapa.getWidth(), mapa.getHeight(), Bitmap.Config.ARGB_8888));
        Prueba.esperar(() -> {
            mapa.draw(lienzo);
            return mapa.getModel().frameBufferModel.getMapPosition() != null;
        });
        return mapa;
    }

    /** Toque o pulsación larga un poco por encima del punto (dentro del icono de una marca). */
    private static void pulsar(MapView mapa, LatLong punto, boolean larga) {
        // toPixels gives view coordinates for the current map position. Moving up 2 pixels lands
        // inside a marker icon that is drawn above its anchor point.
        Point p = mapa.getMapViewProjection().toPixels(punto);
        // Both events share t as their down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y - 2, 0));
        // For a long press, the looper runs past the long-press timeout while the finger is still
        // down, so the detector's delayed long-press message fires before the up event.
        if (larga) ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // A short tap ends 50 ms after the down event, well under the long-press timeout.
        long u = larga ? SystemClock.uptimeMillis() : t + 50;
        mapa.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, (float) p.x, (float) p.y - 2, 0));
        // Idling past the double-tap timeout lets a single tap be confirmed. A detector that waits
        // for a possible second tap delivers the single tap only after that timeout.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    /** Posición de la capa n desde arriba: en MapaParada_Destino 0 es la propia y 1 el destino. */
    private static LatLong ultimaCapa(MapView mapa, int n) {
        // Counts from the end of the layer list, so n = 0 is the last layer added and the one
        // drawn on top.
        return mapa.getLayerManager().getLayers().get(mapa.getLayerManager().getLayers().size() - 1 - n).getPosition();
    }

    private static int contar(MapView mapa) {
        // Counts Polyline layers, which is how the tests tell which map a route was drawn on.
        int n = 0;
        for (Layer capa : mapa.getLayerManager().getLayers()) if (capa instanceof Polyline) n++;
        return n;
    }

    private static String mensaje() {
        // The latest dialog is read and then dismissed, so it does not cover the map for the next
        // gesture.
        Dialog d = ShadowDialog.getLatestDialog();
        String texto = texto(d, android.R.id.message);
        d.dismiss();
        return texto;
    }

    private static String texto(Object en, int id) {
        // Accepts either a Dialog or a View, since each declares its own findViewById. trim drops
        // surrounding whitespace before the text is compared.
        TextView v = (TextView) (en instanceof Dialog ? ((Dialog) en).findViewById(id) : ((View) en).findViewById(id));
        return v.getText().toString().trim();
    }
}
