package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Parada sin posición ni sentido, como la que devuelve getParadaFinal.
 */
public class ParadaSinTipo extends ParadaRecorrido {

    public ParadaSinTipo(String nombre, String direccion, double latitud, double longitud) {
        super(nombre, direccion, latitud, longitud);
    }
}
