/*
 * Shows a plain list of Recorrido rows with name, origin and destination, all using the
 * item_rutas_cursor layout. The status badge is shown only when the actividad value is 2. When an
 * activity is given, a tap looks up the row by its adapter position and passes the route's
 * operator and id to Utils.ClickOperadores. There is no filtering, selection or removal, and the
 * list shown is the one passed to the constructor.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;

public class RecorridosDialogoAdapter extends RecyclerView.Adapter<RecorridosDialogoAdapter.MainViewHolder>{

    private ArrayList<Recorrido> items;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    /**
     * A mode flag read in onBindViewHolder; only the value 2 turns on the status badge.
     */
    private int actividad;

    public RecorridosDialogoAdapter(FragmentActivity activity, RecyclerView recyclerView, ArrayList<Recorrido> recorridos, int actividad){

        //Inicializa el array de recorridos a mostrar
        items = recorridos;
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.actividad = actividad;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rutas_cursor,  parent, false);

        // Without an activity no click listener is attached, so rows don't react to taps.
        if(activity != null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is asked from the RecyclerView at tap time, so a recycled view
                    // maps to the item it shows now. Both lookups use that same position.
                    long idrecorrido = items.get(recyclerView.getChildAdapterPosition(v)).getId();
                    int operador = items.get(recyclerView.getChildAdapterPosition(v)).getOperador();
                    Utils utils = new Utils(activity);
                    utils.ClickOperadores(operador, idrecorrido);
                }

            });
        }

        return new MainViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {

        //Cargando el tipo de letras
        AssetManager assetManager = activity.getAssets();
        // Both typefaces are rebuilt from assets on every bind.
        Typeface roboto_medium = Typeface.createFromAsset(assetManager, activity.getString(R.string.roboto_medium));
        Typeface roboto_condensed_light = Typeface.createFromAsset(assetManager, activity.getString(R.string.roboto_condensed_light));

        final Recorrido currentItem = items.get(position);

        AppCompatTextView nombre = holder.nombre;
        AppCompatTextView origen = holder.origen;
        AppCompatTextView destino = holder.destino;
        AppCompatTextView estado = holder.estado;

        nombre.setText(currentItem.getNombre());
        nombre.setTypeface(roboto_medium);

        //Setea información del recorrido
        String origenst =  currentItem.getOrigen();

        String destinost = currentItem.getDestino();


        origen.setText(origenst);
        origen.setTypeface(roboto_condensed_light);
        destino.setText(destinost);
        destino.setTypeface(roboto_condensed_light);

        //Mostrando la información de la ruta
        if(actividad == 2) {
            // Reached only when actividad is 2, and the badge is set only while
            // getFechaVencimientoRutas returns true. Status 1 shows the nueva label, 2 shows the
            // actualizada label, and any other value hides it.
            HabanaTransDB db = HabanaTransDB.getInstance(activity);
            if (db.getFechaVencimientoRutas()) {
                switch (currentItem.getEstado()) {
                    case 1:
                        estado.setVisibility(View.VISIBLE);
                        estado.setText(activity.getString(R.string.nueva));
                        estado.setBackgroundColor(activity.getResources().getColor(R.color.color_nuevo));
                        break;
                    case 2:
                        estado.setVisibility(View.VISIBLE);
                        estado.setText(activity.getString(R.string.actualizada));
                        estado.setBackgroundColor(activity.getResources().getColor(R.color.color_actualizar));
                        break;
                    default:
                        estado.setVisibility(View.GONE);
                        break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the four text views found once per inflated row, so binding doesn't search the layout
     * again.
     */
    class MainViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nombre;
        AppCompatTextView origen;
        AppCompatTextView destino;
        AppCompatTextView estado;

        MainViewHolder(View itemView) {
            super(itemView);

            nombre = (AppCompatTextView) itemView.findViewById(R.id.nombre_tray);
            origen = (AppCompatTextView) itemView.findViewById(R.id.origen);
            destino = (AppCompatTextView) itemView.findViewById(R.id.destino);
            estado = (AppCompatTextView) itemView.findViewById(R.id.estado);
        }
    }
}
