/*
 * Shows the stations of a train route and opens the route on TrayectoTrenMap when one is tapped.
 * The click listener attached in onCreateViewHolder passes the route id and the tapped row's
 * position. It starts the map from the given activity and slides it in from the right.
 * onBindViewHolder sets each row's name and address.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosTrenMap.TrayectoTrenMap;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;

import java.util.ArrayList;

public class ParadasFerroAdapter extends RecyclerView.Adapter<ParadasFerroAdapter.ParadasFerroViewHolder> {

    private ArrayList<Parada> obj;
    private Context ctx;
    private RecyclerView recyclerView;
    /**
     * Used to start the map and set its transition, so no new-task flag is needed.
     */
    private AppCompatActivity activity;
    private long recorrido;

    public ParadasFerroAdapter(Context ctx, ArrayList<Parada> objects,
                               RecyclerView rv, AppCompatActivity act, long recorrido) {
        this.obj = objects;
        this.ctx = ctx;
        recyclerView = rv;
        activity = act;
        this.recorrido = recorrido;
    }

    @Override
    public int getItemCount() {
        return obj.size();
    }

    @Override
    public ParadasFerroViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_parada_ferro, viewGroup, false);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the position matches the row even after recycling.
                int pos = recyclerView.getChildAdapterPosition(view);

                Intent i = new Intent(activity, TrayectoTrenMap.class);
                i.putExtra("recorrido", recorrido);
                i.putExtra("position", pos);
                activity.startActivity(i);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        return new ParadasFerroViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ParadasFerroViewHolder viewHolder, int i) {
        AssetManager assetManager = ctx.getAssets();
        Typeface roboto_medium = Typeface
                .createFromAsset(assetManager, ctx.getString(R.string.roboto_medium));
        viewHolder.nombre_parada.setText(obj.get(i).getNombre());
        viewHolder.nombre_parada.setTypeface(roboto_medium);
        // In this list the puntos_enlace view shows the station's address.
        viewHolder.puntos_enlace.setText(obj.get(i).getDireccion());
    }

    static class ParadasFerroViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nombre_parada, puntos_enlace;

        ParadasFerroViewHolder(View v) {
            super(v);
            nombre_parada = (AppCompatTextView) v.findViewById(R.id.nombre_parada);
            puntos_enlace = (AppCompatTextView) v.findViewById(R.id.puntos_enlace);
        }
    }
}
