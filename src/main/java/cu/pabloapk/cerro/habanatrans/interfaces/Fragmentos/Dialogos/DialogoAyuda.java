/*
 * Shows one of three help messages, chosen by the code passed to the constructor, together with a
 * checkbox that controls whether that message appears again. Each code reads and writes its own
 * flag in Preferencias, so each message is turned off separately. A change is stored as soon as
 * the box is toggled, not when the dialog closes. The only button cancels the dialog.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

@SuppressLint("ValidFragment")
public class DialogoAyuda extends DialogFragment {
    protected Preferencias preferencias;
    /**
     * 1, 2 and 3 each select a message text and its preference flag. 0 is left by the no-argument
     * constructor and closes the dialog. Any other value shows the layout's own text with a
     * checkbox that is not connected to any flag.
     */
    private int tipoAyuda;

    @SuppressLint("ValidFragment")
    public DialogoAyuda(int tipoAyuda){
        this.tipoAyuda = tipoAyuda;
    }

    /**
     * Used when the system recreates the dialog, as on rotation. The code passed to the other
     * constructor is lost, so the dialog closes itself; its screen shows the help again.
     */
    public DialogoAyuda() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (tipoAyuda == 0) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        preferencias = new Preferencias(getContext());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialogo_ayuda, null);
        AppCompatCheckBox notificaciones = (AppCompatCheckBox) v.findViewById(R.id.notificacion_new);
        AppCompatTextView texto = (AppCompatTextView) v.findViewById(R.id.mensaje);
        // La casilla marcada significa "no volver a mostrar", por eso se guarda invertida
        switch (tipoAyuda){
            case 1:
                texto.setText(getString(R.string.msg_ayuda_parada));
                // The box shows the inverse of the stored flag. For example, if
                // getNotificacionAyuda1 returns true the box starts unchecked, and checking it
                // stores false. The initial state is set before the listener is attached, so
                // setting it does not write back to the preferences.
                notificaciones.setChecked(!preferencias.getNotificacionAyuda1());
                notificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        preferencias.setNotificacionAyuda1(!isChecked);
                    }
                });
                break;
            case 2:
                texto.setText(getString(R.string.msg_ayuda_destino));
                notificaciones.setChecked(!preferencias.getNotificacionAyuda2());
                notificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        preferencias.setNotificacionAyuda2(!isChecked);
                    }
                });
                break;
            case 3:
                texto.setText(getString(R.string.msg_ayuda_contacto));
                notificaciones.setChecked(!preferencias.getNotificacionAyuda3());
                notificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        preferencias.setNotificacionAyuda3(!isChecked);
                    }
                });
                break;
        }
        builder.setView(v);
        builder.setIcon(getResources().getDrawable(R.drawable.ic_ayuda_negro));
        builder.setTitle(getResources().getString(R.string.Ayuda));
        // ACEPTAR is the dialog's only button; it is set as the negative button, and cancelling
        // closes the dialog.
        builder.setNegativeButton(getResources().getString(R.string.ACEPTAR), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.create();
    }
}
