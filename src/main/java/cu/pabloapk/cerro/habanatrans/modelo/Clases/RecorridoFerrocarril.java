/*
 * Value object for one train route. Its fields are set once by the constructor, and origin,
 * destination and description are read through getters.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Un recorrido de tren: _id, ruta, origen, destino y descripción, en ese orden.
 */
public class RecorridoFerrocarril {

    private int id;
    private String nombre;
    private String origen;
    private String destino;
    private String descripcion;

    /**
     * There are four String parameters in a row, so the compiler can't catch a swapped origen and
     * destino.
     */
    public RecorridoFerrocarril(int id, String nombre, String origen, String destino, String descripcion) {
        this.id = id;
        this.nombre = nombre;
        this.origen = origen;
        this.destino = destino;
        this.descripcion = descripcion;
    }

    public String getOrigen() {
        return origen;
    }

    public String getDestino() {
        return destino;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
