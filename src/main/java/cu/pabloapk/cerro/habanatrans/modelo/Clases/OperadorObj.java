package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Un operador de la pantalla principal: id (1 a 6), nombre y precio ya formateado.
 */
public class OperadorObj {

    private int id;
    private String nombre;
    private String precio;

    public OperadorObj(int id, String nombre, String precio) {
        this.id = id;
        this.nombre = nombre;
        this.precio = precio;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio() {
        return precio;
    }
}
