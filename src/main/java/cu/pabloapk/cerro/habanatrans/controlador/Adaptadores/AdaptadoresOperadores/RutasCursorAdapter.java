/*
 * Feeds a list of routes from an SQLCipher cursor and narrows it through a filter. The adapter
 * keeps its own cursor field, and getCount, getItem, getItemId, getCursor and getView all read
 * that field rather than the cursor held by SimpleCursorAdapter. The filter from getFilter runs
 * the query provider with the typed text. On the UI thread it then swaps the new cursor into that
 * field, closes the old one and asks the list to redraw. getView reuses rows through a ViewHolder
 * kept in the view tag, and shows a new or updated badge when the database helper allows it.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

public class RutasCursorAdapter extends SimpleCursorAdapter implements Filterable{


    /**
     * Used to inflate rows and to read strings, colors and font assets.
     */
    private Context context;
    private int layout;
    /**
     * The cursor every row is read from: it starts as the constructor's cursor and is replaced by
     * each non-null filter result.
     */
    private Cursor cursor;
    /**
     * Shared database helper, asked on each bind whether the status badges should be shown.
     */
    private HabanaTransDB dbHelper;

    public RutasCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
        dbHelper = HabanaTransDB.getInstance(context);
        cursor = c;
    }

    /**
     * Counts from the field, so after filtering the list length follows the filtered cursor.
     */
    @Override
    public int getCount() {
        return cursor.getCount();
    }

    /**
     * The cursor the list shows now: the filter replaces this class's field, not the superclass's.
     */
    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns the row's _id as an Integer after moving the shared cursor, so anything reading the
     * cursor afterwards finds it on this row.
     */
    @Override
    public Object getItem(int i) {
        cursor.moveToPosition(i);
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    @Override
    public long getItemId(int i) {
        cursor.moveToPosition(i);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    /**
     * Binds row i by moving the shared cursor to i, then reading the ruta, origen, destino and
     * estado columns by name.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once, then kept in the tag so
        // recycled rows skip findViewById.
        if(view==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layout, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nombre = (AppCompatTextView) view.findViewById(R.id.nombre_tray);
            viewHolder.origen = (AppCompatTextView) view.findViewById(R.id.origen);
            viewHolder.destino = (AppCompatTextView) view.findViewById(R.id.destino);
            viewHolder.estado = (AppCompatTextView) view.findViewById(R.id.estado);
            viewHolder.estado_carro = (AppCompatImageView) view.findViewById(R.id.estado_carro);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        cursor.moveToPosition(i);
        viewHolder.nombre.setText(cursor.getString(cursor.getColumnIndex("ruta")));
        // The font is loaded from assets on each bind.
        viewHolder.nombre.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.roboto_medium)));
        String start = cursor.getString(cursor.getColumnIndex("origen"));
        String end = cursor.getString(cursor.getColumnIndex("destino"));
        viewHolder.origen.setText(start);
        viewHolder.destino.setText(end);

        // Style is set on every bind, so new and recycled rows come out the same. setTextSize
        // without a unit is in scaled pixels.
        viewHolder.nombre.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        viewHolder.nombre.setMaxEms(20);
        viewHolder.nombre.setTextSize(23);
        viewHolder.nombre.setTextColor(context.getResources().getColor(R.color.negro_difus));

        // The badge is updated only when the helper returns true; otherwise its visibility and
        // text are left as they were.
        if(dbHelper.getFechaVencimientoRutas()){
            int estado = cursor.getInt(cursor.getColumnIndex("estado"));
            // 1 = nueva, 2 = actualizada
            switch (estado){
                case 1:
                    viewHolder.estado.setVisibility(View.VISIBLE);
                    viewHolder.estado.setText(context.getString(R.string.nueva));
                    viewHolder.estado.setBackgroundColor(context.getResources().getColor(R.color.color_nuevo));
                    break;
                case 2:
                    viewHolder.estado.setVisibility(View.VISIBLE);
                    viewHolder.estado.setText(context.getString(R.string.actualizada));
                    viewHolder.estado.setBackgroundColor(context.getResources().getColor(R.color.color_actualizar));
                    break;
                // Any other state hides the badge, so a recycled row that showed one loses it.
                default:
                    viewHolder.estado.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Each call builds a new Filter. Its performFiltering runs on a worker thread and
     * publishResults on the UI thread, so the cursor field is only swapped on the UI thread.
     */
    @Override
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterReturn = new FilterResults();
                Cursor c = null;
                // A null constraint skips the query and publishes null, which keeps the cursor.
                if (constraint != null) {
                    // The query provider must already be set on this adapter. Its result is cast
                    // to the SQLCipher Cursor type the adapter reads.
                    c = (Cursor) getFilterQueryProvider().runQuery(constraint);

                }
                filterReturn.values = c;
                return filterReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only this class's cursor field is replaced, and the old one is closed.
                // notifyDataSetChanged makes the list call getCount and getView again.
                if (results.values != null) {
                    cursor.close();
                    cursor = (Cursor) results.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the views of one row so getView can rebind without looking them up again.
     */
    class ViewHolder{
        AppCompatTextView nombre;
        AppCompatTextView origen;
        AppCompatTextView destino;
        AppCompatTextView estado;
        AppCompatImageView estado_carro;
    }
}
