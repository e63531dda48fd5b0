/*
 * Immutable holder for a single name string, set once at construction.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

public class ContactoSiM {
    private String nombre;

    public ContactoSiM(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }
}
