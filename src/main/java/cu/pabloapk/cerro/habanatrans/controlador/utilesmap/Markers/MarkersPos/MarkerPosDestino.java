/*
 * Map marker for a chosen destination. On a long press, the user can either save the pressed point
 * as a destination or search for a way to reach it from a starting position given at construction.
 * onLongPress rounds the pressed coordinates to 4 decimals and shows a two-button dialog. One
 * button opens DialogoAgregarContacto; the other starts Mapa.BusquedaPosicionDestinoAsyncTask with
 * both the destination and the stored starting position.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAgregarContacto;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.Mapa;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerPosDestino extends Marker {
    private AppCompatActivity activity;
    private LatLong gpsdestino;
    private LatLong gpsmio;
    private MapView mapView;

    public MarkerPosDestino(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity mapViewActivity, LatLong gpsmio, MapView mapView) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        activity = mapViewActivity;
        gpsdestino = latLong;
        this.gpsmio = gpsmio;
        this.mapView = mapView;
    }

    /**
     * Same rounding as the other markers: the value times 10^decimales, then Math.rint, then
     * divided back, so -82.3666666 becomes rint(-823666.666) / 10000 = -82.3667.
     */
    public double Redondear(double numero, int decimales) {
        int potencia = (int) Math.pow(10, decimales);
        return Math.rint(potencia * numero) / potencia;
    }

    /**
     * No contains check is made, so every long press delivered to this marker opens the dialog,
     * whether or not it lands on the bitmap.
     */
    @Override
    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // Coordinates are taken from the pressed point, where Mapa then moves this marker, and
        // rounded to 4 decimals. They are final so both listeners can capture them.
        final double lat = tapLatLong.latitude;
        final double longitud = tapLatLong.longitude;
        final double redondeolatitud = Redondear(lat, 4);
        final double redondeolongitud = Redondear(longitud, 4);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.nuevo_destino);
        builder.setPositiveButton(activity.getResources().getString(R.string.agregar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Code 2 is passed where MarkerPosContacto passes 1, with the same rounded
                // coordinates, map view and activity.
                DialogoAgregarContacto dialogoContacto = new DialogoAgregarContacto(2, redondeolatitud, redondeolongitud, mapView, activity);
                dialogoContacto.show(activity.getSupportFragmentManager(), "");

            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.COMO_LLEGAR), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // gpsmio is the position given to the constructor and is passed unrounded, after
                // the rounded destination coordinates.
                new Mapa.BusquedaPosicionDestinoAsyncTask(activity, redondeolatitud, redondeolongitud, gpsmio.latitude, gpsmio.longitude).execute();
                dialogInterface.cancel();

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


        // The result comes from the base Marker, whether or not the dialog was shown.
        return super.onLongPress(tapLatLong, layerXY, tapXY);
    }
}
