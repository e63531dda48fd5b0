package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Una fila de la tabla recorridos, en el orden de columnas de searchRutasCursorGeneral:
 * _id, ruta, origen, destino, calles_ida, calles_regreso, id_terminal, operador, tarifa, estado.
 */
public class Recorrido {

    private int id;
    private String nombre;
    private String origen;
    private String destino;
    private String descripcion;
    private String regreso;
    private int terminal;
    private int operador;
    private double tarifa;
    private int estado;

    public Recorrido(int id, String nombre, String origen, String destino, String descripcion,
                     String regreso, int terminal, int operador, double tarifa, int estado) {
        this.id = id;
        this.nombre = nombre;
        this.origen = origen;
        this.destino = destino;
        this.descripcion = descripcion;
        this.regreso = regreso;
        this.terminal = terminal;
        this.operador = operador;
        this.tarifa = tarifa;
        this.estado = estado;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getOrigen() {
        return origen;
    }

    public String getDestino() {
        return destino;
    }

    /**
     * Calles del recorrido de ida.
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Calles del recorrido de regreso.
     */
    public String getRegreso() {
        return regreso;
    }

    public int getTerminal() {
        return terminal;
    }

    public int getOperador() {
        return operador;
    }

    public double getTarifa() {
        return tarifa;
    }

    /**
     * 1 nueva, 2 actualizada; cualquier otro valor, sin cambios.
     */
    public int getEstado() {
        return estado;
    }

    /**
     * True para una ruta nueva o actualizada, la que la lista de favoritos resalta.
     */
    public boolean isActive() {
        return estado == 1 || estado == 2;
    }
}
