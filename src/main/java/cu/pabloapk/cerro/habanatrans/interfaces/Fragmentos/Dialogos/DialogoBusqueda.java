/*
 * Lists the routes that searchRecorridoForCallesCursor finds for a query and, when one is tapped,
 * draws that route on the map. onCreateDialog runs the search through HabanaTransDB, passes the
 * resulting cursor to a RutasCursorAdapter and keeps the cursor open until onDestroy. A tap reads
 * the terminal and operator from the tapped row, starts MostrarRecorridoHilo and closes the
 * dialog. The task draws the route lines and stops through Mapa's static methods while a progress
 * dialog is shown. The activity is kept in a static field because the static task also reads it.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RutasCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.Mapa;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

@SuppressLint("ValidFragment")
public class DialogoBusqueda extends DialogFragment {
    /**
     * Static so the static MostrarRecorridoHilo can reach it; each new instance overwrites the
     * value for all instances.
     */
    static AppCompatActivity activity;
    String query;
    /**
     * Owned by this dialog: the list adapter reads from it, and onDestroy closes it.
     */
    private Cursor resultados;

    @SuppressLint("ValidFragment")
    public DialogoBusqueda(String query, AppCompatActivity activity){
        this.query = query;
        DialogoBusqueda.activity = activity;
    }

    /**
     * Used when the system recreates the dialog, as on rotation. The query passed to the other
     * constructor is lost, so the dialog closes itself.
     */
    public DialogoBusqueda() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (query == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.rutas_for_calles, null);
        // The query stays null only when the no-argument constructor is used, which is how
        // onCreateDialog detects a recreated instance.
        resultados = HabanaTransDB.getInstance(getContext()).searchRecorridoForCallesCursor(query);
        int item_rutas_cursor = R.layout.item_rutas_cursor;
        int[] xml_id = {R.id.nombre_tray,R.id.origen,R.id.destino};
        String[] column = {"ruta","origen","destino"};

        builder.setTitle(getResources().getString(R.string.resultados_busqueda));
        // With zero rows, the message names the query next to the empty list, for example the
        // not-found text followed by " 23".
        if (resultados.getCount() == 0) {
            builder.setMessage(getResources().getString(R.string.no_encontrados) + " " + query);
        }
        ListView listView_rutas = (ListView) v.findViewById(R.id.rutas_calles);
        RutasCursorAdapter adapterrutas = new RutasCursorAdapter(activity,
                item_rutas_cursor, resultados, column, xml_id, 0);
        listView_rutas.setAdapter(adapterrutas);
        listView_rutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor is moved to the tapped row first, because the getInt calls read from
                // whichever row the cursor is on.
                resultados.moveToPosition(position);
                int id_terminal = resultados.getInt(resultados.getColumnIndex("id_terminal"));
                int id_operador = resultados.getInt(resultados.getColumnIndex("operador"));
                // The row id that the adapter reports for the tapped item is passed as the route
                // id. The values are read before dismiss, because dismissing leads to onDestroy,
                // which closes the cursor.
                new MostrarRecorridoHilo(getContext(),id,id_terminal,id_operador).execute();
                dismiss();
            }
        });
        builder.setView(v);
        // Not cancelable: only the close button or a selection closes it. Set on the fragment,
        // which applies its own flag to the dialog it shows.
        setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return  builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list's cursor is closed with the dialog.
        if (resultados != null) resultados.close();
    }

    /**
     * Runs the map drawing off the main thread and shows a progress dialog from onPreExecute until
     * onPostExecute.
     */
    private static class MostrarRecorridoHilo extends AsyncTask<Void, Void, Void> {
        Context context;
        private ProgressDialog dialog;
        long idrecorrido;
        HabanaTransDB database;
        int id_terminal;
        private int tipo;

        MostrarRecorridoHilo(Context context, long idrecorrido, int id_terminal, int tipo){
            this.context = context;
            this.id_terminal = id_terminal;
            this.idrecorrido = idrecorrido;
            dialog = new ProgressDialog(context);
            this.tipo = tipo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            database = HabanaTransDB.getInstance(context);
            if(database.TieneLinea(idrecorrido)){
                Mapa.LineaCercana(idrecorrido, 2);
                if(database.TieneLineaRegreso(idrecorrido)){
                    Mapa.LineaCercana(idrecorrido, 3);
                }
            }
            // El operador 4 corresponde a los trenes
            if(tipo == 4){
                // Operator 4 uses the train stop lookup; every other operator uses
                // ParadasCercanas.
                Mapa.ParadasCercanasTren(activity, idrecorrido, id_terminal);
            }else {
                Mapa.ParadasCercanas(activity, idrecorrido, id_terminal);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is closed only if it is still showing.
            if (dialog.isShowing())
            {
                dialog.setCancelable(false);
                dialog.dismiss();
                dialog.cancel();
            }
        }
        @Override
        protected void onPreExecute() {
            dialog.setMessage(context.getString(R.string.dibujando));
            dialog.show();
        }
    }
}
