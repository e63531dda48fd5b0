package cu.pabloapk.cerro.habanatrans.modelo.Clases;

import java.util.ArrayList;

/**
 * Una parada con las rutas que pasan por ella (los trasbordos). La lista empieza vacía y
 * HabanaTransDB la llena con setRutas.
 */
public class ParadaRecorrido {

    private String nombre;
    private String direccion;
    private double latitud;
    private double longitud;
    private ArrayList<Recorrido> rutas = new ArrayList<>();

    public ParadaRecorrido(String nombre, String direccion, double latitud, double longitud) {
        this.nombre = nombre;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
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

    public ArrayList<Recorrido> getRutas() {
        return rutas;
    }

    public void setRutas(ArrayList<Recorrido> rutas) {
        this.rutas = rutas;
    }
}
