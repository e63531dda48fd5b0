/*
 * Geographic point whose nearest neighbour in a list is found by great-circle distance. x is read
 * as latitude and y as longitude, both in degrees; calcularMasCercano walks the list and compares
 * each candidate with distanciaCoord, which returns kilometres.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

import java.util.ArrayList;

public class Punto {

    private double x;
    private double y;

    public Punto(double coordX, double coordY){
        this.x = coordX;
        this.y = coordY;
    }

    /**
     * Haversine formula: va1 is the squared half-chord, va2 the central angle in radians, scaled
     * by the Earth's mean radius in km; e.g. two points one degree of latitude apart give about
     * 111.2 km.
     */
    private double distanciaCoord(Punto otro) {
        double radioTierra = 6371;
        double dLat = Math.toRadians(x - otro.getX());
        double dLng = Math.toRadians(y - otro.getY());
        double va1 = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLng / 2),2)
                * Math.cos(Math.toRadians(x))
                * Math.cos(Math.toRadians(otro.getX()));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));
        return (radioTierra * va2);
    }

    private static double distanciaCoordConRadio(Punto punto, float radio){

        double dLat = Math.toRadians(punto.getX() - punto.getY());
        double dLng = Math.toRadians(punto.getY() - punto.getY());
        double va1 = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLng / 2),2)
                * Math.cos(Math.toRadians(punto.getX()))
                * Math.cos(Math.toRadians(punto.getX()));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));
        return (radio * va2);
    }

    public Punto calcularMasCercano(ArrayList<Punto> otrosPuntos){

        // Returns null for a null or empty list; on equal distances the earlier point is kept,
        // because only a strictly smaller distance replaces it.
        Punto puntoMasCercano = null;
        double distancia = 0;

        if (otrosPuntos != null){
            if (otrosPuntos.size() > 0){
                distancia = distanciaCoord(otrosPuntos.get(0));
                puntoMasCercano = otrosPuntos.get(0);
            }
        }

        for (int i = 1; otrosPuntos != null && i < otrosPuntos.size(); i++) {
            double distanciaActual = distanciaCoord(otrosPuntos.get(i));

            if (distanciaActual < distancia){
                distancia = distanciaActual;
                puntoMasCercano = otrosPuntos.get(i);
            }
        }

        return puntoMasCercano;
    }


    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x +", " + y +")";
    }
}
