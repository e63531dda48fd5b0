/*
 * Shows a contact on the map as a tappable marker and runs the actions offered for that contact. A
 * tap inside the marker's bitmap opens a dialog. Its items start a nearest-stop search, delete the
 * contact after a confirmation, or, when the contact has a phone number, call it according to the
 * saved calling preference. The search runs in an inner AsyncTask that reads the stops from
 * HabanaTransDB, picks the one nearest to the contact's rounded position, adds a
 * MarkerParadaDistancia for it to the same MapView and centers the map there. The activity,
 * contact and MapView given to the constructor are shared by the dialog listeners and the task.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaSinTipo;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Punto;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerContacto extends Marker {

    private AppCompatActivity activity;
    private Contacto contacto;
    /**
     * Copy of the position the marker was created with; onTap reads this field rather than the
     * marker's current position, so it rounds and searches from this creation-time point.
     */
    private LatLong gpsdestino;
    /**
     * Needed both to remove this marker on delete and to add the found stop's marker and move the
     * camera.
     */
    private MapView mapView;

    public MarkerContacto(LatLong latLong, org.mapsforge.core.graphics.Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity activity, Contacto contacto, MapView mapView) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.activity=activity;
        this.contacto=contacto;
        this.gpsdestino=latLong;
        this.mapView=mapView;
    }

    //Redondear double;
    public double Redondear(double valor, int decimales) {
        // The result is divided as a double, so the rounding is decimal. Example with decimales 4:
        // 23.13679 becomes 231367.9, rint gives 231368, and dividing by 10000 gives 23.1368. The
        // int cast caps usable decimales at 9, since 10^10 no longer fits in an int.
        int multiplicador = (int) Math.pow(10, decimales);
        return Math.rint(multiplicador * valor) / multiplicador;
    }

    private void doCall(String phone)
    {
        Preferencias prefe =new Preferencias(activity);
        // Preference value 1 opens the dialer with the number filled in, and 2 places the call at
        // once; any other value makes this method do nothing.
        int marcado=prefe.getAccionesLlamar();

        if(marcado==1) {
            // Uri.encode escapes characters such as '#' that would otherwise be read as part of
            // the URI rather than the number.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone)));
            // The chooser titled "Llamar" lets the user pick which dialer app handles the number.
            activity.startActivity(Intent.createChooser(intent, "Llamar"));
        }

        if(marcado==2) {
            Uri number = Uri.parse("tel:" + Uri.encode(phone));
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(number);
            // ACTION_CALL needs the CALL_PHONE permission; without it no call is made and nothing
            // is shown to the user.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(callIntent);
            }
        }
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {

        final AlertDialog.Builder builder;
        final ExtrasDB databasedestinos = ExtrasDB.getInstance(activity);
        final Layers localLayersdestino = mapView.getLayerManager().getLayers();
        String[] items=null;

        // Only taps that land on this marker's bitmap build a dialog; other taps fall through to
        // the return below.
        if (contains(layerXY, tapXY)) {
            double latitud = gpsdestino.latitude;
            double longitud = gpsdestino.longitude;
            // Four decimals keep the contact position to roughly ten meters before it is handed to
            // the stop search.
            final double redondeolatitud = Redondear(latitud, 4);
            final double redondeolongitud = Redondear(longitud, 4);

            builder = new AlertDialog.Builder(activity);
            builder.setTitle(contacto.getNombre());


            // A number counts as present only if it is non-empty and does not start with a space;
            // only then is the third item, the call, offered.
            if (!contacto.getTelefono().isEmpty() && contacto.getTelefono().toCharArray()[0]!= ' ') {

                items = new String[]{
                        activity.getResources().getString(R.string.parada_cercana_destino),
                        activity.getResources().getString(R.string.eliminar),
                        activity.getResources().getString(R.string.llamar)

                };

                final LatLong posdestino = new LatLong(redondeolatitud, redondeolongitud);

                // With -1 no item is preselected, and tapping an item runs its action at once
                // without an OK button. The index matches the order of items: 0 search, 1 delete,
                // 2 call.
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog.Builder builder;

                        switch (which) {

                            case 0:
                                // The rounded position and the contact id go to the task, which
                                // shows its own progress dialog while it searches.
                                new BusquedaPosicionContactoAsyncTask(activity, posdestino, contacto.getId()).execute();
                                dialog.cancel();
                                break;
                            case 1:
                                try {

                                    builder = new AlertDialog.Builder(activity);
                                    // The deletion waits for a second confirmation dialog, so the
                                    // first dialog only opens it.
                                    builder.setMessage(activity.getResources().getString(R.string.alerta_eliminar_contacto));
                                    builder.setPositiveButton(activity.getResources().getString(R.string.SI), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // The contact row is removed from ExtrasDB first, then
                                            // this marker is taken off the map so the map matches
                                            // the database.
                                            databasedestinos.EliminarContacto(contacto.getId());
                                            localLayersdestino.remove(MarkerContacto.this);
                                        }
                                    });
                                    builder.setNegativeButton(activity.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                } catch (Exception ex) {
                                    Toast.makeText(MarkerContacto.this.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                // The item list is dismissed right after the confirmation is
                                // shown; the confirmation dialog stays on screen by itself.
                                dialog.dismiss();

                                break;
                            case 2:
                                doCall(contacto.getTelefono());
                                dialog.cancel();
                                break;
                        }
                    }
                });

            }else{

                // Without a usable phone number only the search and delete items are offered, so
                // index 2 never occurs in this listener.
                items = new String[]{
                        activity.getResources().getString(R.string.parada_cercana_destino),
                        activity.getResources().getString(R.string.eliminar),

                };

                final LatLong posdestino = new LatLong(redondeolatitud, redondeolongitud);

                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog.Builder builder;

                        switch (which) {

                            case 0:
                                new BusquedaPosicionContactoAsyncTask(activity, posdestino, contacto.getId()).execute();
                                dialog.cancel();
                                break;
                            case 1:
                                try {

                                    builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(activity.getResources().getString(R.string.alerta_eliminar_contacto));
                                    builder.setPositiveButton(activity.getResources().getString(R.string.SI), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            databasedestinos.EliminarContacto(contacto.getId());
                                            localLayersdestino.remove(MarkerContacto.this);
                                        }
                                    });
                                    builder.setNegativeButton(activity.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                } catch (Exception ex) {
                                    Toast.makeText(MarkerContacto.this.activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();

                                break;
                        }
                    }
                });
            }

            // Shared by both item lists: closes the dialog without taking any action.
            builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }

        // A tap on the marker is consumed, so the layers below it do not open their own dialogs.
        return contains(layerXY, tapXY) || super.onTap(tapLatLong, layerXY, tapXY);
    }

    /**
     * Shows a progress dialog in onPreExecute, searches in doInBackground, and hides the dialog in
     * onPostExecute.
     */
    private class BusquedaPosicionContactoAsyncTask extends AsyncTask<Void, Void, Void> {

        private Activity activityasy;
        private ProgressDialog dialog;
        private LatLong posContacto;
        private int id_destino;

        BusquedaPosicionContactoAsyncTask(Activity activity, LatLong posContacto, int id) {
            this.activityasy = activity;
            this.posContacto = posContacto;
            // The progress dialog is created here on the calling thread, so onPreExecute only has
            // to set its text and show it.
            dialog = new ProgressDialog(activity);
            this.id_destino=id;
        }

        @Override
        protected Void doInBackground(Void... params) {

            double lat_destino = posContacto.latitude;
            double lng_destino = posContacto.longitude;

            HabanaTransDB bd = HabanaTransDB.getInstance(activityasy);

            Cursor paradasCursor = bd.getParadasCursor();

            ArrayList<Punto> puntos = new ArrayList<>();

            Drawable drawableParada = activityasy.getResources().getDrawable(R.drawable.ic_bus_rojo);
            org.mapsforge.core.graphics.Bitmap bitmapParada = AndroidGraphicFactory.convertToBitmap(drawableParada);

            //metemos en puntos todas las paradas
            paradasCursor.moveToLast();

            try {
                // The stops are read from the last row back to the first; if the cursor is empty,
                // the first getDouble fails and control goes to the catch.
                do {

                    double latiudmapadouble = paradasCursor.getDouble(paradasCursor.getColumnIndex("latitud"));
                    double longitudmapadouble = paradasCursor.getDouble(paradasCursor.getColumnIndex("longitud"));

                    puntos.add(new Punto(latiudmapadouble, longitudmapadouble));

                } while (paradasCursor.moveToPrevious());

                Punto PosicionContacto = new Punto(lat_destino, lng_destino);

                if (puntos.size() > 0) {

                    // calcularMasCercano of the contact's point picks one of the collected stop
                    // points. X holds the latitude and Y the longitude, matching the order the
                    // Punto objects were built in.
                    Punto puntoCercano = PosicionContacto.calcularMasCercano(puntos);//busca parada mas cercana

                    double mlat = puntoCercano.getX();
                    double mlon = puntoCercano.getY();

                    // The stop's id is found again from its coordinates. If no row matches,
                    // getLong fails, the finally block still closes this cursor, and the outer
                    // catch shows the toast.
                    Cursor cursorParada = HabanaTransDB.getInstance(this.activityasy).EncontrarParada(mlat, mlon);
                    cursorParada.moveToFirst();

                    long IdParada;
                    try {
                        IdParada = cursorParada.getLong(cursorParada.getColumnIndex("id"));
                    } finally {
                        cursorParada.close();
                    }

                    LatLong LatLongReal = new LatLong(mlat, mlon);
                    LatLong LocalizacionMia = new LatLong(lat_destino, lng_destino);

                    ParadaSinTipo parada = bd.getParadaFinal(IdParada);

                    // A vertical offset of minus half the bitmap height moves the centered bitmap
                    // up so its bottom edge sits on the stop. LocalizacionMia passes the contact
                    // position to the marker as the reference point.
                    MarkerParadaDistancia mpd = new MarkerParadaDistancia(LatLongReal, bitmapParada, 0, -bitmapParada.getHeight() / 2, activity, parada, LocalizacionMia);
                    Layers misLayers = mapView.getLayerManager().getLayers();

                    misLayers.add(mpd);

                    // Zoom 13 is set before centering so the found stop appears at that scale;
                    // animateTo then moves the view to the same point.
                    mapView.getModel().mapViewPosition.setZoomLevel((byte) 13);
                    mapView.getModel().mapViewPosition.setCenter(LatLongReal);
                    mapView.getModel().mapViewPosition.animateTo(LatLongReal);
           }

            }catch (Exception e){

                // Any exception during the search, including an empty stop cursor, ends in the "No
                // se encontraron resultados" toast, shown on the UI thread.
                activityasy.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(activityasy, "No se encontraron resultados", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            // Closed on every path: found, empty or failed.
            paradasCursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {

            // Only a dialog still on screen is closed, so a task whose dialog was already closed
            // does not try again.
            if (dialog.isShowing()) {
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(activityasy.getResources().getString(R.string.buscando_parada_contacto));
            dialog.show();
        }
    }
}
