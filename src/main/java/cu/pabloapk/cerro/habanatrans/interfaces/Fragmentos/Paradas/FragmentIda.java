/*
 * Shows the return-direction stop list of the route chosen in Detalles_Ruta. After the layout is
 * inflated, onActivityCreated reads the route and operator ids from Detalles_Ruta's static fields,
 * sets up the RecyclerView, shows the spinner and starts LoadDataTask. The task queries
 * HabanaTransDB off the main thread, then on the main thread hides the spinner and hands the stops
 * to a ParadasAdapter. The static ids are read once here, so they must be set before this
 * fragment's activity is created.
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
import android.support.v7.widget.DefaultItemAnimator;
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
public class FragmentIda extends Fragment {

    RecyclerView listado_paradas;              //  Referencia del RecyclerView

    /**
     * Spinner from the fragment layout, visible while LoadDataTask runs and hidden when it
     * finishes or is cancelled.
     */
    private View mProgressView;

    /**
     * Route id copied from Detalles_Ruta.recorridoId; it is both the database query key and an
     * adapter argument.
     */
    long recorrido;

    /**
     * Operator id copied from Detalles_Ruta.operadorId and only passed on to ParadasAdapter.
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

        // Views are looked up here rather than in onCreateView because getView() only returns the
        // inflated layout after onCreateView has returned.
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
        listado_paradas.setItemAnimator(new DefaultItemAnimator());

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

        // Visibility is set before the fade so a shown spinner is on screen while its alpha rises;
        // the end listener sets the same value again, fixing the final state once the animation
        // stops.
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
         * Written by doInBackground and read only in onPostExecute, which AsyncTask runs on the
         * main thread after the background step returns.
         */
        ArrayList<Parada> paradas;

        @Override
        protected Boolean doInBackground(Void... params) {
            HabanaTransDB database = HabanaTransDB.getInstance(getContext());
            paradas = database.getParadasForRecorridoIda(recorrido);
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen was left or rotated before the query finished.
            if (!isAdded()) return;
            showProgress(false);

            // 2: listado de paradas de ida
            ParadasAdapter adapter = new ParadasAdapter(getContext(), listado_paradas, paradas, recorrido, operador, 2);
            listado_paradas.setAdapter(adapter);
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute when the task is cancelled, so the spinner is hidden
            // but no adapter is set.
            showProgress(false);
        }
    }

}
