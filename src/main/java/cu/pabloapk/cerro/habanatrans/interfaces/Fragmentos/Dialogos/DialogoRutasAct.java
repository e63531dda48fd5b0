/*
 * Shows two tabs of routes read from the database: those with estado 1 under the new-routes tab
 * and those with estado 2 under the updated-routes tab. Each tab has its own list and a message
 * shown when that list is empty. A checkbox below stores the inverse of its state as the
 * notification preference. Both queries run inside onCreateDialog itself, and the dialog cannot be
 * cancelled, so only the accept button closes it.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TabHost;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RecorridosDialogoAdapter;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DialogoRutasAct extends DialogFragment {

    @SuppressLint("ValidFragment")
    public DialogoRutasAct() {
    }

    /**
     * Builds the whole dialog in one pass: both route queries, the tabs, the two lists and the
     * preference checkbox.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rutas_act, null);
        // Captured by the checkbox listener, so it is used for as long as the dialog is open.
        Preferencias preferencias = new Preferencias(getContext());

        HabanaTransDB habanaTransDB = HabanaTransDB.getInstance(getContext());

        // Set on the fragment, which applies its own flag to the dialog it shows.
        setCancelable(false);

        // Estado 1 fills the first tab and estado 2 the second.
        ArrayList<Recorrido> recorridoArrayList_nuevo = habanaTransDB.getRecorridosForIdEstado(1);
        ArrayList<Recorrido> recorridoArrayList_actualizado = habanaTransDB.getRecorridosForIdEstado(2);

        TabHost tabs = view.findViewById(android.R.id.tabhost);
        // setup() has to run before addTab when the TabHost comes from an inflated layout.
        tabs.setup();

        // The same string serves as the tab tag and as its visible label.
        TabHost.TabSpec spec = tabs.newTabSpec(getString(R.string.rutas_new));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.rutas_new));
        tabs.addTab(spec);

        spec = tabs.newTabSpec(getString(R.string.rutas_act));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getString(R.string.rutas_act));
        tabs.addTab(spec);

        AssetManager assetManager = getContext().getAssets();
        Typeface roboto_black = Typeface.createFromAsset(assetManager, getString(R.string.roboto_black));

        AppCompatTextView no_hay_rutas_actualizados = view.findViewById(R.id.no_hay_actu);
        AppCompatTextView no_hay_rutas_nuevas = view.findViewById(R.id.no_hay_new);

        // When a list is empty its message becomes visible, and the empty list is still attached
        // below.
        if(recorridoArrayList_nuevo.size() == 0){
            no_hay_rutas_nuevas.setVisibility(View.VISIBLE);
            no_hay_rutas_nuevas.setText(R.string.no_rutas_nuevas);
            no_hay_rutas_nuevas.setTypeface(roboto_black);

        }

        if(recorridoArrayList_actualizado.size() == 0) {
            no_hay_rutas_actualizados.setVisibility(View.VISIBLE);
            no_hay_rutas_actualizados.setText(R.string.no_rutas_actualizadas);
            no_hay_rutas_actualizados.setTypeface(roboto_black);
        }

        RecyclerView lista_recorridos_new = view.findViewById(R.id.lista_new);
        lista_recorridos_new.setLayoutManager(new LinearLayoutManager(getActivity()));
        lista_recorridos_new.setHasFixedSize(true);
        // Each list's adapter gets the same ArrayList whose size was checked above.
        lista_recorridos_new.setAdapter(new RecorridosDialogoAdapter(getActivity(),lista_recorridos_new,recorridoArrayList_nuevo,1));
        lista_recorridos_new.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        lista_recorridos_new.setItemAnimator(new DefaultItemAnimator());

        RecyclerView lista_recorridos_act = view.findViewById(R.id.lista_act);
        lista_recorridos_act.setLayoutManager(new LinearLayoutManager(getActivity()));
        lista_recorridos_act.setHasFixedSize(true);
        lista_recorridos_act.setAdapter(new RecorridosDialogoAdapter(getActivity(),lista_recorridos_act,recorridoArrayList_actualizado,1));
        lista_recorridos_act.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        lista_recorridos_act.setItemAnimator(new DefaultItemAnimator());

        AppCompatCheckBox notificaciones = view.findViewById(R.id.notificacion_new);
        notificaciones.setText(getResources().getString(R.string.no_mostrar));
        // The checkbox reads as "do not show", so it starts checked when the stored notification
        // flag is false. Each change stores the opposite, so checking it saves false.
        notificaciones.setChecked(!preferencias.getNotificacion());
        notificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencias.setNotificacion(!isChecked);
            }
        });

        // With cancelling turned off, this button is the only way to close the dialog.
        builder.setNegativeButton(getString(R.string.ACEPTAR), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);

        AlertDialog alertDialog = builder.create();

        // The dialog is shown here, before it is returned to the fragment.
        alertDialog.show();
        return alertDialog;

    }


}
