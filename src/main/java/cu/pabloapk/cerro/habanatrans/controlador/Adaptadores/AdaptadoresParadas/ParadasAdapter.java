/*
 * Shows the stops of one route in a RecyclerView and opens the whole route on a map when a stop is
 * tapped. The constructor fixes the stop list, the route id, the operator id and the trip type.
 * onCreateViewHolder attaches a click listener that passes these, plus the tapped row's position,
 * to TrayectoTotalMap. onBindViewHolder fills in the name, address and linked routes of each stop.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;

import java.util.ArrayList;

public class ParadasAdapter extends RecyclerView.Adapter <ParadasAdapter.ParadaViewHolder>{

    private ArrayList<Parada> objects;
    private Context ctx;
    /**
     * Needed to turn a tapped view back into its adapter position.
     */
    private RecyclerView recyclerView;
    private long recorridoId = 0;
    /**
     * Operator and trip type are passed unchanged to the map screen.
     */
    private int operadorid = 0, tipo_recorrido;

    public ParadasAdapter(Context ctx, RecyclerView recyclerView, ArrayList<Parada> objects,
                          long recorrido, int operador, int tipo_recorrido) {
        this.objects = objects;
        this.ctx = ctx;
        this.recyclerView = recyclerView;
        recorridoId = recorrido;
        operadorid = operador;
        this.tipo_recorrido = tipo_recorrido;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * The listener is set once per created view, not per bind, so it reads the position at click
     * time instead of capturing i.
     */
    @Override
    public ParadaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_paradas, viewGroup, false);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getChildAdapterPosition gives the row's current position in the adapter, which
                // stays correct after rows are recycled or rebound.
                int pos = recyclerView.getChildAdapterPosition(view);
                Intent i = new Intent(ctx, TrayectoTotalMap.class);
                i.putExtra("tipo_recorrido", tipo_recorrido);
                i.putExtra("recorrido", recorridoId);
                // The map loads the same list in the same order, so it gets the row's index. A
                // HabanaBusTur list holds both directions, where posicion restarts at 1.
                i.putExtra("position", pos);
                i.putExtra("fragment_operador", operadorid);
                // ctx may not be an Activity, and starting an activity from a non-Activity context
                // needs this flag.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            }
        });

        return new ParadaViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ParadaViewHolder viewHolder, int i) {
        // The font is loaded from assets on each bind.
        AssetManager assetManager = ctx.getAssets();
        Typeface roboto_medium = Typeface
                .createFromAsset(assetManager, ctx.getString(R.string.roboto_medium));
        Parada p = objects.get(i);
        viewHolder.nombre_parada.setText(p.getNombre());
        viewHolder.nombre_parada.setTypeface(roboto_medium);
        viewHolder.direccion_parada.setText(p.getDireccion());
        // Each route name is appended after a space, so routes A and B give " A B".
        String rutas = "";
       for(Recorrido o : p.getRutas()){
            rutas += " "+o.getNombre();
        }
        // The links text is set when the stop has at least one route, and cleared otherwise so a
        // recycled row does not keep the routes of the stop it showed before.
        if(!rutas.contentEquals(""))
            viewHolder.puntos_enlace.setText(rutas);
        else
            viewHolder.puntos_enlace.setText("");
        // The route-type strip is always hidden in this list.
        viewHolder.linear_tipo_ruta.setVisibility(View.GONE);
    }

    /**
     * Caches the child views of item_paradas once per created row.
     */
    static class ParadaViewHolder extends RecyclerView.ViewHolder{

        public AppCompatTextView  tipo_recorrido;
        AppCompatTextView nombre_parada, direccion_parada, puntos_enlace;
        AppCompatImageView imageView;
        LinearLayout linear_tipo_ruta;

        ParadaViewHolder(View v){
            super(v);
            nombre_parada = (AppCompatTextView) v.findViewById(R.id.nombre_parada);
            direccion_parada = (AppCompatTextView) v.findViewById(R.id.direccion_parada);
            puntos_enlace = (AppCompatTextView) v.findViewById(R.id.puntos_enlace);
            tipo_recorrido = (AppCompatTextView) v.findViewById(R.id.tipo_recorrido);
            imageView = (AppCompatImageView) v.findViewById(R.id.img_tipo);
            linear_tipo_ruta = (LinearLayout) v.findViewById(R.id.linear_tipo_ruta);
        }
    }
}
