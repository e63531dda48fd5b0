/*
 * Shows the outbound stop list of the route chosen in Detalles_Ruta. onActivityCreated copies the
 * route and operator ids from Detalles_Ruta's static fields, prepares the RecyclerView, shows the
 * spinner and launches LoadDataTask. The task reads the stops from HabanaTransDB on a worker
 * thread, then on the main thread hides the spinner and installs a ParadasAdapter built from them.
 * Because the ids are copied only once, Detalles_Ruta must have set them before this fragment's
 * activity is created.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Paradas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas.ParadasAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Ruta;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentRegreso extends Fragment {

    RecyclerView listado_paradas;              //  Referencia del RecyclerView

    /**
     * Progress view from the layout, shown during loading and hidden on completion or
     * cancellation.
     */
    private View mProgressView;

    /**
     * Route id taken from Detalles_Ruta.recorridoId, used as the query key and given to the
     * adapter.
     */
    long recorrido;

    /**
     * Operator id taken from Detalles_Ruta.operadorId, used only as an adapter argument.
     */
    int operador;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmento_listado_paradas, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mProgressView = getView().findViewById(R.id.progress);

        //Obtengo el identificador del Recorrido
        recorrido = Detalles_Ruta.recorridoId;

        operador = Detalles_Ruta.operadorId;

        //Obtengo la referencia del RecyclerView desde el layout del fragmento
        listado_paradas = (RecyclerView) getView().findViewById(R.id.listado_paradas);
        //Optimizo el recyclerview con parametro "true", asi no cambia la altura independientemente del contenido
        listado_paradas.setHasFixedSize(true);

        //Asigno el manejador de Diseño al recyclerview
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getContext());
        listado_paradas.setLayoutManager(lManager);
        //Creo un separador vertical o divisor mostrado entre las celdas de la lista.
        listado_paradas.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        boolean cancel = false;

        if (cancel) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            //Muestro el ProgressBar
            showProgress(true);
            //Obtengo Datos
            new LoadDataTask().execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Setting visibility first makes the spinner appear at once when shown; the listener
        // reapplies the same visibility when the alpha animation ends.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class LoadDataTask  extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled on the worker thread and consumed in onPostExecute on the main thread, after
         * doInBackground has returned.
         */
        ArrayList<Parada> paradas;

        @Override
        protected Boolean doInBackground(Void... params) {
            HabanaTransDB database = HabanaTransDB.getInstance(getContext());
            paradas = database.getParadasForRecorridoRegreso(recorrido);
            // Always true; onPostExecute ignores the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen was left or rotated before the query finished.
            if (!isAdded()) return;
            showProgress(false);

            // 3: listado de paradas de regreso
            ParadasAdapter adapter = new ParadasAdapter(getContext(), listado_paradas, paradas, recorrido, operador, 3);
            listado_paradas.setAdapter(adapter);

        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancellation, hiding the spinner without
            // setting an adapter.
            showProgress(false);
        }
    }

}
