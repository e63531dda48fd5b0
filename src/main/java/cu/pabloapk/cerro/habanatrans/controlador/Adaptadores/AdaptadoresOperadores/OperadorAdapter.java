/*
 * Shows one card per transport operator in a RecyclerView, taking each card's name and price from
 * an OperadorObj and its picture and route count from the card's list position. Each bind opens
 * six route cursors from HabanaTransDB, counts their rows through contar and closes them. Only the
 * count at the card's own index is shown. A tap maps the clicked view back to its list item and
 * passes that item's id to Utils.ClickOperadorInicio.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.OperadorObj;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

import java.util.ArrayList;

public class OperadorAdapter extends RecyclerView.Adapter<OperadorAdapter.OperadorViewHolder> {

    private ArrayList<OperadorObj> objects;
    private Context ctx;
    private RecyclerView recyclerView;
    private FragmentActivity activity;
    /**
     * onBindViewHolder reads this by list position, so the object at position i must be the
     * operator whose picture is entry i. It has six entries, the same number as the counts in
     * cant_bus.
     */
    public static int[] image_array = {R.drawable.principal,R.drawable.alimentadora, R.drawable.rutero,R.drawable.tren,R.drawable.particular,R.drawable.bus_turistico} ;

    public OperadorAdapter(Context ctx, RecyclerView recyclerView, FragmentActivity activity, ArrayList<OperadorObj> objects){
        this.objects = objects;
        this.ctx = ctx;
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    @Override
    public OperadorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = null;

        // The two version checks together cover every SDK level, so v is always inflated before
        // the listener is attached. Lollipop and later get the carousel layout, and older devices
        // get the start layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_operador_carrusel, viewGroup, false);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_operador_inicio, viewGroup, false);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is asked from the RecyclerView at tap time instead of being
                // captured at creation, so a recycled view still maps to the item it is showing
                // now.
                int id = objects.get(recyclerView.getChildAdapterPosition(v)).getId();
                Utils utils = new Utils(ctx);
                utils.ClickOperadorInicio(id);
            }
        });

        return new OperadorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OperadorViewHolder viewHolder, int i) {

        // All six operator counts are queried again on every bind, even though only cant_bus[i] is
        // displayed. Operators 1 to 4 go through searchRutasCursor, and 5 and 6 go through
        // searchRutasBoterosHabanaBusTurCursor.
        HabanaTransDB db = HabanaTransDB.getInstance(ctx);

        //Variable para cargar el conteo según el operador
        int red_principal = contar(db.searchRutasCursor(1));
        int red_alimentadora = contar(db.searchRutasCursor(2));
        int rutero = contar(db.searchRutasCursor(3));
        int ferrocarril = contar(db.searchRutasCursor(4));
        int particular = contar(db.searchRutasBoterosHabanaBusTurCursor(5));
        int habanabustur = contar(db.searchRutasBoterosHabanaBusTurCursor(6));

        final int[] cant_bus = {red_principal, red_alimentadora, rutero, ferrocarril, particular, habanabustur};

        //Objeto del array
        OperadorObj operadorObj = objects.get(i);
        AssetManager assetManager = ctx.getAssets();
        // A new Typeface is built from assets on each bind.
        Typeface roboto_light = Typeface.createFromAsset(assetManager, ctx.getString(R.string.roboto_light));
        Picasso.with(ctx).load(image_array[i]).into(viewHolder.imagen_operador);
        viewHolder.name.setText(operadorObj.getNombre());
        viewHolder.name.setTypeface(roboto_light);
        viewHolder.tarifa.setText(operadorObj.getPrecio());
        // Example: at position 2, with 14 rows for operator 3, the text is " 14 " followed by the
        // rutas string.
        viewHolder.cantidad.setText(" "+cant_bus[i]+ " " + ctx.getResources().getString(R.string.rutas));

    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Cuenta las filas del cursor y lo cierra.
     */
    private static int contar(Cursor cursor) {
        // The count must be read before close, because a closed cursor can't be queried. Every
        // cursor opened in onBindViewHolder passes through here and is closed.
        int cantidad = cursor.getCount();
        cursor.close();
        return cantidad;
    }

    /**
     * Looks up the four row views once per inflated layout, so binding doesn't search the layout
     * again. The price goes into the view with id precio.
     */
    static class OperadorViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView imagen_operador;
        private AppCompatTextView name;
        private AppCompatTextView tarifa;
        private AppCompatTextView cantidad;

        OperadorViewHolder(View itemView) {
            super(itemView);
            imagen_operador  = (AppCompatImageView) itemView.findViewById(R.id.imagen_operador);
            name = (AppCompatTextView) itemView.findViewById(R.id.name);
            tarifa = (AppCompatTextView) itemView.findViewById(R.id.precio);
            cantidad = (AppCompatTextView) itemView.findViewById(R.id.cant_bus);
        }
    }

}
