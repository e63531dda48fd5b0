/*
 * Lists stops found by a search, with their address, linked routes and direction. Every row opens
 * ParadaMap with the same extras: the route id, operator id and search text given to the
 * constructor. The map therefore gets the query rather than the tapped stop. onBindViewHolder
 * fills each row from the Parada at that position, using a medium font for the name and a
 * condensed font for the rest.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.ParadaMap;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;

import java.util.ArrayList;

public class ParadasBusquedaAdapter extends RecyclerView.Adapter <ParadasBusquedaAdapter.ParadaViewHolder>{
    private ArrayList<Parada> objects;
    private Context ctx;
    private long recorridoId;
    private int operadorid;
    /**
     * The search text, forwarded to the map on every tap.
     */
    private String query;

    public ParadasBusquedaAdapter(Context ctx, ArrayList<Parada> objects,
                                  long recorrido, int operador, String query) {
        this.objects = objects;
        this.ctx = ctx;
        recorridoId = recorrido;
        operadorid = operador;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public ParadaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_paradas, viewGroup, false);

        // The intent does not depend on which row was tapped, so no position is read here.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(ctx, ParadaMap.class);
                i.putExtra("recorrido", recorridoId);
                i.putExtra("text",query);
                i.putExtra("fragment_operador", operadorid);
                // ctx may not be an Activity, and starting an activity from another kind of
                // context needs a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);

            }
        });

        return new ParadaViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ParadaViewHolder viewHolder, int i) {
        // Both fonts are loaded from assets on each bind.
        AssetManager assetManager = ctx.getAssets();
        Typeface roboto_medium = Typeface.
                createFromAsset(assetManager, ctx.getString(R.string.roboto_medium));
        Typeface roboto_conden = Typeface.
                createFromAsset(assetManager, ctx.getString(R.string.roboto_condensed_light));
        Parada p = objects.get(i);
        viewHolder.nombre_parada.setText(p.getNombre());
        viewHolder.nombre_parada.setTypeface(roboto_medium);
        viewHolder.direccion_parada.setText(p.getDireccion());
        viewHolder.direccion_parada.setTypeface(roboto_conden);
        // Each route name is appended after a space, so routes A and B give " A B".
        String rutas = "";
        for(Recorrido o : p.getRutas()){
            rutas += " "+o.getNombre();
        }
        // The links text and its font are set only when the stop has at least one route. Otherwise
        // the text is cleared, so a recycled row does not keep the routes of an earlier stop.
        if(!rutas.contentEquals("")){
            viewHolder.puntos_enlace.setText(rutas);
            viewHolder.puntos_enlace.setTypeface(roboto_conden);
        } else {
            viewHolder.puntos_enlace.setText("");
        }
        // Trip type 1 shows the IDA label; any other value, including 0, shows REGRESO.
        if(p.getTipo_recorrido()==1)
            viewHolder.tipo_recorrido.setText(ctx.getResources().getString(R.string.IDA));
        else
            viewHolder.tipo_recorrido.setText(ctx.getResources().getString(R.string.REGRESO));

        // The condensed font is applied on every bind, whichever label was chosen.
        viewHolder.tipo_recorrido.setTypeface(roboto_conden);
    }

    /**
     * Reads the views of item_paradas as plain TextView. ParadasAdapter casts the same ids to
     * AppCompatTextView, which is a TextView.
     */
    static class ParadaViewHolder extends RecyclerView.ViewHolder{
        TextView nombre_parada, direccion_parada, puntos_enlace;
        public TextView tipo_recorrido;
        ParadaViewHolder(View v){
            super(v);
            nombre_parada = (TextView) v.findViewById(R.id.nombre_parada);
            direccion_parada = (TextView) v.findViewById(R.id.direccion_parada);
            puntos_enlace = (TextView) v.findViewById(R.id.puntos_enlace);
            tipo_recorrido = (TextView) v.findViewById(R.id.tipo_recorrido);
        }
    }
}
