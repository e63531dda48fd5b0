/*
 * Map marker for a stop. When its bitmap is tapped or long-pressed, it shows the dialog built by
 * MarkerMioParada.builder for its own position, passing the position and its latitude and
 * longitude.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos;

import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersMio.MarkerMioParada;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerPosParadas extends Marker {

    private LatLong posmia;

    public MarkerPosParadas(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        posmia = latLong;

    }


    @Override
    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY)) {
            MarkerMioParada.builder(posmia, posmia.latitude, posmia.longitude).create().show();
        }
        // The result comes from the base Marker, so showing the dialog does not by itself consume
        // the press.
        return super.onLongPress(tapLatLong, layerXY, tapXY);
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY)) {
            MarkerMioParada.builder(posmia, posmia.latitude, posmia.longitude).create().show();
        }
        return super.onTap(tapLatLong, layerXY, tapXY);

    }


}
