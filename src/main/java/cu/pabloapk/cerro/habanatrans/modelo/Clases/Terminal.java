/*
 * Value object for one terminal, filled once through the constructor. Its getters expose the id,
 * name, address, phones and coordinates.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Un terminal: id, nombre, dirección, teléfonos, latitud, longitud y rutas, en ese orden.
 */
public class Terminal {

    private int id;
    private String nombre;
    private String direccion;
    private String telefono;
    /**
     * The coordinates are float, with about seven significant digits, while Destino keeps them as
     * double.
     */
    private float latitud;
    private float longitud;
    private String rutas;

    public Terminal(int id, String nombre, String direccion, String telefono, float latitud,
                    float longitud, String rutas) {
        this.id = id;
        this.nombre = nombre;
        this.direccion = direccion;
        this.telefono = telefono;
        this.latitud = latitud;
        this.longitud = longitud;
        this.rutas = rutas;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    /**
     * Uno o más números separados por ';'.
     */
    public String getTelefono() {
        // Returned exactly as stored. For example, a value "a;b" holds two numbers, and splitting
        // it on ';' gives each one.
        return telefono;
    }

    public float getLatitud() {
        return latitud;
    }

    public float getLongitud() {
        return longitud;
    }
}
