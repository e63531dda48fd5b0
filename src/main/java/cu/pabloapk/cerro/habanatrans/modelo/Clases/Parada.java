package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Parada de un recorrido, con su posición en él (desde 1) y el sentido (1 ida, 2 regreso).
 */
public class Parada extends ParadaRecorrido {

    private int posicion;
    private int tipo_recorrido;

    public Parada(String nombre, String direccion, double latitud, double longitud,
                  int posicion, int tipo_recorrido) {
        super(nombre, direccion, latitud, longitud);
        this.posicion = posicion;
        this.tipo_recorrido = tipo_recorrido;
    }

    public int getPosicion() {
        return posicion;
    }

    public int getTipo_recorrido() {
        return tipo_recorrido;
    }
}
