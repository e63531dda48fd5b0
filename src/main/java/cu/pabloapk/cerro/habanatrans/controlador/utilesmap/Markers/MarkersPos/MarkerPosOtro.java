/*
 * Map marker for a picked point. When its bitmap is tapped or long-pressed, it offers two searches
 * from its own position: nearby stops or the terminals map. Both handlers build the same
 * single-choice dialog. Choosing an item starts MarkerMioOtro.BusquedaParadaAsyncTask or
 * MarkerMioOtro.BusquedaTerminalAsyncTask with the stored position, then closes the dialog. A
 * press on the marker is consumed, and any other press goes to the base Marker.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersMio.MarkerMioOtro;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerPosOtro extends Marker {
    /**
     * Marker position captured at construction. The searches use this value, which nothing here
     * updates afterwards.
     */
    private LatLong posmia;
    private AppCompatActivity activity;

    public MarkerPosOtro(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity activity) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);

        this.activity = activity;

        posmia = latLong;
    }


    @Override
    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY)) {
            // Item order matters: index 0 is the stop search and index 1 the terminals map,
            // matching the switch cases below.
            final String[] text = new String[2];
            text[0] = activity.getResources().getString(R.string.buscar_parada);
            text[1] = activity.getResources().getString(R.string.mapa_terminales);
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(activity.getResources().getString(R.string.Selecciona));
            // Initial index -1 leaves no item checked, so the first touch on either item fires the
            // listener.
            b.setSingleChoiceItems(text, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The dialog is dismissed only after the search task has been started.
                            new MarkerMioOtro.BusquedaParadaAsyncTask(activity, posmia).execute();
                            dialog.dismiss();
                            break;
                        case 1:
                            new MarkerMioOtro.BusquedaTerminalAsyncTask(activity, posmia).execute();
                            dialog.dismiss();
                            break;
                    }
                }

            });
            // The dialog can also be closed with back or a touch outside, besides the close
            // button.
            b.setCancelable(true);
            b.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = b.create();
            alertDialog.show();

        }
        // A press on the marker is consumed, so the layers below it do not handle it too.
        return this.contains(layerXY, tapXY) || super.onLongPress(tapLatLong, layerXY, tapXY);
    }

    /**
     * Builds the same dialog as onLongPress, so a change to one must be copied to the other to
     * keep tap and long press alike.
     */
    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY)) {

            final String[] text = new String[2];
            text[0] = activity.getResources().getString(R.string.buscar_parada);
            text[1] = activity.getResources().getString(R.string.mapa_terminales);
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(activity.getResources().getString(R.string.Selecciona));
            // As in onLongPress, index 0 starts the stop search and index 1 the terminal search,
            // both from posmia.
            b.setSingleChoiceItems(text, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            new MarkerMioOtro.BusquedaParadaAsyncTask(activity, posmia).execute();
                            dialog.dismiss();
                            break;
                        case 1:
                            new MarkerMioOtro.BusquedaTerminalAsyncTask(activity, posmia).execute();
                            dialog.dismiss();
                            break;
                    }
                }

            });
            // Cancelable as in onLongPress, so back or an outside touch closes the list without
            // starting a search.
            b.setCancelable(true);
            b.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = b.create();
            alertDialog.show();

        }
        // A tap on the marker is consumed, so the layers below it do not handle it too.
        return this.contains(layerXY, tapXY) || super.onTap(tapLatLong, layerXY, tapXY);

    }


}
