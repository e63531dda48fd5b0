/*
 * Shows a dialog with one terminal's address, a header in that terminal's color, and the list of
 * routes that serve it. The data is loaded from HabanaTransDB on a background AsyncTask while a
 * spinner shows. LoadDataTask sets the terminal field and a cursor off the UI thread. Back on the
 * UI thread it hands the cursor to the list adapter and fills the header, and onDestroy closes
 * that cursor. Tapping a route starts MostrarRecorridoHilo, which, by tipo_mapa, has Mapa or
 * TerminalMap draw that route, and this dialog closes. When Preferencias reports no tablet, the
 * positive button places a call through Utils for the loaded terminal.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.RutaTerminalCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.Mapa;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TerminalMap;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Terminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import net.sqlcipher.Cursor;

@SuppressLint("ValidFragment")
public class DialogoTerminal extends DialogFragment {

    /**
     * Set by LoadDataTask on its worker thread and null until then, which the call button checks.
     */
    private Terminal terminal;
    protected Preferencias preferencias;
    private View mProgressView;
    private LinearLayout linearLayout;
    private TextView description, titulo_terminal;
    private AppCompatActivity activity;
    /**
     * Row id of the terminal to show; it goes to getTerminal and, cast to int, picks the call
     * button color and is passed on when a route is drawn.
     */
    private long id_terminal;
    private ListView lista_rutas_terminales;
    /**
     * Chooses the drawing path in MostrarRecorridoHilo: 1 uses Mapa, 2 uses TerminalMap, and 0 or
     * any other value draws nothing.
     */
    private int tipo_mapa;
    private Utils utils;


    /**
     * The arguments are kept only in fields, not in the fragment's arguments Bundle, so only an
     * instance made through this constructor has them; the lint check for such fragment
     * constructors is silenced.
     */
    @SuppressLint("ValidFragment")
    public DialogoTerminal(AppCompatActivity activity, long id_terminal, int mapa) {
        this.activity = activity;
        this.id_terminal = id_terminal;
        this.tipo_mapa = mapa;

    }

    /**
     * Used when the system recreates the dialog, as on rotation. The terminal and map passed to
     * the other constructor are lost, so the dialog closes itself.
     */
    public DialogoTerminal() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null activity means the no-argument constructor ran; the base class's plain Dialog is
        // returned because this method must not return null.
        if (activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        /*Creando el dialogo*/
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /*Hallando la vista del dialogo*/
        View v = getActivity().getLayoutInflater().inflate(R.layout.detalles__terminal, null);
        builder.setView(v);
        mProgressView = v.findViewById(R.id.progress);
        linearLayout = v.findViewById(R.id.linear_direccion);
        description = v.findViewById(R.id.recorridoDescripcion2);
        titulo_terminal = v.findViewById(R.id.titulo_terminal);
        titulo_terminal.setVisibility(View.VISIBLE);
        preferencias = new Preferencias(getContext());
        utils = new Utils(getContext());
        lista_rutas_terminales = v.findViewById(R.id.lista_rutas_terminal);
        /*Lanzando el hilo asincrono*/
        boolean error = false;
        if (error) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The spinner is shown before the task starts; only LoadDataTask's onPostExecute or
            // onCancelled hides it again.
            showProgress(true);
            new LoadDataTask().execute();
        }
        /*Asignando texto para los botones*/
        builder.setPositiveButton(getString(R.string.llamar), null);
        builder.setNegativeButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        /*Creando el dialogo particular*/
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is done here and not in onCreateDialog because AlertDialog creates its buttons only
        // once the dialog is shown, which DialogFragment does in onStart; before that, getButton
        // returns null.
        AlertDialog dialogo = (AlertDialog) getDialog();
        Button button_rutas_cancelar = dialogo.getButton(DialogInterface.BUTTON_NEGATIVE);
        button_rutas_cancelar.setTextColor(getResources().getColor(R.color.negro_difus));
        Preferencias prefs = new Preferencias(getContext());
        // On tablets the positive button keeps its default handling; with the null listener, a tap
        // only dismisses the dialog.
        if (!prefs.esTablet(getContext())) {
            Button button_llamar = dialogo.getButton(DialogInterface.BUTTON_POSITIVE);
            button_llamar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before LoadDataTask has set terminal there is nothing to call yet.
                    if (terminal != null)
                        utils.LlamarPreferencias(terminal, activity);
                }
            });
            // The id is cast to int for ColoresTerminal, the same lookup that later colors the
            // header from terminal.getId().
            int id = (int) id_terminal;
            button_llamar.setTextColor(utils.ColoresTerminal(id));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The routes' cursor is closed with the dialog.
        if (lista_rutas_terminales != null && lista_rutas_terminales.getAdapter() != null)
            ((RutaTerminalCursorAdapter) lista_rutas_terminales.getAdapter()).getCursor().close();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Fade the progress spinner in or out with the ViewPropertyAnimator APIs.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set before the fade, so the spinner can be seen while its alpha rises.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the target visibility again once the fade ends.
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Every run returns true, and onPostExecute never reads the result.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Opened in doInBackground, then owned by the list adapter, or closed in onPostExecute
         * when the fragment is no longer added.
         */
        Cursor cursor;

        @Override
        protected Boolean doInBackground(Void... params) {
            HabanaTransDB db = HabanaTransDB.getInstance(getContext());
            terminal = db.getTerminal(id_terminal);
            // Uses terminal right away, so it has to be loaded before its routes are queried.
            cursor = db.getRecorridosForTerminalCursor(terminal.getId());
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Closed before the load finished: the dialog has no views to fill, and no list takes
            // the cursor.
            if (!isAdded()) {
                cursor.close();
                return;
            }
            showProgress(false);
            int item_rutas_cursorLayoutId = R.layout.item_rutas_cursor;
            // Columns and views pair by position: "origen", at index 1, fills R.id.origen, and
            // "ruta" and "destino" fill the views at their own indexes.
            final String[] columnasQueBuscamos = new String[]{"ruta", "origen", "destino"};
            final int[] EnlazamosConEstasVistas = new int[]{R.id.nombre_tray, R.id.origen, R.id.destino};
            final int banderaPorDefecto = 0;
            RutaTerminalCursorAdapter cursorAdaptador;
            // The cursor from doInBackground is handed to the adapter here; onDestroy closes it.
            cursorAdaptador = new RutaTerminalCursorAdapter(getContext(), item_rutas_cursorLayoutId, cursor, columnasQueBuscamos, EnlazamosConEstasVistas, banderaPorDefecto);

            lista_rutas_terminales.setAdapter(cursorAdaptador);
            // id is the clicked row's id as the cursor adapter reports it, passed on as the route
            // id.
            lista_rutas_terminales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // execute runs onPreExecute at once on this thread, so the progress dialog
                    // shows while this fragment is still attached; dismiss then closes only this
                    // dialog, and the drawing goes on in the background.
                    new MostrarRecorridoHilo(activity, id, id_terminal).execute();
                    dismiss();
                }
            });
            description.setText(terminal.getDireccion());
            int id = terminal.getId();
            // The address row and the title share the terminal's color.
            int color = utils.ColoresTerminal(id);
            linearLayout.setBackgroundColor(color);
            titulo_terminal.setBackgroundColor(color);
            // The title is the Rutas_T string followed by the terminal name; the span runs from 0
            // to the full length, so the whole title takes the roboto_light face.
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.Rutas_T) + terminal.getNombre());
            MyTypeface font = new MyTypeface(activity, getString(R.string.roboto_light));
            spannableString.setSpan(font, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titulo_terminal.setText(spannableString);
        }

        @Override
        protected void onCancelled() {
            // A cancelled load still hides the spinner.
            showProgress(false);

        }
    }

    /**
     * Draws the chosen route through one of two map classes off the UI thread, while a
     * ProgressDialog shows the dibujando message.
     */
    private class MostrarRecorridoHilo extends AsyncTask<Void, Void, Void> {
        Context context;
        HabanaTransDB database;
        private ProgressDialog dialog;
        /**
         * Inside this class, this id_terminal hides the outer field of the same name.
         */
        long id_terminal;
        long idrecorrido;

        MostrarRecorridoHilo(Context context, long idrecorrido, long id_terminal) {
            this.context = context;
            this.id_terminal = id_terminal;
            this.idrecorrido = idrecorrido;
            // Built from the host activity at construction, while the fragment is still attached;
            // getActivity returns null once the fragment is detached.
            dialog = new ProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            database = HabanaTransDB.getInstance(context);
            // Cases 1 and 2 take the same steps on different classes. If TieneLinea holds, the
            // route is drawn with 2, and also with 3 if TieneLineaRegreso holds; then the stops
            // for the route and terminal are added. For example, tipo_mapa 2 with both checks true
            // calls LineaTerminal twice and then ParadasTerminal.
            switch (tipo_mapa) {
                case 0:
                    break;
                case 1:
                    if (database.TieneLinea(idrecorrido)) {
                        Mapa.LineaCercana(idrecorrido, 2);
                        if (database.TieneLineaRegreso(idrecorrido))
                            Mapa.LineaCercana(idrecorrido, 3);
                    }

                    Mapa.ParadasCercanas(activity, idrecorrido, (int) id_terminal);

                    break;
                case 2:
                    if (database.TieneLinea(idrecorrido)) {
                        TerminalMap.LineaTerminal(idrecorrido, 2);
                        if (database.TieneLineaRegreso(idrecorrido))
                            TerminalMap.LineaTerminal(idrecorrido, 3);
                    }
                    TerminalMap.ParadasTerminal(activity, idrecorrido, (int) id_terminal);
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            // The isShowing guard leaves a dialog that is already closed alone.
            if (dialog.isShowing()) {
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.dibujando));
            dialog.show();
        }
    }

}
