/*
 * Map marker for a stop on a route that, when tapped, shows an AlertDialog with the stop's name
 * and address and the names of every route passing through it. onTap hit-tests the tap and hands
 * off to mostrarDialogoParada. That method builds the message from the ParadaRecorrido data and
 * string resources, and uses the Drawable given to the constructor as the dialog icon.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaRecorrido;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Muestra las paradas que pertenezcan al recorrido especificado.
 */
public class MarkerParadaRecorridoNormal extends Marker {
    Activity activity;
    LatLong gpsparada;
    ParadaRecorrido parada;
    /**
     * Icon shown in the dialog header; it is kept separate from the map bitmap passed to the
     * superclass.
     */
    Drawable icono;

    public MarkerParadaRecorridoNormal(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, Activity activity, ParadaRecorrido parada, Drawable icono) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.activity = activity;
        this.parada = parada;
        this.gpsparada = latLong;
        this.icono =icono;
    }


    public double Redondear(double valor,int numero_de_decimales){

        int multiplicador=(int) Math.pow(10, numero_de_decimales);
        double resultado;

        resultado=valor*multiplicador;

        resultado=Math.rint(resultado);

        resultado=(resultado/multiplicador);

        return resultado;

    }


    @Override
    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {

        boolean result = false; // este boolean signica si la parada fue tocada.

        // Null positions mean there is nothing to hit-test, so the tap is reported as unhandled
        // and can reach other layers.
        if (viewPosition != null && tapPoint != null) {
            if ( contains(viewPosition, tapPoint) ) {
                result = true;
                mostrarDialogoParada(true,gpsparada);

            }
        }

        return result;
    }

    @TargetApi(23)
    protected void mostrarDialogoParada(boolean useBitmapCache, LatLong pos) {
        String nombretodasrutas ="";
        // Each route name gets a leading space, so routes P1 and P2 produce " P1 P2" after the
        // TRASBORDOS label. With no routes the label is followed by nothing.
        for(Recorrido r: this.parada.getRutas()){
            nombretodasrutas =  nombretodasrutas + " " + r.getNombre();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setIcon(this.icono);
        // Resource labels and values are joined without a separator, so any spacing has to be part
        // of the string resource.
        builder.setTitle(this.activity.getResources().getString(R.string.PARADA) + this.parada.getNombre());
        builder.setMessage(this.activity.getResources().getString(R.string.DIRECCION) + this.parada.getDireccion() + "\n" + "\n" + this.activity.getResources().getString(R.string.TRASBORDOS) + nombretodasrutas );
        // The dialog offers only this close button and no other action.
        builder.setNegativeButton(this.activity.getResources().getString(R.string.Cerrar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
