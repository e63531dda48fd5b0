/*
 * Map marker for a bus terminal that opens DialogoTerminal for its terminal id when tapped. onTap
 * reports a hit only when both positions are non-null and the tap falls inside the marker's
 * bitmap. Returning true then keeps the tap from reaching lower layers.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers;

import android.support.v7.app.AppCompatActivity;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoTerminal;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Dibuja el icono en las terminales.
 */
public class MarkerTerminal extends Marker {

    private AppCompatActivity activity;
    private long id_terminal;

    /**
     * id_terminal is the terminal id that DialogoTerminal receives when the marker is tapped.
     */
    public MarkerTerminal(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity activity, long id_terminal) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.activity = activity;
        this.id_terminal = id_terminal;

    }

    @Override
    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {

        boolean result = false; // este boolean signica si la parada fue tocada.

        // With a null position no dialog is shown, and returning false lets the map pass the tap
        // on.
        if (viewPosition != null && tapPoint != null) {
            if ( contains(viewPosition, tapPoint) ) {
                result = true;
                new DialogoTerminal(this.activity,this.id_terminal,1).show(this.activity.getSupportFragmentManager(),"");
            }
        }

        return result;
    }


    /**
     * Same scale, rint and unscale rounding as the other markers use. For example, 2.71828 with 2
     * decimals becomes 271.828, then 272, then 2.72.
     */
    public double Redondear(double valor,int numero_de_decimales){

        int multiplicador=(int) Math.pow(10, numero_de_decimales);
        double resultado;

        resultado=valor*multiplicador;

        resultado=Math.rint(resultado);

        resultado=(resultado/multiplicador);

        return resultado;

    }


}
