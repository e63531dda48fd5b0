package cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity;

import android.os.Bundle;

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
}
