/*
 * Map marker for a stop on a route. When its bitmap is tapped, it shows a dialog with the stop's
 * name, address, the routes through it and its distance from a position given at construction. The
 * constructor stores the marker's own position as the stop position. onTap filters taps by the
 * bitmap area, then mostrarDialogoParada computes the distance, rounds it with Redondear and
 * builds the dialog on the stored activity.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaRecorrido;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerParadaRecorridoDistancia extends Marker {
    private Activity activity;
    private ParadaRecorrido parada;
    private LatLong gpsmio, gpsparada;

    public MarkerParadaRecorridoDistancia(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, Activity activity, ParadaRecorrido parada, LatLong gpsmio) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.activity = activity;
        this.parada = parada;
        this.gpsmio = gpsmio;
        this.gpsparada = latLong;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {


        // Returning false for taps outside the bitmap, or when either screen point is missing,
        // leaves the event to other layers. The null check must run before contains, which uses
        // both points.
        if (layerXY == null || tapXY == null || !this.contains(layerXY, tapXY)) {
            return false;
        }
        mostrarDialogoParada(gpsparada);
        return true;
    }

    @TargetApi(21)
    private void mostrarDialogoParada(final LatLong destination) {

        // gpsmio is the position passed to the constructor, not a fresh fix taken at tap time. The
        // spherical distance is in metres, so it is divided by 1000 to show km.
        final double dis = gpsmio.sphericalDistance(destination) / 1000;
        // With 4 decimals, a distance of 1.23456 km becomes rint(12345.6) / 10000 = 1.2346.
        double redondeo1 = Redondear(dis, 4);

        // Each route name is added with a leading space. A stop with no routes leaves this empty,
        // so the transfers line shows only its label.
        String rutas = "";
        for (Recorrido recorrido : parada.getRutas()) {
            rutas += " " + recorrido.getNombre();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(activity.getResources().getDrawable(R.drawable.ic_bus_rojo));
        builder.setTitle(activity.getResources().getString(R.string.PARADA) + parada.getNombre());
        builder.setMessage(activity.getResources().getString(R.string.DIRECCION) + parada.getDireccion() + "\n\n" + activity.getResources().getString(R.string.TRASBORDOS) + rutas+"\n\n"+
                activity.getResources().getString(R.string.distancia_a_parada)+redondeo1+"km");
        builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Scales by 10^decimales, rounds to the nearest whole number with Math.rint and scales back.
     * Ties go to the even neighbour, as in rint(2.5) = 2.
     */
    public double Redondear(double numero, int decimales) {
        int potencia = (int) Math.pow(10, decimales);
        return Math.rint(potencia * numero) / potencia;
    }
}
