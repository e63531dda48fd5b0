/*
 * Puts a long-press menu on a mapsforge map. Each long press rounds the pressed point to four
 * decimals, drops a placeholder marker there and opens a four-option dialog. The options can start
 * a background search for the nearest stop or the nearest terminal, open a contact dialog with the
 * coordinates, or launch MapaDestinos with the position. The constructor stores the activity and
 * map view in static fields, so the static builder and the static nested tasks use whatever the
 * most recently built instance stored. Each search task reads every coordinate row from the
 * database and picks the closest with Punto.calcularMasCercano. It then recovers that row's id by
 * exact coordinates, adds a marker and centres the map on it.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersMio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerParadaDistancia;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerTerminal;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos.MarkerPosParadas;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoAgregarContacto;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.MapaDestinos;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaSinTipo;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Punto;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerMioParada extends Marker{
    /**
     * Static, so each constructor call replaces it for all instances, and builder and both nested
     * tasks read it directly.
     */
    private static AppCompatActivity activity;
    public static MapView mapView;
    /**
     * Static marker for the search origin, set by options 0 and 1 of the dialog and removed from
     * the layers by the next long press.
     */
    private static Marker markerpos;
    /**
     * Placeholder at the last long-pressed point; it stays null until the first long press reaches
     * this instance.
     */
    private Marker markerpos_globo;


    /**
     * The offsets place the bitmap relative to latLong as in Marker; the constructor also
     * overwrites the static activity and mapView.
     */
    public MarkerMioParada(LatLong latLong,Bitmap bitmap_pos,int horizontalOffset, int verticalOffset,AppCompatActivity activity,MapView mp) {
        super(latLong, bitmap_pos, horizontalOffset, verticalOffset);
        this.activity = activity;
        this.mapView = mp;

    }

    /**
     * Both branches return true, so every long press this layer receives is consumed, and each one
     * also opens a new menu dialog.
     */
    @Override
    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
        Drawable drawable1 = activity.getResources().getDrawable(R.drawable.invisible);
        Bitmap bitmapos = AndroidGraphicFactory.convertToBitmap(drawable1);
        double latitud = tapLatLong.latitude;
        double longitud = tapLatLong.longitude;
        // Rounding goes through Redondear, so for example 23.13456 becomes 23.1346; the marker,
        // the dialog and its options all use the rounded values.
        double latitudfinal=Redondear(latitud, 4);
        double longitudfinal=Redondear(longitud, 4);
        LatLong gps=new LatLong(latitudfinal, longitudfinal);

        // Mapsforge bitmaps are reference counted, so the count is raised before the new marker
        // takes the bitmap.
        bitmapos.incrementRefCount();
        // On the first long press there is no earlier placeholder to remove, so the new one is
        // just added.
        if(markerpos_globo==null) {
            markerpos_globo = new MarkerPosParadas(gps, bitmapos, 0, -bitmapos.getHeight() / 2);
            mapView.getLayerManager().getLayers().add(markerpos_globo);
            builder(gps,latitudfinal,longitudfinal).create().show();
            return true;
        }else if(markerpos_globo!=null) {
            mapView.getLayerManager().getLayers().remove(markerpos_globo);
            if (markerpos != null) {
                mapView.getLayerManager().getLayers().remove(markerpos);
            }

            markerpos_globo = new MarkerPosParadas(gps, bitmapos, 0, -bitmapos.getHeight() / 2);
            mapView.getLayerManager().getLayers().add(markerpos_globo);
            builder(gps,latitudfinal,longitudfinal).create().show();
            return true;
        }
        return super.onLongPress(tapLatLong,layerXY,tapXY);
    }

    /**
     * Static, so it relies on the static activity and mapView. The option index follows the order
     * of opciones: 0 is nearest stop, 1 nearest terminal, 2 add contact, 3 destinations. The
     * separate latitude and longitude are used only by the contact option.
     */
    public static AlertDialog.Builder builder(LatLong gpsmio,double latitud, double longitud) {
        final String[] opciones = {activity.getResources().getString(R.string.buscar_parada), activity.getResources().getString(R.string.mapa_terminales), activity.getResources().getString(R.string.agregar_contacto), activity.getResources().getString(R.string.a_donde_voy)};
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setTitle(activity.getResources().getString(R.string.Selecciona));
        // With -1 no item is preselected, and tapping an item acts at once because there is no
        // confirm button.
        builderSingle.setSingleChoiceItems(opciones, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Drawable drawablepos;
                switch (which) {
                    case 0:
                        // execute returns at once, so the origin marker below is added on the UI
                        // thread while the search runs in the background.
                        new BusquedaParadaAsyncTask(activity,gpsmio).execute();
                        Layers layers = mapView.getLayerManager().getLayers();
                        drawablepos = activity.getResources().getDrawable(R.drawable.marker_mi_pos);
                        Bitmap bitmapos = AndroidGraphicFactory.convertToBitmap(drawablepos);
                        // Replaces the static reference, which lets the next long press remove
                        // this origin marker.
                        markerpos=new Marker(gpsmio, bitmapos, 0, -bitmapos.getHeight() / 2);
                        layers.add(markerpos);
                        dialog.dismiss();
                        break;
                    case 1:
                        new BusquedaTerminalAsyncTask(activity,gpsmio).execute();
                        Layers layersb = mapView.getLayerManager().getLayers();
                        drawablepos = activity.getResources().getDrawable(R.drawable.marker_mi_pos);
                        Bitmap bitmapos1 = AndroidGraphicFactory.convertToBitmap(drawablepos);
                        // Same origin marker as option 0, so a terminal search also leaves
                        // markerpos in place for the next long press to remove.
                        markerpos=new Marker(gpsmio, bitmapos1, 0, -bitmapos1.getHeight() / 2);
                        layersb.add(markerpos);
                        dialog.dismiss();
                        break;
                    case 2:
                        // Hands over the rounded latitude and longitude from onLongPress together
                        // with the map view and activity.
                        DialogoAgregarContacto dialogoContacto = new DialogoAgregarContacto(1,latitud,longitud,mapView,activity);
                        dialogoContacto.show(activity.getSupportFragmentManager(), "");
                        dialog.dismiss();
                        break;
                    case 3:
                        Intent adonde = new Intent(activity,MapaDestinos.class);
                        // The position is sent as one string of the form latitude;longitude, for
                        // example "23.1346;-82.3591".
                        adonde.putExtra("position",gpsmio.latitude+";"+gpsmio.longitude);
                        activity.startActivity(adonde);
                        dialog.dismiss();
                        break;
                }
            }
        });
        // The dialog closes on back or an outside touch, and the Cerrar button cancels it the same
        // way.
        builderSingle.setCancelable(true);
        builderSingle.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builderSingle;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {



        // A tap is consumed only when it falls inside this marker's bitmap; otherwise Marker's own
        // onTap decides.
        return contains(layerXY, tapXY)||super.onTap(tapLatLong, layerXY, tapXY);
    }
    /**
     * Multiplies by a power of ten, rounds to the nearest whole number with Math.rint, then
     * divides back. For 23.13456 with 4 places, the factor is 10000, so 231345.6 rounds to 231346
     * and gives 23.1346.
     */
    public double Redondear(double value, int decimal_places){
        int factor = (int) Math.pow(10, decimal_places);
        return Math.rint(factor*value)/factor;
    }

    /**
     * Shows a progress dialog, finds the terminal nearest to posmia off the UI thread, adds a
     * MarkerTerminal for it and moves the map there.
     */
    private static class BusquedaTerminalAsyncTask extends AsyncTask<Void,Void,Void> {
        LatLong posmia;
        Activity activityasy;
        /**
         * Created together with the task so that onPreExecute can show it and onPostExecute can
         * close it.
         */
        private ProgressDialog dialog;

        public BusquedaTerminalAsyncTask(Activity activityasy,LatLong posmia) {
            this.activityasy=activityasy;
            this.posmia=posmia;
            dialog = new ProgressDialog(activityasy);
        }

        @Override
        protected void onPreExecute() {

            dialog.setMessage(activityasy.getResources().getString(R.string.buscar_terminal));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The database is opened with the static activity, while resources and the toast use
            // activityasy.
            Cursor terminalesCursor=HabanaTransDB.getInstance(activity).searchTerminalCursor();
            ArrayList<Punto> puntos=new ArrayList<>();
            // The rows are read from last to first. An empty cursor makes moveToLast false, so the
            // code goes straight to closing it with no marker and no toast.
            if (terminalesCursor.moveToLast()) {
                try {
                    do {
                        double x = terminalesCursor.getDouble(terminalesCursor.getColumnIndex("latitud"));
                        double y = terminalesCursor.getDouble(terminalesCursor.getColumnIndex("longitud"));
                        puntos.add(new Punto(x, y));

                    }while (terminalesCursor.moveToPrevious());
                    double latitud = posmia.latitude;
                    double longitud = posmia.longitude;
                    Punto punto_prueba=new Punto(latitud,longitud);
                    if(puntos.size()>0) {
                        // punto_prueba is the searched point; the nearest of the collected
                        // terminal coordinates is returned.
                        Punto cercana = punto_prueba.calcularMasCercano(puntos);
                        double x = cercana.getX();
                        double y = cercana.getY();

                        // Looks up the id by the winner's exact coordinates and takes the first
                        // matching row. If no row matches, getLong throws, and the catch below
                        // shows the "no results" toast.
                        Cursor cursorterminales = HabanaTransDB.getInstance(activity).EncontrarTerminal(x, y);
                        cursorterminales.moveToFirst();
                        long id;
                        try {
                            id =cursorterminales.getLong(cursorterminales.getColumnIndex("id"));
                        } finally {
                            cursorterminales.close();
                        }

                        Layers layersterminal = mapView.getLayerManager().getLayers();
                        Drawable drawableterminal = activityasy.getResources().getDrawable(R.drawable.marker_terminal);
                        Bitmap bitmap_terminal = AndroidGraphicFactory.convertToBitmap(drawableterminal);
                        LatLong posparada=new LatLong(x, y);
                        // The marker gets the terminal's id so it can refer back to its database
                        // row.
                        MarkerTerminal markerterminales = new MarkerTerminal(posparada, bitmap_terminal, 0, -bitmap_terminal.getHeight() / 2,activity,id);
                        layersterminal.add(markerterminales);
                        // Sets zoom level 14 and the centre, then animates to the same point.
                        mapView.getModel().mapViewPosition.setZoomLevel((byte) 14);
                        mapView.getModel().mapViewPosition.setCenter(posparada);
                        mapView.getModel().mapViewPosition.animateTo(posparada);
                    }
                } catch (Exception e) {
                    // Toasts must be shown on the UI thread
                    activityasy.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activityasy, "No se encontraron resultados", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            // Closed on every path: found, empty or failed.
            terminalesCursor.close();
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            // Closes the dialog only if it is still showing. Cancelling is turned off first, then
            // the dialog is dismissed and cancelled.
            if (dialog.isShowing()){
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }
    }

    /**
     * Same flow as the terminal search but for stops. The nearest stop's full record comes from
     * getParadaFinal, and the marker also receives the searched point.
     */
    private static class BusquedaParadaAsyncTask extends AsyncTask<Void,Void,Void>{
        private LatLong posmiaaux;
        private Activity activityasy;
        private ProgressDialog dialog;

        public BusquedaParadaAsyncTask(Activity activityasy,LatLong posmia) {
            this.activityasy=activityasy;
            this.posmiaaux =posmia;
            dialog = new ProgressDialog(activityasy);
        }

        @Override
        protected void onPreExecute() {

            dialog.setMessage(activityasy.getResources().getString(R.string.buscando_parada));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            double latitud = posmiaaux.latitude;
            double longitud = posmiaaux.longitude;

            HabanaTransDB database=HabanaTransDB.getInstance(activity);
            Cursor paradasCursor= database.getParadasCursor();
            ArrayList<Punto> puntos=new ArrayList<>();

            // The red bus bitmap is prepared before the cursor is read, so it is built even when
            // no stop is found.
            Drawable drawableparadacercana = activityasy.getResources().getDrawable(R.drawable.ic_bus_rojo);
            Bitmap bitmapparadacercana = AndroidGraphicFactory.convertToBitmap(drawableparadacercana);
            // The rows are read backwards as in the terminal task, and an empty cursor skips
            // everything up to the close.
            if (paradasCursor.moveToLast()) {
                try {
                    do {
                        double x = paradasCursor.getDouble(paradasCursor.getColumnIndex("latitud"));
                        double y = paradasCursor.getDouble(paradasCursor.getColumnIndex("longitud"));
                        puntos.add(new Punto(x, y));

                    }while (paradasCursor.moveToPrevious());
                    Punto punto_prueba=new Punto(latitud,longitud);
                    if(puntos.size()>0) {
                        Punto cercana = punto_prueba.calcularMasCercano(puntos);
                        double x = cercana.getX();
                        double y = cercana.getY();

                        // The id is recovered by exact coordinates; if the lookup cursor is empty,
                        // getLong throws and the toast below is shown.
                        Cursor cursorparada = HabanaTransDB.getInstance(activityasy).EncontrarParada(x,y);
                        cursorparada.moveToFirst();
                        long id;
                        try {
                            id =cursorparada.getLong(cursorparada.getColumnIndex("id"));
                        } finally {
                            cursorparada.close();
                        }
                        LatLong posparada=new LatLong(x, y);
                        LatLong posmia=new LatLong(latitud,longitud);
                        // Loads the full stop record by the recovered id, and the marker is built
                        // from that record.
                        ParadaSinTipo paradascercana=database.getParadaFinal(id);
                        // The marker receives both the stop position and the searched point
                        // posmia.
                        MarkerParadaDistancia markerparadacercana = new MarkerParadaDistancia(posparada, bitmapparadacercana, 0, -bitmapparadacercana.getHeight() / 2,activity, paradascercana,posmia);
                        Layers layersparadacercana = mapView.getLayerManager().getLayers();
                        layersparadacercana.add(markerparadacercana);

                        // Same zoom level and centering as in the terminal search.
                        mapView.getModel().mapViewPosition.setZoomLevel((byte) 14);
                        mapView.getModel().mapViewPosition.setCenter(posparada);
                        mapView.getModel().mapViewPosition.animateTo(posparada);
                    }
                } catch (Exception e) {
                    // Toasts must be shown on the UI thread
                    activityasy.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activityasy, "No se encontraron resultados", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            // Closed on every path: found, empty or failed.
            paradasCursor.close();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Same closing steps as in the terminal task; nothing happens if the user already
            // closed the dialog.
            if (dialog.isShowing()){
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }
    }
}
