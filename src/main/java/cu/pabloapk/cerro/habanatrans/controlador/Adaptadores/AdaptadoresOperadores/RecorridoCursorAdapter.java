/*
 * Lists the routes of one operator from an SQLCipher cursor, showing route name, origin and
 * destination. Depending on the operator number, it also shows a status badge or a fare. The
 * adapter keeps its own cursor field, and getCount, getCursor, getItem, getItemId and getView all
 * read that field instead of the base adapter's cursor. Filtering runs the adapter's filter query
 * provider on a worker thread, then swaps the field on the UI thread and closes the old cursor. A
 * filter query provider must therefore be set before filtering with non-null text.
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

public class RecorridoCursorAdapter extends SimpleCursorAdapter implements Filterable{

    private Context context;
    private HabanaTransDB dbHelper;
    /**
     * Operators 1 to 4 get the status badge and operator 5 gets the fare; any other value gets
     * neither.
     */
    private int operador;
    private int layout;
    /**
     * Starts as the constructor's cursor and is replaced by each filter that returns a cursor. It
     * is shared by every override, so its row position changes with each call that moves it.
     */
    private Cursor cursor;

    public RecorridoCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flag, int operador) {
        super(context, layout, c, from, to, flag);
        this.operador = operador;
        this.context = context;
        this.layout = layout;
        dbHelper = HabanaTransDB.getInstance(context);
        cursor = c;
    }

    @Override
    public int getCount(){
        // Counts rows of the field cursor, so after a filter the list length follows the new
        // query.
        return cursor.getCount();
    }

    /**
     * The cursor the list shows now: the filter replaces this class's field, not the superclass's.
     */
    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public Object getItem(int i) {

        // Returns the row's _id column as a boxed int, the same value that getItemId returns as a
        // long. This moves the shared cursor, and getView moves it again before reading.
        cursor.moveToPosition(i);
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    @Override
    public long getItemId(int i) {
        cursor.moveToPosition(i);
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row inflates the layout given to the constructor and stores its views in a
        // ViewHolder tag. A recycled row gets them back from that tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.nombre = (AppCompatTextView) convertView.findViewById(R.id.nombre_tray);
            viewHolder.origen = (AppCompatTextView) convertView.findViewById(R.id.origen);
            viewHolder.destino = (AppCompatTextView) convertView.findViewById(R.id.destino);
            viewHolder.estado = (AppCompatTextView) convertView.findViewById(R.id.estado);
            viewHolder.estado_carro = (AppCompatImageView) convertView.findViewById(R.id.estado_carro);

            convertView.setTag(viewHolder);
        }

        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every column read below depends on this move, because getItem and getItemId also move
        // the same cursor.
        cursor.moveToPosition(position);

        String name = cursor.getString(cursor.getColumnIndex("ruta"));

        viewHolder.nombre.setText(name);
        // A new Typeface is built from assets on every getView call.
        viewHolder.nombre.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.roboto_medium)));

        //Coje los valores de la ruta
        String origenst = cursor.getString(cursor.getColumnIndex("origen"));
        String destinost = cursor.getString(cursor.getColumnIndex("destino"));
        viewHolder.origen.setText(origenst);
        viewHolder.destino.setText(destinost);

        //Modifica la posición de los elementos
        viewHolder.nombre.setGravity(Gravity.CENTER);
        // Centers the route name, caps its width at 20 ems and sets its text size to 23.
        viewHolder.nombre.setMaxEms(20);
        viewHolder.nombre.setTextSize(23);


        if(operador == 1 || operador == 2 || operador == 3 || operador == 4) {

            //Cambia el colord el número de la ruta
            viewHolder.nombre.setTextColor(context.getResources().getColor(R.color.negro_difus));

            //Mostrando la información de la ruta
            if (dbHelper.getFechaVencimientoRutas()) {
                // Reached only while getFechaVencimientoRutas returns true. Status 1 shows the
                // nueva label on the new colour, 2 shows the actualizada label on the update
                // colour, and any other value hides the badge.
                int estado = cursor.getInt(cursor.getColumnIndex("estado"));
                switch (estado) {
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
                    default:
                        viewHolder.estado.setVisibility(View.GONE);
                        break;
                }
            }
        }

        //Si son los boteros coloca el valor de la tarifa al borde
        if(operador == 5) {
            viewHolder.estado.setVisibility(View.VISIBLE);
            // The fare is read as a double. Example: a tarifa of 5 shows as the tarifa string
            // followed by "5.0 cup".
            viewHolder.estado.setText(context.getString(R.string.tarifa) + cursor.getDouble(cursor.getColumnIndex("tarifa")) + " cup");
            viewHolder.estado.setTextColor(context.getResources().getColor(R.color.negro_difus));
        }

        return convertView;
    }

    /**
     * Holds the views found once per inflated row. It is stored as the row's tag and read back
     * when the row is reused.
     */
    static class ViewHolder{

        AppCompatTextView nombre;
        AppCompatTextView origen;
        AppCompatTextView destino;
        AppCompatTextView estado;
        AppCompatImageView estado_carro;

    }

    /**
     * Builds a new Filter on each call. A null constraint gives null results, and the field cursor
     * is then kept.
     */
    @Override
    public Filter getFilter() {

        final Filter myFilter = new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults filterReturn = new Filter.FilterResults();
                Cursor c = null;
                if (constraint != null) {
                    // Runs on the filter's worker thread. The provider's result is cast to Cursor,
                    // so getFilterQueryProvider must return a provider whose query yields one.
                    c = (Cursor) getFilterQueryProvider().runQuery(constraint);
                }
                filterReturn.values = c;
                return filterReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the UI thread. Only the field cursor is swapped, not the base adapter's,
                // and the cursor it replaces is closed.
                if (results.values != null) {
                    cursor.close();
                    cursor = (Cursor) results.values;
                }
                // Runs even when the query gave no cursor, so the list redraws with the cursor it
                // already had.
                notifyDataSetChanged();
            }

        };
        return myFilter;
    }

}
