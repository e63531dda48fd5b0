/*
 * Map marker for a bus stop that, when tapped, measures the straight-line distance from the user's
 * position to the stop and opens DialogoParada with the stop's name, address and routes. onTap
 * hit-tests the tap and gets kilometers from distanciaCoord. It rounds them to four decimals with
 * Redondear and stores the value in meters in the static resulfinal before the dialog is shown.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers;

import android.support.v7.app.AppCompatActivity;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoParada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaSinTipo;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Dibuja el icono de las paradas que le pasemos.
 */
public class MarkerParadaDistancia extends Marker {

    private AppCompatActivity activity;
    private LatLong gpsparada;
    private LatLong gpsmio;
    private ParadaSinTipo parada;
    /**
     * Shared by every instance and overwritten on each hit, so it holds the meters for the most
     * recently tapped stop; it is 0.0 until a stop is tapped.
     */
    public static double resulfinal;

    public MarkerParadaDistancia(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity activity, ParadaSinTipo parada, LatLong gpsmio) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.activity = activity;
        this.parada = parada;
        this.gpsmio = gpsmio;
        this.gpsparada =latLong;
    }


    @Override
    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {

        boolean result = false; // este boolean signica si la parada fue tocada.

        // Null positions leave nothing to hit-test, so false is returned and the tap is left to
        // other layers.
        if (viewPosition != null && tapPoint != null) {
            if ( contains(viewPosition, tapPoint) ) {
                result = true;
                double distanc = MarkerParadaDistancia.distanciaCoord(this.gpsmio.latitude,this.gpsmio.longitude,this.gpsparada.latitude,this.gpsparada.longitude);
                // For example, 1.23456 km rounds to 1.2346 and becomes about 1234.6 meters, so
                // rounding in kilometers keeps a tenth of a meter.
                double resul = Redondear(distanc,4);
                resulfinal = resul*1000;
                new DialogoParada(this.parada.getNombre(),this.parada.getDireccion(),this.parada.getRutas(),2,this.activity).show(this.activity.getSupportFragmentManager(),"");
            }
        }

        return result;
    }


    public double Redondear(double valor,int numero_de_decimales){

        int multiplicador=(int) Math.pow(10, numero_de_decimales);
        double resultado;

        resultado=valor*multiplicador;

        resultado=Math.rint(resultado);

        resultado=(resultado/multiplicador);

        return resultado;

    }

    /**
     * Haversine great-circle distance in kilometers on a sphere of radius 6371 km, with inputs in
     * degrees. The atan2 form stays accurate for the short distances between nearby points.
     */
    public static double distanciaCoord(double lat1, double lng1, double lat2, double lng2) {
        final double RADIO_DE_LA_TIERRA = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double va2 = 2 * Math.atan2(Math.sqrt(va1), Math.sqrt(1-va1));
        return RADIO_DE_LA_TIERRA * va2;
    }


}
