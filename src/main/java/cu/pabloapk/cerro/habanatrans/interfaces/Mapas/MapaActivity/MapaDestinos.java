package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAyuda;

/**
 * MapaDestinos es el mapa de "a dónde voy": parte de la posición recibida en el extra "position"
 * ("lat;lon"), muestra los destinos guardados y permite fijar uno nuevo con una pulsación larga.
 * <p/>
 * Muestra el dialogo de Ayuda(2) según las preferencias.
 */
public class MapaDestinos extends Mapa {

    /**
     * Inicializa el mapa con la posición propia y los destinos.
     *
     * @param savedInstanceState Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContenido();
        setupToolbar(getResources().getString(R.string.a_donde_voy));
        createMapDestinos(mapView.getLayerManager().getLayers());
        if (preferencias.getNotificacionAyuda2()) {
            DialogoAyuda ayuda = new DialogoAyuda(2);
            ayuda.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Cierra la actividad desde el action bar.
     *
     * @param item MenuItem.
     * @return True si el id es valido; si no, llama a la superclase.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Los siguientes métodos no manejan los gestos.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
