/*
 * Lists five information entries about transport networks in a vertical RecyclerView, each pairing
 * a title string with a description string from resources, shown through InformacionAdapter.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Informacion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.InformacionAdapter;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.CInformacion;

import java.util.ArrayList;

public class RutasInformacion extends Fragment {

    /**
     * Kept for the fragment's life and handed to the adapter, which displays it.
     */
    private ArrayList<CInformacion> informacionArrayList = new ArrayList<>();

    public RutasInformacion() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the container adds the view itself.
        return inflater.inflate(R.layout.fragment_rutas_informacion, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Entries are added in a fixed order with ids 1 to 5, and each id pairs a network title
        // with its description string. A view made again for this same fragment starts anew.
        informacionArrayList.clear();
        informacionArrayList.add(new CInformacion(1, getResources().getString(R.string.title_activity_trayectos), getResources().getString(R.string.red_principal)));
        informacionArrayList.add(new CInformacion(2, getResources().getString(R.string.title_activity_trayectos_guagua), getResources().getString(R.string.red_alimentadora)));
        informacionArrayList.add(new CInformacion(3, getResources().getString(R.string.title_activity_trayectoria__ruteros), getResources().getString(R.string.red_rutero)));
        informacionArrayList.add(new CInformacion(4, getResources().getString(R.string.title_activity_trayecto__tren), getResources().getString(R.string.red_ferro)));
        informacionArrayList.add(new CInformacion(5, getResources().getString(R.string.title_activity_trayecto__boteros), getResources().getString(R.string.particular)));
        RecyclerView lista_informacion_operadores = (RecyclerView) getView().findViewById(R.id.lista_informacion_operadores);
        // The RecyclerView's own size does not change with its items, so a change in its content
        // does not make it measure itself again.
        lista_informacion_operadores.setHasFixedSize(true);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getActivity());
        lista_informacion_operadores.setLayoutManager(lManager);
        // The adapter gets the host activity, the filled list and the RecyclerView itself.
        lista_informacion_operadores.setAdapter(new InformacionAdapter(getActivity(), informacionArrayList, lista_informacion_operadores));
    }

}
