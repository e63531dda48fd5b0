/*
 * Shows a list of CInformacion entries in a RecyclerView as item_informacion cards, each with an
 * image, a title in Roboto Medium and a description. onCreateViewHolder inflates each card and
 * attaches a click listener to it. onBindViewHolder fills the card from the entry at the same
 * position. The list and the RecyclerView passed to the constructor are read again on every bind
 * and click, so the entries must stay aligned with the positions the RecyclerView reports.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.OperadorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.CInformacion;

import java.util.ArrayList;

public class InformacionAdapter extends RecyclerView.Adapter<InformacionAdapter.InformacionViewHolder>{
    private ArrayList<CInformacion> objects;//esta es la lista de objetos con la informacion
    private Context ctx;
    /**
     * Kept so a clicked view can be turned back into its adapter position.
     */
    private RecyclerView recyclerView;

    public InformacionAdapter(Context context, ArrayList<CInformacion> objects, RecyclerView recyclerView) {
        this.objects=  objects;
        this.ctx = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public InformacionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_informacion,viewGroup,false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up from the view when it is clicked, not captured at
                // inflation, so a recycled card uses the entry it shows now. For example, a card
                // rebound to position 3 passes objects.get(3).getId().
                int id = objects.get(recyclerView.getChildAdapterPosition(v)).getId();
                new Utils(ctx).ClickOperadorInicio(id);
            }
        });
        return new InformacionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InformacionViewHolder viewHolder, int i) {
        AssetManager assetManager=ctx.getAssets();
        Typeface roboto_medium= Typeface.createFromAsset(assetManager,ctx.getString(R.string.roboto_medium));
        CInformacion informacion= objects.get(i);
        // The image is chosen by position from OperadorAdapter.image_array, so every index of the
        // list needs a matching array entry or the lookup throws ArrayIndexOutOfBoundsException.
        Picasso.with(ctx).load(OperadorAdapter.image_array[i]).into(viewHolder.imagen_operador);
        viewHolder.titulo.setText(informacion.getTitulo());
        viewHolder.titulo.setTypeface(roboto_medium);
        viewHolder.sobre.setText(informacion.getSobre());
    }

    static class InformacionViewHolder extends RecyclerView.ViewHolder{
        public AppCompatTextView sobre;
        AppCompatImageView imagen_operador;//imagen acerca del boton de cada operador
        AppCompatTextView titulo;//titulo descrito en cada boton

        InformacionViewHolder(View v) {
            super(v);
            this.imagen_operador=(AppCompatImageView) v.findViewById(R.id.imagen_operador);
            this.titulo=(AppCompatTextView) v.findViewById(R.id.titulo);
            this.sobre=(AppCompatTextView) v.findViewById(R.id.sobre);
        }
    }
}
