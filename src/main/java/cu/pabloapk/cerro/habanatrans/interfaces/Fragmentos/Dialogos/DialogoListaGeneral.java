/*
 * Shows every route in a searchable list dialog and, when one is tapped, draws that route on the
 * map. LoadDataTask runs the general route query in the background and binds the result to a
 * RutasCursorAdapter on the main thread. The same task installs the click handler and a
 * FilterQueryProvider, so each change of search text re-queries the database by keyword. A click
 * starts MostrarRecorridoHilo, which asks Mapa for the route's lines and nearby stops behind a
 * progress dialog, and then the list dialog closes. The host activity must come through the
 * one-argument constructor, because without it the dialog dismisses itself.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RutasCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.Mapa;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

@SuppressLint("ValidFragment")
public class DialogoListaGeneral extends DialogFragment implements SearchView.OnQueryTextListener {

    private ListView lista_recorridos;
    /**
     * Set only by the one-argument constructor, so it is null after the system recreates the
     * fragment; onCreateDialog checks that first.
     */
    private AppCompatActivity activity;
    /**
     * Progress indicator that stays visible until LoadDataTask has the cursor ready.
     */
    private View mProgressView;
    /**
     * Null until LoadDataTask's onPostExecute runs, which is why onQueryTextChange and onDestroy
     * check it.
     */
    private RutasCursorAdapter adapterrutas;

    @SuppressLint("ValidFragment")
    public DialogoListaGeneral(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Used when the system recreates the dialog, as on rotation. The activity passed to the other
     * constructor is lost, so the dialog closes itself.
     */
    public DialogoListaGeneral() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity == null) {
            dismiss();
            // A plain dialog is still returned because onCreateDialog must hand back a non-null
            // Dialog even while dismissing.
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.lista_rutas, null);

        AssetManager assetManager = getActivity().getAssets();
        Typeface roboto_light = Typeface.createFromAsset(assetManager, getString(R.string.roboto_light));

        AppCompatTextView titulo = view.findViewById(R.id.titulo);
        titulo.setTypeface(roboto_light);

        lista_recorridos = view.findViewById(R.id.lista_recorridos);
        mProgressView =  view.findViewById(R.id.progress);
        SearchView searchView = view.findViewById(R.id.buscador);

        // The search service supplies the searchable configuration declared for the host
        // activity's component, which the SearchView then uses.
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        // Text changes are delivered to this fragment's onQueryTextChange, which drives the
        // adapter filter.
        searchView.setOnQueryTextListener(this);
        boolean cancel = false;
        if (cancel) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The progress view stays up until the task's onPostExecute hides it, because the list
            // has no adapter before then.
            showProgress(true);
            new LoadDataTask().execute();
        }

        builder.setView(view);
        builder.setNegativeButton(getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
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


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of text goes through the FilterQueryProvider set in LoadDataTask. Before
        // that task has set the adapter there is nothing to filter yet.
        if (adapterrutas != null)
            adapterrutas.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor the list shows, the first one or the last filter's, is closed with the dialog.
        if (adapterrutas != null) adapterrutas.getCursor().close();
    }

        /**
         * Runs the general route query off the main thread, then binds the cursor to the list
         * together with its click and filter handlers.
         */
        private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
            private HabanaTransDB database;
            Cursor cursorrutas;

            @Override
            protected Boolean doInBackground(Void... params) {


                // Kept in a field so that the click and filter callbacks, which run later, can
                // query the same database.
                database = HabanaTransDB.getInstance(getContext());
                cursorrutas = database.searchRutasCursorGeneral();

                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);
                // Closed before the query finished: the dialog has no views to fill, and no list
                // takes the cursor.
                if (!isAdded()) {
                    cursorrutas.close();
                    return;
                }

                showProgress(false);


                // Each column feeds the view at the same index in the array below: ruta goes to
                // nombre_tray, origen to origen and destino to destino.
                String[] column = new String[]{
                        "ruta",
                        "origen",
                        "destino"
                };

                adapterrutas = new RutasCursorAdapter(activity, R.layout.item_rutas_cursor, cursorrutas,
                        column, new int[]{
                        R.id.nombre_tray,
                        R.id.origen,
                        R.id.destino
                },
                        0);

                lista_recorridos.setAdapter(adapterrutas);
                lista_recorridos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The adapter row id is the route id; the terminal and operator are read
                        // from that route, since a filter replaces the rows the list shows.
                        Recorrido recorrido = database.getRecorrido(id);
                        int id_terminal = recorrido.getTerminal();
                        int id_operador = recorrido.getOperador();

                        // The route's operator is passed as tipo, and MostrarRecorridoHilo draws
                        // train stops when it equals 4.
                        new MostrarRecorridoHilo(activity, id, id_terminal, id_operador).execute();

                        // The task already built its ProgressDialog from the host activity in its
                        // constructor, so that dialog does not depend on this fragment staying
                        // open.
                        dismiss();

                    }
                });

                adapterrutas.setFilterQueryProvider(new FilterQueryProvider() {
                    @Override
                    public Cursor runQuery(CharSequence constraint) {
                        // Matches the typed text against the palabras_claves column. The adapter's
                        // filter runs this query on a worker thread and then swaps the returned
                        // cursor into the list.
                        return database.fetchdatabyfilterGeneral(constraint.toString(), "palabras_claves");
                    }
                });


            }

            @Override
            protected void onCancelled() {
                showProgress(false);
            }

        }

    /**
     * Draws one route on the map behind a progress dialog. It calls Mapa.LineaCercana with 2 when
     * the route has a line, and again with 3 when it also has a return line. It then asks Mapa for
     * nearby stops, using the train variant when tipo is 4.
     */
    private class MostrarRecorridoHilo extends AsyncTask<Void, Void, Void> {

        long idrecorrido;
        int id_terminal;
        Context context;
        private ProgressDialog dialog;
        HabanaTransDB database;
        private int tipo;

        MostrarRecorridoHilo(Context context, long idrecorrido, int id_terminal, int tipo) {
            this.context = context;
            this.id_terminal = id_terminal;
            this.idrecorrido = idrecorrido;
            // Built while the fragment is still attached, because the caller dismisses the
            // fragment right after execute.
            dialog = new ProgressDialog(getActivity());
            this.tipo = tipo;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            database = HabanaTransDB.getInstance(context);
            // The return-line check runs only for routes that have a line at all.
            if (database.TieneLinea(idrecorrido)) {
                Mapa.LineaCercana(idrecorrido, 2);
                if (database.TieneLineaRegreso(idrecorrido)) {
                    Mapa.LineaCercana(idrecorrido, 3);
                }

            }


            if (tipo == 4) {
                Mapa.ParadasCercanasTren(activity, idrecorrido, id_terminal);
            } else {
                Mapa.ParadasCercanas(activity, idrecorrido, id_terminal);
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Only a dialog that is still showing gets closed here.
            if (dialog.isShowing()) {
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the message shows while Mapa is
            // working.
            dialog.setMessage(getString(R.string.dibujando));
            dialog.show();
        }

    }


}
