/*
 * Shows one stop's name, its address and the routes that serve it. In modo 2 it also shows the
 * distance to the stop and a three-column grid of tappable route names. The distance is read from
 * the static MarkerParadaDistancia.resulfinal and rounded to one decimal place by Redondear.
 * Tapping a grid item starts MostrarRecorridoHilo, which asks Mapa for that route's lines and
 * nearby stops, and closes the dialog. The activity and stop data must come through the
 * five-argument constructor, because without them the dialog dismisses itself.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.DividerItemDecorationMio;
import cu.pabloapk.cerro.habanatrans.controlador.utilesmap.Markers.MarkerParadaDistancia;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.Mapa;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DialogoParada extends DialogFragment  {

    /**
     * Routes serving the stop; their names fill both the space-separated text row and the grid.
     */
    private ArrayList<Recorrido> recorridos = new ArrayList();
    private String nombre;
    private String direccion;
    private AppCompatActivity activity;
    /**
     * Only the value 2 shows the distance and the clickable grid; any other value shows the text
     * row of names.
     */
    private int modo;

    @SuppressLint("ValidFragment")
    public DialogoParada(String nombre, String direccion, ArrayList<Recorrido> recorridos, int modo, AppCompatActivity activity) {
        this.recorridos = recorridos;
        this.nombre = nombre;
        this.direccion = direccion;
        this.modo = modo;
        this.activity = activity;

    }

    /**
     * Used when the system recreates the dialog, as on rotation. The stop passed to the other
     * constructor is lost, so the dialog closes itself.
     */
    public DialogoParada() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (activity == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        AssetManager assetManager = getContext().getAssets();
        Typeface roboto_medium = Typeface.createFromAsset(assetManager, getContext().getString(R.string.roboto_medium));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialogo_parada, null);

        AppCompatTextView distancia = view.findViewById(R.id.distancia);
        // Read from a static field, so it holds whatever the marker code stored there last.
        double vdistancia = MarkerParadaDistancia.resulfinal;
        // For example, 123.456 becomes 123.5, which is then shown as "123.5 m".
        double redondeo = Redondear(vdistancia, 1);

        AppCompatTextView nombre_rutas_lineal = view.findViewById(R.id.nombre_rutas_lineal);
        LinearLayout linearLayout = view.findViewById(R.id.rutas_lineal);

        View linea = view.findViewById(R.id.linea);

        // In modo 2 the grid replaces the linear row of route names, and the distance label
        // becomes visible.
        if (modo == 2) {

            RecyclerView rutas_parad = view.findViewById(R.id.rutas_parad);
            rutas_parad.setVisibility(View.VISIBLE);
            rutas_parad.setHasFixedSize(true);

            linearLayout.setVisibility(View.GONE);
            distancia.setVisibility(View.VISIBLE);
            distancia.setText(getString(R.string.distancia_a_parada) + redondeo + " m");

            RecyclerView.LayoutManager lManager;

            // Three route names per row.
            lManager = new GridLayoutManager(getContext(), 3);
            rutas_parad.setLayoutManager(lManager);
            // Divider orientation is horizontal, with 1 as the third argument to
            // DividerItemDecorationMio.
            rutas_parad.addItemDecoration(new DividerItemDecorationMio(getContext(), LinearLayoutManager.HORIZONTAL, 1));
            rutas_parad.setItemAnimator(new DefaultItemAnimator());
            // Clicks are wired in the adapter only for modo == 2, which always holds inside this
            // branch.
            ParadaDesennoAdapter adaptador = new ParadaDesennoAdapter(recorridos, rutas_parad, modo, activity);
            rutas_parad.setAdapter(adaptador);
        }

        // The separator line is hidden for every modo value.
        linea.setVisibility(View.GONE);

        AppCompatTextView nombre_parada = view.findViewById(R.id.nombre_parada);
        AppCompatTextView direccion_parada = view.findViewById(R.id.direccion_parada);

        AppCompatImageView img_dir = view.findViewById(R.id.img_dir);
        // Any address containing the text PRECIO hides the direction icon.
        if (direccion.contains("PRECIO")) {
            img_dir.setVisibility(View.GONE);
        }

        // Each name is prefixed by a space, so routes A and B give " A B", and an empty list
        // leaves the text empty.
        String rutas = "";
        for (Recorrido recorrido : recorridos) {
            rutas = rutas + " " + recorrido.getNombre();
        }

        // Set for every modo, although in modo 2 its container is hidden.
        nombre_rutas_lineal.setText(rutas);
        nombre_parada.setText(nombre);
        nombre_parada.setTypeface(roboto_medium);
        direccion_parada.setText(direccion);

        builder.setView(view);
        builder.setNegativeButton(getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Redondear numero.
     */
    private double Redondear(double valor, int decimales) {
        // Scales by 10^decimales, rounds to the nearest whole number with ties to even
        // (Math.rint), then scales back. For example, 12.34 with 1 decimal gives 123.4, which
        // rounds to 123.0 and returns 12.3, while 0.25 gives 2.5, which rounds to 2.0 and returns
        // 0.2. The factor is an int, so it holds 10^decimales only for decimales from 0 to 9.
        int factor = (int) Math.pow(10, decimales);
        return Math.rint(valor * factor) / factor;
    }

    /**
     * Grid adapter of route names. Items are clickable only when modo is 2.
     */
    class ParadaDesennoAdapter extends RecyclerView.Adapter<ParadaDesennoAdapter.ParadaDesennoViewHolder> {

        private ArrayList<Recorrido> datos;
        private int modo;
        private RecyclerView recyclerView;
        private AppCompatActivity activity;

        ParadaDesennoAdapter(ArrayList<Recorrido> datos, RecyclerView recyclerView, int modo, AppCompatActivity activity) {
            this.datos = datos;
            this.recyclerView = recyclerView;
            this.modo = modo;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // One grid cell per route in datos.
            return datos.size();
        }

        @Override
        public ParadaDesennoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ruta_parada, parent, false);
            // For other modo values the items only display names.
            if (modo == 2) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getChildAdapterPosition maps the tapped view back to its index in datos,
                        // and that entry supplies the route id and terminal.
                        long idrecorrido = (datos.get(recyclerView.getChildAdapterPosition(v))).getId();
                        int id_terminal = (datos.get(recyclerView.getChildAdapterPosition(v))).getTerminal();
                        new MostrarRecorridoHilo(activity, idrecorrido, id_terminal).execute();

                        // The drawing task has already created its ProgressDialog from the host
                        // activity, so closing this fragment does not remove it.
                        dismiss();

                    }

                });
            }
            return new ParadaDesennoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ParadaDesennoViewHolder holder, int position) {

            // Only the route name is bound; the click handler reads the rest from datos at click
            // time.
            holder.ruta.setText(datos.get(position).getNombre());

        }

        class ParadaDesennoViewHolder extends RecyclerView.ViewHolder {
            public TextView ruta;


            ParadaDesennoViewHolder(View v) {
                super(v);
                ruta = v.findViewById(R.id.ruta);
            }
        }
    }

    /**
     * Draws one route on the map behind a progress dialog. It calls Mapa.LineaCercana with 2 when
     * the route has a line, and with 3 when it also has a return line, then always asks for
     * regular nearby stops.
     */
    private class MostrarRecorridoHilo extends AsyncTask<Void, Void, Void> {

        long idrecorrido;
        int id_terminal;
        Context context;
        private ProgressDialog dialog;
        HabanaTransDB database;

        MostrarRecorridoHilo(Context context, long idrecorrido, int id_terminal) {
            this.context = context;
            this.id_terminal = id_terminal;
            this.idrecorrido = idrecorrido;
            // Built from the host activity while the fragment is still attached, before the click
            // handler dismisses it.
            dialog = new ProgressDialog(getActivity());

        }

        @Override
        protected Void doInBackground(Void... voids) {
            database = HabanaTransDB.getInstance(context);
            // The return-line check runs only when the route has a line at all.
            if (database.TieneLinea(idrecorrido)) {
                Mapa.LineaCercana(idrecorrido, 2);
                if (database.TieneLineaRegreso(idrecorrido)) {
                    Mapa.LineaCercana(idrecorrido, 3);
                }

            }

            Mapa.ParadasCercanas(activity, idrecorrido, id_terminal);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Closes the progress dialog on the main thread once drawing has finished, but only if
            // it is still showing.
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
