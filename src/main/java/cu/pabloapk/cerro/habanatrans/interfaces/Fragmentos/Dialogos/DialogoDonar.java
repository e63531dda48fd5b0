/*
 * Collects a PIN and an amount, checks them in order, and dials the transfer code that
 * Utils.transferirDinero builds from these two values and a phone number held in the string
 * resources. onCreateDialog builds the form with no handler on the donate button. onResume runs
 * once the buttons exist and attaches the validating handler, so a failed check leaves the dialog
 * open and puts the focus on the field that failed.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;

public class DialogoDonar extends DialogFragment {
    private AppCompatEditText pin;
    private AppCompatEditText saldo;
    /**
     * Used only by Cancel, and only closes the dialog.
     */
    DialogInterface.OnClickListener onClickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialogo_donar, null);
        pin = (AppCompatEditText) v.findViewById(R.id.pin);
        saldo = (AppCompatEditText) v.findViewById(R.id.saldo);
        builder.setIcon(getResources().getDrawable(R.drawable.ic_donar_azul));
        builder.setTitle(getString(R.string.donar));
        builder.setMessage(getString(R.string.mensaje));
        onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(getString(R.string.donar),null);
        builder.setNegativeButton(getString(R.string.Cancelar), onClickListener);
        builder.setView(v);
        return builder.create();
    }
    @Override
    public void onResume() {
        super.onResume();
        AssetManager assetManager = getContext().getAssets();
        // Rebuilt on each resume from the asset path held in a string resource, then applied to
        // the PIN field on each click.
        final Typeface roboto_condensed = Typeface.createFromAsset(assetManager,getString(R.string.roboto_condensed_light));
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTextColor(getResources().getColor(R.color.negro_difus));
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.accentColor));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pin.setError(null);
                saldo.setError(null);
                pin.setTypeface(roboto_condensed);
                String strpin = pin.getText().toString();
                String strsaldo = saldo.getText().toString();
                // The checks run in order: the PIN must not be empty and must not start with a
                // space, the PIN must have at least 4 characters, and the amount must not be empty
                // and must not start with a space. For example, PIN "123" fails with long_cuatro
                // even if an amount has been entered.
                if(!(strpin.isEmpty() || strpin.toCharArray()[0]==' ')){
                    if(!(strpin.length() < 4)){
                        if(!(strsaldo.isEmpty() || strsaldo.toCharArray()[0]==' ')){
                            // Marca el código de transferencia de saldo como una llamada
                            Utils utils = new Utils(getActivity());
                            CharSequence cod = utils.transferirDinero(strsaldo,getResources().getString(R.string.telefono_pablo),strpin);
                            String mensaje = cod.toString();
                            // Uri.encode makes sure characters such as # reach the dialer instead
                            // of being read as a URI fragment.
                            Uri uri = Uri.parse("tel:" + Uri.encode(mensaje));
                            // ACTION_CALL starts the call directly rather than opening the dialer,
                            // which requires the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(uri);
                            startActivity(intent);
                            alertDialog.dismiss();
                        }else{
                            saldo.setError(getString(R.string.validar));
                            saldo.requestFocus();
                        }
                    }else{
                        pin.setError(getString(R.string.long_cuatro));
                        pin.requestFocus();
                    }
                }else{
                    pin.setError(getString(R.string.validar));
                    pin.requestFocus();
                }
            }
        });
    }
}
