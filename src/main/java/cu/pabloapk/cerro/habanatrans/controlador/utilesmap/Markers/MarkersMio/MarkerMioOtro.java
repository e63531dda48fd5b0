/*
 * A mapsforge marker that lets the user pick a point on the map by long-pressing and then find the
 * nearest bus stop or terminal to it. The constructor stores the activity and map view in static
 * fields, which the two nested AsyncTasks later read to load resources and add layers. A long
 * press rounds the tapped coordinates to four decimals and puts a position marker there. It then
 * opens a two-item dialog whose choice starts one of the tasks. Each task loads every candidate
 * coordinate from the database, picks the closest with Punto.calcularMasCercano, resolves its id,
 * then adds a marker and recenters the map on it.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersMio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkersPos.MarkerPosOtro;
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

public class MarkerMioOtro extends Marker
{
    /**
     * Static so the static nested tasks can reach it; every new instance overwrites the value for
     * all instances and tasks.
     */
    private static AppCompatActivity activity;
    /**
     * Shared map view that the tasks add their result markers to and recenter; also overwritten by
     * each constructor call.
     */
    public static MapView mapView;
    /**
     * Stays null until the first handled long press; afterwards it holds the current
     * chosen-position marker, so the next long press removes and replaces it.
     */
    private MarkerPosOtro posOtro;
    /**
     * Marker removed from the map on the first long press only; when it is null and no position
     * has been chosen yet, long presses fall through to the default handling.
     */
    private Marker markerorigen;

    public MarkerMioOtro(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity activity, MapView mapView, Marker markerorigen)
    {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        MarkerMioOtro.activity = activity;
        MarkerMioOtro.mapView = mapView;
        this.markerorigen = markerorigen;
    }

    @Override
    public boolean onLongPress(final LatLong tapLatLong, Point thisXY, Point tapXY)
    {
        /*obtengo las coordenadas donde toque*/
        Drawable drawablepos = activity.getResources().getDrawable(R.drawable.marker_mi_pos);
        org.mapsforge.core.graphics.Bitmap bitmapos = AndroidGraphicFactory.convertToBitmap(drawablepos);

        final double latitud = tapLatLong.latitude;
        final double longitud = tapLatLong.longitude;

        // Rounding example: latitude 23.13456789 becomes 231345.6789 after scaling by 10000, then
        // 231346 after rint, giving 23.1346.
        double redondeolatitud = Redondear(latitud, 4);
        double redondeolongitud = Redondear(longitud, 4);

        final LatLong gps1 = new LatLong(redondeolatitud, redondeolongitud);

        // mapsforge bitmaps are reference-counted, so the count is raised before the bitmap is
        // handed to the new position marker.
        bitmapos.incrementRefCount();
        /*cambio mi posicion actual con la posicion que selecciono*/
        if (markerorigen != null && posOtro == null)
        {
            mapView.getLayerManager().getLayers().remove(markerorigen);
            posOtro = new MarkerPosOtro(gps1, bitmapos, 0, -bitmapos.getHeight() / 2, activity);
        /*añado a mis layers la nueva marca con la posicion donde selecciono*/
            mapView.getLayerManager().getLayers().add(posOtro);

            // The order of these two entries must match the switch cases below: index 0 searches
            // for a stop, index 1 for a terminal.
            final String[] items2 = {
                    activity.getResources().getString(R.string.buscar_parada),
                    activity.getResources().getString(R.string.mapa_terminales)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.Selecciona));
            // A checked index of -1 shows the list with nothing preselected, so any tap is a real
            // choice.
            builder.setSingleChoiceItems(items2, -1, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                        case 0:
                            /*cuando presiones quiero buscar parada*/
                            new BusquedaParadaAsyncTask(activity, gps1).execute();
                            dialog.dismiss();

                            break;

                        case 1:
                            /*cuando presiones quiero buscar terminal mas cercana*/
                            new BusquedaTerminalAsyncTask(activity, gps1).execute();
                            dialog.dismiss();
                            break;
                    }
                }
            });
            // Cancelable, so back or an outside tap closes the dialog without starting any search.
            builder.setCancelable(true);
        /*coloco un boton negativo para cerrar el dialogo*/
            builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new  DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            /*creo el dialogo*/
            AlertDialog alert = builder.create();
        /*muestro el dialogo*/
            alert.show();
            // Returning true consumes the long press, so layers below do not also react to it.
            return true;
        }
        else if (posOtro != null)
        {
        /*si ya habia hecho esto reemplazo cuando posOtro tiene un valor*/
            mapView.getLayerManager().getLayers().remove(posOtro);
            // Later selections replace only the previous chosen-position marker; the origin marker
            // was already removed in the first branch and is not touched again.
            posOtro = new MarkerPosOtro(gps1, bitmapos, 0, -bitmapos.getHeight() / 2, activity);
        /*añado a mis layers la nueva marca con la posicion donde selecciono*/
            mapView.getLayerManager().getLayers().add(posOtro);

            final String[] items2 = {
                    activity.getResources().getString(R.string.buscar_parada),
                    activity.getResources().getString(R.string.mapa_terminales)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.Selecciona));
            builder.setSingleChoiceItems(items2, -1, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                        case 0:
                            /*cuando presiones quiero buscar parada*/
                            new BusquedaParadaAsyncTask(activity, gps1).execute();
                            dialog.dismiss();

                            break;

                        case 1:
                            /*cuando presiones quiero buscar terminal mas cercana*/
                            new BusquedaTerminalAsyncTask(activity, gps1).execute();
                            dialog.dismiss();
                            break;
                    }
                }
            });
            builder.setCancelable(true);
        /*coloco un boton negativo para cerrar el dialogo*/
            builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new  DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            /*creo el dialogo*/
            AlertDialog alert = builder.create();
        /*muestro el dialogo*/
            alert.show();
            return true;
        }

        // Reached only when there is neither an origin marker nor an earlier chosen position.
        return super.onLongPress(tapLatLong, thisXY, tapXY);
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY)
    {
        // Taps that land on this marker's bitmap are consumed; other taps get the default
        // handling.
        return contains(layerXY, tapXY) || super.onTap(tapLatLong, layerXY, tapXY);
    }

    /******************************************************************************************************/
    /*Clase asyntack para buscar una parada en la base de datos*/
    public static class BusquedaParadaAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground and shows the progress dialog that the
            // constructor created.
            dialog.setMessage(activityasy.getResources().getString(R.string.buscando_parada));
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Closes the progress dialog once the search ends, whether or not a stop was found.
            if (dialog.isShowing())
            {
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }


        private LatLong posmiaaux;
        private ProgressDialog dialog;
        private Activity activityasy;

        public BusquedaParadaAsyncTask(Activity activity, LatLong posmia)
        {
            this.activityasy = activity;
            this.posmiaaux = posmia;
            // The progress dialog is built here, so each task owns its own dialog.
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // x holds latitude and y holds longitude, the same order Punto is built with below.
            double x = posmiaaux.latitude;
            double y = posmiaaux.longitude;

            /*Abro la base de datos*/
            HabanaTransDB database = HabanaTransDB.getInstance(activity);
            /*abro un cursor que me devolvera todas las paradas que tenga*/
            Cursor paradasCursor = database.getParadasCursor();
            /*declaro un ArrayList<Punto> donde iran todas las paradas*/
            ArrayList<Punto> paraditas = new ArrayList<Punto>();

            /*obtengo el drawable de como quiero que se muestre mi marca*/
            Drawable drawables = activityasy.getResources().getDrawable(R.drawable.ic_bus_rojo);
            /*lo convierto a un bitmap para que lo entienda mapsforge*/
            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawables);

            // The cursor is walked from last row to first; when it is empty, the whole search is
            // skipped and only the cursor is closed.
            if (paradasCursor.moveToLast())
            {
                try
                {
                    do
                    {
                        double x1 = paradasCursor.getDouble(paradasCursor.getColumnIndex("latitud"));
                        double y1 = paradasCursor.getDouble(paradasCursor.getColumnIndex("longitud"));
                        // Each Punto keeps latitude as x and longitude as y, which getX and getY
                        // read back below.
                        paraditas.add(new Punto(x1, y1));

                    } while (paradasCursor.moveToPrevious());

                    Punto posicion = new Punto(x, y);

                    if (paraditas.size() > 0)
                    {
                        // The chosen Punto is one of the stored stop coordinates, which is why the
                        // exact-match lookup that follows can find its row.
                        Punto cercano = posicion.calcularMasCercano(paraditas);

                        double latParada = cercano.getX();
                        double lngParada = cercano.getY();

                        Cursor cursorParada = HabanaTransDB.getInstance(activityasy).EncontrarParada(latParada, lngParada);
                        // If no row matches, getLong on the empty cursor throws, and the outer
                        // catch shows the no-results toast.
                        cursorParada.moveToFirst();
                        long id;
                        try {
                            id = cursorParada.getLong(cursorParada.getColumnIndex("id"));
                        } finally {
                            // The lookup cursor is closed even when reading the id fails.
                            cursorParada.close();
                        }

                        LatLong posparada = new LatLong(latParada, lngParada);
                        LatLong posmio = new LatLong(x,y);

                        ParadaSinTipo paradaSinTipo = database.getParadaFinal(id);

                        // The vertical offset of minus half the bitmap height lifts the icon so
                        // that its bottom edge sits on the stop. The marker also receives the
                        // searched position so it can work with both points.
                        MarkerParadaDistancia markerparadacercana = new MarkerParadaDistancia(posparada, bitmap, 0, -bitmap.getHeight() / 2, activity, paradaSinTipo, posmio);

                        Layers layers = mapView.getLayerManager().getLayers();

                        layers.add(markerparadacercana);

                        // Zoom is set to level 13 before centering and animating to the stop.
                        mapView.getModel().mapViewPosition.setZoomLevel((byte)13);
                        mapView.getModel().mapViewPosition.setCenter(posparada);
                        mapView.getModel().mapViewPosition.animateTo(posparada);
                    }
                }
                catch (Exception e)
                {
                    /*si hay alguna excepcion*/
                    /*el Toast se muestra en el hilo de la interfaz*/
                    activityasy.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The toast text is fixed here rather than taken from resources,
                            // unlike the dialog strings.
                            Toast toast = Toast.makeText(activityasy, "No se encontraron resultados", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            // Closed on every path: found, empty or failed.
            paradasCursor.close();

            // No result is passed on; onPostExecute only closes the dialog.
            return null;
        }
    }

    /******************************************************************************************************/
    /*Clase asyntack para buscar una terminal en la base de datos*/
    public static class BusquedaTerminalAsyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // Same progress flow as the stop search, with the terminal-search message.
            dialog.setMessage(activityasy.getResources().getString(R.string.buscar_terminal));
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (dialog.isShowing())
            {
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }


        /**
         * Search origin, already rounded by onLongPress.
         */
        LatLong posmia;
        private ProgressDialog dialog;
        Activity activityasy;

        public BusquedaTerminalAsyncTask(Activity activity, LatLong posmia)
        {
            this.activityasy = activity;
            this.posmia = posmia;
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            /*Abro la base de datos y obtengo las terminales*/
            HabanaTransDB database = HabanaTransDB.getInstance(activity);
            // Only the latitud and longitud columns of this cursor are read while collecting
            // terminals.
            Cursor terminales = database.searchTerminalCursor();
            ArrayList<Punto> points = new ArrayList<Punto>();

            // Walked backwards like the stop cursor; an empty result skips straight to closing it.
            if (terminales.moveToLast())
            {
                try
                {
                    do
                    {
                        /*recorro cada una de las terminales y la añado a la lista de puntos*/
                        double x = terminales.getDouble(terminales.getColumnIndex("latitud"));
                        double y = terminales.getDouble(terminales.getColumnIndex("longitud"));
                        points.add(new Punto(x, y));

                    } while (terminales.moveToPrevious());

                    // Here x and y are taken from the searched position after the loop; they
                    // shadow nothing, because the loop's x and y were scoped to the do block.
                    double x = posmia.latitude;
                    double y = posmia.longitude;

                    Punto posicion = new Punto(x, y);

                    if (points.size() > 0)
                    {
                        Punto cercana = posicion.calcularMasCercano(points);
                        double latcar = cercana.getX();
                        double longcar = cercana.getY();

                        // The terminal row is found by the exact coordinates of the nearest Punto;
                        // an empty cursor makes getLong throw into the catch below.
                        Cursor cursorTerminal = HabanaTransDB.getInstance(activity).EncontrarTerminal(latcar, longcar);
                        cursorTerminal.moveToFirst();
                        long id;
                        try {
                            id = cursorTerminal.getLong(cursorTerminal.getColumnIndex("id"));
                        } finally {
                            cursorTerminal.close();
                        }

                        Layers layers = mapView.getLayerManager().getLayers();
                        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(activityasy.getResources().getDrawable(R.drawable.marker_terminal));

                        LatLong geoPoint = new LatLong(latcar, longcar);
                        // Unlike the stop marker, the terminal marker receives only the id, not
                        // the searched position.
                        MarkerTerminal markerTerminal = new MarkerTerminal(geoPoint, bitmap, 0, -bitmap.getHeight() / 2, activity, id);

                        layers.add(markerTerminal);

                        // The terminal result zooms to level 14, one level closer than the stop
                        // result.
                        mapView.getModel().mapViewPosition.setZoomLevel((byte)14);
                        mapView.getModel().mapViewPosition.setCenter(geoPoint);
                        mapView.getModel().mapViewPosition.animateTo(geoPoint);

                    }

                }
                catch (Exception e)
                {
                    /*si hay alguna excepcion*/
                    /*el Toast se muestra en el hilo de la interfaz*/
                    activityasy.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast toast = Toast.makeText(activityasy, "No se encontraron resultados", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            // Closed on every path: found, empty or failed.
            terminales.close();

            // No result is returned; marker and camera changes were already made inside
            // doInBackground.
            return null;
        }
    }

    /*Metodo que redondea un valor double a la cantidad de decimales que tu le pidas*/
    public double Redondear(double numero, int decimales)
    {
        // The power of ten is cast to int, so the factor stays exact only for small counts;
        // decimales 4 gives 10000, and a count of 10 or more exceeds the int range.
        int factor = (int) Math.pow(10, decimales);
        // rint rounds halves to the even neighbour, so with 0 decimals 2.5 gives 2.0 and 3.5 gives
        // 4.0.
        return Math.rint(numero * factor) / factor;
    }


}
