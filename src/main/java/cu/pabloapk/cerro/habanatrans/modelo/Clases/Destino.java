/*
 * Value object for one destination. Every field is set once in the constructor and is only read
 * after that.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Un destino de los boteros: id, nombre, dirección, latitud, longitud y descripción, en ese orden.
 */
public class Destino {

    private int id;
    private String nombre;
    private String direccion;
    private double latitud;
    private double longitud;
    private String descripcion;

    /**
     * Callers must pass the arguments in the documented order. latitud and longitud are both
     * double, so the compiler would not catch them being swapped.
     */
    public Destino(int id, String nombre, String direccion, double latitud, double longitud,
                   String descripcion) {
        this.id = id;
        this.nombre = nombre;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
