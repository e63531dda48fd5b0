/*
 * Shows a page of text in the font named by the roboto_black string, and a button that lets the
 * user pick one of five phone numbers. The dialing mode is read from Preferencias when the
 * fragment's activity is created. A value of 1 opens the dialer with the number, 2 places the call
 * straight away, and any other value makes the button do nothing. The picked number is built into
 * a tel: URI and handed to startActivity.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Informacion;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

public class BuscarChofer extends Fragment {

    /**
     * The picker lists these in this order, and the index the user picks selects the number, so
     * position 2 dials tel:55500003.
     */
    private String[] telefonos_contact = new String[]{"55500001", "55500002", "55500003", "55500004", "55500005"};

    public BuscarChofer() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chofer, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AssetManager assetManager = getContext().getAssets();
        // The asset path comes from the roboto_black string resource, and all five texts share
        // this one Typeface.
        Typeface fuentepersonalizada = Typeface.createFromAsset(assetManager, getString(R.string.roboto_black));
        final Preferencias preferencias = new Preferencias(getContext());
        // Read only here, so a change to the preference is not seen until this fragment's activity
        // is created again.
        final int marcado = preferencias.getAccionesLlamar();
        TextView empresa = (TextView) getView().findViewById(R.id.empresa);
        TextView solicita_choferes = (TextView) getView().findViewById(R.id.solicita_choferes);
        TextView requisitos = (TextView) getView().findViewById(R.id.requisitos);
        TextView interesados = (TextView) getView().findViewById(R.id.interesados);
        TextView telefono_contacto = (TextView) getView().findViewById(R.id.telefono_contacto);
        empresa.setTypeface(fuentepersonalizada);
        solicita_choferes.setTypeface(fuentepersonalizada);
        requisitos.setTypeface(fuentepersonalizada);
        interesados.setTypeface(fuentepersonalizada);
        telefono_contacto.setTypeface(fuentepersonalizada);
        Button llamar_contacto = (Button) getView().findViewById(R.id.llamar_contacto);
        llamar_contacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler made on the UI thread posts the picker so it is built after this click
                // returns, on that same thread.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With 1, ACTION_DIAL opens the dialer with the number filled in, and the
                        // user still starts the call.
                        if (marcado == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getResources().getString(R.string.Selecciona));
                            // -1 marks no row as checked, so the first tap on any row acts at
                            // once.
                            builder.setSingleChoiceItems(telefonos_contact, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + telefonos_contact[which]));
                                    startActivity(intent);
                                    // Closes the picker once the dialer or the call has been
                                    // started.
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                        // With 2, ACTION_CALL starts the call with no further step; Android needs
                        // the CALL_PHONE permission for this action.
                        if (marcado == 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getResources().getString(R.string.Selecciona));
                            builder.setSingleChoiceItems(telefonos_contact, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + telefonos_contact[which]));
                                    startActivity(intent);
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    }
                });
            }
        });
    }
}
