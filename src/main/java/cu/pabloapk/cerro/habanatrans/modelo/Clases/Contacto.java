/*
 * Holds one saved contact with its name, phone and coordinates. The full constructor delegates to
 * the one without an id and then sets the id.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Un contacto guardado en el mapa (tabla contactos de ExtrasDB).
 */
public class Contacto {

    private int id;
    private String nombre;
    private String telefono;
    private double latitud;
    private double longitud;

    public Contacto(int id, String nombre, String telefono, double latitud, double longitud) {
        // Delegating keeps the assignments in one place, and the id is set afterwards.
        this(nombre, telefono, latitud, longitud);
        this.id = id;
    }

    /**
     * Sin id: getId devuelve 0.
     */
    public Contacto(String nombre, String telefono, double latitud, double longitud) {
        this.nombre = nombre;
        this.telefono = telefono;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }
}
