/*
 * Map marker that, on a long press over its bitmap, offers to save its own position as a new
 * contact. The constructor keeps the activity, the map view and the marker's position. onLongPress
 * rounds that position to 4 decimals with Redondear. If the user picks the add button, it hands
 * the rounded position to DialogoAgregarContacto with the map view and activity.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAgregarContacto;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerPosContacto extends Marker {
    private AppCompatActivity activity;
    private LatLong gpsdestino;
    private MapView mapView;

    public MarkerPosContacto(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity mapViewActivity, MapView mapView) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        activity = mapViewActivity;
        gpsdestino = latLong;
        this.mapView = mapView;
    }

    /**
     * Multiplies by 10^decimales, rounds with Math.rint and divides back, so 23.13456789 with 4
     * decimals gives rint(231345.6789) / 10000 = 23.1346.
     */
    public double Redondear(double numero, int decimales) {
        int potencia = (int) Math.pow(10, decimales);
        return Math.rint(potencia * numero) / potencia;
    }

    @Override
    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // Presses outside the bitmap go straight to the base class without showing anything.
        if (!this.contains(layerXY, tapXY)) {
            return super.onLongPress(tapLatLong, layerXY, tapXY);
        }
        // The stored marker position is used, not the pressed point, so the saved contact is where
        // the marker was placed, rounded.
        final double lat = gpsdestino.latitude;
        final double longitud = gpsdestino.longitude;
        final double redondeolatitud = Redondear(lat, 4);
        final double redondeolongitud = Redondear(longitud, 4);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.nuevo_contacto);
        builder.setPositiveButton(activity.getResources().getString(R.string.agregar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The first argument is 1 here, while MarkerPosDestino passes 2 to the same
                // dialog.
                DialogoAgregarContacto dialogoContacto = new DialogoAgregarContacto(1, redondeolatitud, redondeolongitud, mapView, activity);
                dialogoContacto.show(activity.getSupportFragmentManager(), "");
            }
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


        // The return value comes from the base Marker in both cases, not from whether the dialog
        // was shown.
        return super.onLongPress(tapLatLong, layerXY, tapXY);
    }
}
