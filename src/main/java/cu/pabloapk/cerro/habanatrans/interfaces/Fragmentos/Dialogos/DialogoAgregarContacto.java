/*
 * Asks for a name and a phone number for a map point, saves them as a contact and puts a marker on
 * the map at that point. The caller passes the action, the coordinates, the map view and the
 * activity to the constructor. onCreateDialog builds the form and its title from these values.
 * onResume runs once the buttons exist and wires the add button, so a bad name keeps the dialog
 * open. agregar_contacto inserts the row through ExtrasDB, then builds a MarkerContacto from the
 * new row id and adds it to the map's layers.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerContacto;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;

@SuppressLint("ValidFragment")
public class DialogoAgregarContacto extends DialogFragment {
    private ExtrasDB extrasDB;
    private MapView mapView;
    private Layers layers;
    /**
     * 1 sets the title and toast for a contact and 2 sets them for a destination; any other value
     * shows neither, but the contact is still saved.
     */
    private int accion;
    /**
     * Stays null when the no-argument constructor is used, which is how onCreateDialog detects a
     * recreated instance.
     */
    private AppCompatActivity activity;
    private double latitud;
    private double longitud;
    private AppCompatAutoCompleteTextView nombre;
    private AppCompatAutoCompleteTextView telefono;

    @SuppressLint("ValidFragment")
    public DialogoAgregarContacto(int accion, double latitud, double longitud,MapView mapview, AppCompatActivity activity){
        this.accion = accion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.mapView = mapview;
        this.activity = activity;
    }

    /**
     * Used when the system recreates the dialog, as on rotation. The point and map passed to the
     * other constructor are lost, so the dialog closes itself.
     */
    public DialogoAgregarContacto() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialogo_contacto, null);
        extrasDB = ExtrasDB.getInstance(getContext());
        // Kept in a field so agregar_contacto can add the marker to the same map after the form is
        // accepted.
        layers = mapView.getLayerManager().getLayers();
        nombre = (AppCompatAutoCompleteTextView) v.findViewById(R.id.nombre_contacto);
        telefono = (AppCompatAutoCompleteTextView) v.findViewById(R.id.telefono_contacto);
        // The phone field is made visible only when Preferencias reports that the device is not a
        // tablet.
        if(!(new Preferencias(getContext()).esTablet(getContext()))){
            telefono.setVisibility(View.VISIBLE);
        }
        if(accion == 1){
            builder.setTitle(getResources().getString(R.string.agregar_contacto));
        }
        if(accion == 2){
            builder.setTitle(getResources().getString(R.string.agregar_destino));
        }
        // Created with no listener; onResume replaces the button's click handling once the dialog
        // has been shown.
        builder.setPositiveButton(getString(R.string.agregar),null);
        builder.setNegativeButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        final AlertDialog alertDialog = (AlertDialog) getDialog();
        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTextColor(getResources().getColor(R.color.negro_difus));
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.accentColor));
        // El listener se pone aquí para que el diálogo no se cierre si el nombre no es válido
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the error from an earlier try, so a corrected name does not keep the old
                // message.
                nombre.setError(null);
                String strnombre = nombre.getText().toString();
                String strtelefono = telefono.getText().toString();
                // Rejects an empty name or one that starts with a space: "  Ana" is refused, while
                // "Ana " and "A" pass. The phone number is not checked and may be empty.
                if(!(strnombre.isEmpty() || strnombre.toCharArray()[0]==' ')){
                    agregar_contacto(strnombre,strtelefono,latitud,longitud);
                    alertDialog.dismiss();
                }
                else{
                    nombre.setError(getString(R.string.validar));
                    nombre.requestFocus();
                }
            }
        });
    }

    private void agregar_contacto(String nombre, String telefono, double latitud, double longitud){
        if(accion == 1){
            Toast.makeText(getActivity(), getResources().getString(R.string.contacto_agregado), Toast.LENGTH_LONG).show();
        }
        if(accion == 2){
            Toast.makeText(getActivity(), getResources().getString(R.string.destino_agregado), Toast.LENGTH_LONG).show();
        }
        // The row is inserted before the marker is built, so the returned id can go into the
        // Contacto; the id is narrowed to int there.
        long id = extrasDB.InsertContacto(nombre,telefono,latitud,longitud);
        Drawable drawablepos = getResources().getDrawable(R.drawable.marker_origen);
        Bitmap bitmapos = AndroidGraphicFactory.convertToBitmap(drawablepos);
        // Takes an extra reference on the mapsforge bitmap for the marker that keeps drawing it.
        bitmapos.incrementRefCount();
        MarkerContacto markerLayer;
        Contacto contacto = new Contacto((int) id,nombre,telefono,latitud,longitud);
        // The vertical offset moves the image up by half its height so its bottom edge sits on the
        // point; for example, a 48-pixel-high bitmap is shifted by -24.
        markerLayer = new MarkerContacto(new LatLong(latitud,longitud),bitmapos,0, -bitmapos.getHeight() / 2, activity, contacto, mapView);
        layers.add(markerLayer);
    }
}
