package cu.pabloapk.cerro.habanatrans.modelo.Clases;

/**
 * Una tarjeta de RutasInformacion: id del operador, título y texto sobre él.
 */
public class CInformacion {

    private int id;
    private String titulo;
    private String sobre;

    public CInformacion(int id, String titulo, String sobre) {
        this.id = id;
        this.titulo = titulo;
        this.sobre = sobre;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSobre() {
        return sobre;
    }
}
