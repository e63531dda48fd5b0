/*
 * Places a map marker at a saved contact's destination and, when tapped, opens a dialog offering
 * route search, deletion or a phone call for that contact. The constructor keeps the marker
 * position as the destination and the caller's position as the start point. onTap hit-tests the
 * tap, rounds the destination to four decimals and builds the option list. Route search starts
 * Mapa.BusquedaPosicionDestinoAsyncTask with both positions. Deletion asks for confirmation before
 * removing the contact from ExtrasDB and this marker from the map's layers. Calling goes through
 * doCall, which reads the dialing mode from the "habanatrans" preferences.
 */
package cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.Mapa;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

public class MarkerDestino extends Marker {
    private AppCompatActivity activity;
    private Contacto contacto;
    private MapView mapView;
    /**
     * The user's position as given at construction; nothing here updates it, so route search
     * starts from wherever the user was when the marker was built.
     */
    private LatLong gpsmio;
    /**
     * Same LatLong as the marker position, kept as the route search destination.
     */
    private LatLong gpsdestino;


    public MarkerDestino(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset, AppCompatActivity activity, Contacto contacto
            , LatLong gpsmio,MapView mapView) {
        super(latLong, bitmap, horizontalOffset, verticalOffset);
        this.activity = activity;
        this.contacto = contacto;
        this.gpsmio = gpsmio;
        this.gpsdestino = latLong;
        this.mapView=mapView;

    }

    /**
     * Rounds valor to numero_de_decimales places by scaling up, rounding to a whole number with
     * Math.rint and scaling back. For example, 23.13579 with 4 decimals becomes 231357.9, then
     * 231358, then 23.1358. Math.rint sends exact halves to the even neighbor.
     */
    public double Redondear(double valor,int numero_de_decimales){

        int multiplicador=(int) Math.pow(10, numero_de_decimales);
        double resultado;

        resultado=valor*multiplicador;

        resultado=Math.rint(resultado);

        resultado=(resultado/multiplicador);

        return resultado;

    }


    /**
     * Mode 1 opens the dialer prefilled with the number through a chooser, so the user still
     * confirms the call. Mode 2, which is also the default when nothing is stored, places the call
     * directly. Any other stored value does nothing.
     */
    private void doCall(String numero) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("habanatrans", AppCompatActivity.MODE_PRIVATE);
        int marcado = sharedPreferences.getInt("marcado", 2);

        if(marcado == 1){
            // Uri.encode escapes characters such as '#' that would otherwise be read as part of
            // the URI syntax instead of the number.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(numero)));
            activity.startActivity(Intent.createChooser(callIntent,"Llamar"));
        }
        if(marcado == 2){
            Uri number = Uri.parse("tel:" + Uri.encode(numero));
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(number);
            // ACTION_CALL needs CALL_PHONE; when it has not been granted the call is skipped
            // without any message, and no permission request is made here.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.startActivity(callIntent);
            }
        }

    }




    @Override
    public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {

        // Obtained as final locals so the anonymous click listeners below can capture them.
        final ExtrasDB extrasDB = ExtrasDB.getInstance(activity);
        final Layers layers = mapView.getLayerManager().getLayers();


        if (contains(viewPosition, tapPoint)) {

            double latitud = this.gpsdestino.latitude;
            double longitud = this.gpsdestino.longitude;

            // Only the destination is rounded, to four decimals, which is about eleven meters of
            // latitude; the start position is passed unrounded.
            final double redondeolatitud = Redondear(latitud, 4);
            final double redondeolongitud = Redondear(longitud, 4);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(contacto.getNombre());

            String[] opciones = new String[3];
            opciones[0] = activity.getResources().getString(R.string.COMO_LLEGAR);
            opciones[1] = activity.getResources().getString(R.string.eliminar);
            opciones[2] = activity.getResources().getString(R.string.llamar);


            // Passing -1 leaves no option preselected. The index the listener receives follows the
            // order of opciones, so reordering the array means updating the switch cases too.
            builder.setSingleChoiceItems(opciones, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indice) {
                    // Utilizamos un switch para actuar de acuerdo al indice
                    switch (indice) {
                        case 0: //para como llegar
                            new Mapa.BusquedaPosicionDestinoAsyncTask(activity,redondeolatitud,redondeolongitud,gpsmio.latitude, gpsmio.longitude).execute();
                            break;

                        case 1: //para eliminar
                            // Deletion takes a second confirmation. Only the SI button removes the
                            // contact row and then this marker; NO just closes the confirmation.
                            try {
                                AlertDialog.Builder builder_1 = new AlertDialog.Builder(activity);
                                builder_1.setMessage(activity.getResources().getString(R.string.alerta_eliminar));
                                builder_1.setPositiveButton(activity.getResources().getString(R.string.SI),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                extrasDB.EliminarContacto(contacto.getId());
                                                layers.remove(MarkerDestino.this);

                                            }
                                        });
                                builder_1.setNegativeButton(activity.getResources().getString(R.string.NO),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder_1.show();

                            } catch (Exception e) {
                                // An exception while building or showing the confirmation reaches
                                // the user as a toast instead of escaping the click handler.
                                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 2: //para llamar
                            doCall(contacto.getTelefono());
                            break;

                    }
                }
            });

            // Closing without choosing an option only dismisses the dialog.
            builder.setNegativeButton(activity.getResources().getString(R.string.Cerrar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

        }

        // A tap on the marker is consumed, so the layers below it do not handle it too.
        return contains(viewPosition, tapPoint) || super.onTap(geoPoint, viewPosition, tapPoint);
    }




}
