/*
 * Main list of transport operators, with a menu entry that opens Favoritos. onActivityCreated sets
 * up the RecyclerView, shows a progress view and starts LoadDataTask. The task fills six fixed
 * OperadorObj entries from string resources and, when notifications are on and routes are due,
 * schedules the route-update dialog. onPostExecute then hides the progress view and attaches an
 * OperadorAdapter over the list. preferencias must be set before the task starts because
 * doInBackground reads it.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.OperadorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Extras.Favoritos;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoRutasAct;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.OperadorObj;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Operador extends Fragment {
    private RecyclerView lista_operadores;
    private View mProgressView;

    protected Preferencias preferencias;
    /**
     * Assigned from the background thread in LoadDataTask, so it is null until that task has run.
     */
    protected HabanaTransDB database;

    @SuppressLint("ValidFragment")
    public Operador() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mapa_favoritos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorito) {
            Intent fav_ruta = new Intent(getActivity(), Favoritos.class);
            startActivity(fav_ruta);
        }
        // The superclass result is returned even after the favourites screen is started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_operador, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferencias = new Preferencias(getContext());

        mProgressView = getView().findViewById(R.id.progress);

        Typeface roboto_light = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.roboto_light));
        TextView subtitulo_app = (TextView) getView().findViewById(R.id.subtitulo_app);
        subtitulo_app.setText(getResources().getString(R.string.nombre_sistema));
        subtitulo_app.setTypeface(roboto_light);

        lista_operadores = (RecyclerView) getView().findViewById(R.id.lista_operadores);
        // The list's size does not depend on its contents, so RecyclerView can skip layout passes
        // when items change.
        lista_operadores.setHasFixedSize(true);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getActivity());
        lista_operadores.setLayoutManager(lManager);
        lista_operadores.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        boolean cancel = false;

        if (cancel) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The progress view is shown before the task starts and hidden again in onPostExecute
            // or onCancelled.
            showProgress(true);
            new LoadDataTask().execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The list is filled in doInBackground and read in onPostExecute on the UI thread; AsyncTask
     * lets each instance execute only once, so a new one is created per load.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<OperadorObj> operadorObjs = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            // Ids run from 1 to 6; the rutero entry uses precio_rutero, the boteros entry
            // precio_particular, the habanabustur entry precio_habanabustur, and the others
            // precio_general.
            operadorObjs.add(new OperadorObj(1,
                    getResources().getString(R.string.title_activity_trayectos),
                    getString(R.string.precio_general)));
            operadorObjs.add(new OperadorObj(2,
                    getResources().getString(R.string.title_activity_trayectos_guagua),
                    getString(R.string.precio_general)));
            operadorObjs.add(new OperadorObj(3,
                    getResources().getString(R.string.title_activity_trayectoria__ruteros),
                    getString(R.string.precio_rutero)));
            operadorObjs.add(new OperadorObj(4,
                    getResources().getString(R.string.title_activity_trayecto__tren),
                    getString(R.string.precio_general)));
            operadorObjs.add(new OperadorObj(5,
                    getResources().getString(R.string.title_activity_trayecto__boteros),
                    getString(R.string.precio_particular)));
            operadorObjs.add(new OperadorObj(6,
                    getResources().getString(R.string.title_activity_trayecto__habanabustur),
                    getString(R.string.precio_habanabustur)));

            database = HabanaTransDB.getInstance(getContext());

            // The route-update dialog appears only when notifications are enabled and
            // getFechaVencimientoRutas() returns true. Its fragment transaction is committed on the
            // UI thread, and only while this screen is added and its state is not saved.
            if (preferencias.getNotificacion() && database.getFechaVencimientoRutas()) {
                lista_operadores.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !isStateSaved())
                            new DialogoRutasAct().show(getFragmentManager(), "");
                    }
                });
            }
            // The result is always true and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen was left or rotated before the query finished.
            if (!isAdded()) return;
            showProgress(false);
            // The adapter receives the RecyclerView, the activity and the six-entry list built in
            // the background.
            lista_operadores.setAdapter(new OperadorAdapter
                    (getContext(), lista_operadores, getActivity(), operadorObjs));
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after a cancel, so the progress view
            // is still hidden.
            showProgress(false);
        }
    }
}
