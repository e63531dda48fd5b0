/*
 * Shows a list of Recorrido rows with selection, text filtering and removal. Each row shows name,
 * origin, destination and a status badge, and the selection overlay follows isSelected from
 * SeleccionableAdapter. Active items use a second layout and span every column of a staggered
 * grid. Removing rows deletes each one from ExtrasDB through EliminarFavoritoRuta, then drops the
 * object from both the shown list and the filter base list. Clicks and long clicks reach the
 * ClickListener given to the constructor as adapter positions.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.SeleccionableAdapter;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecorridoFavoritoLista extends SeleccionableAdapter<RecorridoFavoritoLista.MainViewHolder> implements Filterable {

    /**
     * onCreateViewHolder compares the view type with TYPE_INACTIVE. TYPE_INACTIVE gets
     * item_rutas_cursor, and TYPE_ACTIVE gets the select layout.
     */
    private static final int TYPE_ACTIVE = 1;
    private static final int TYPE_INACTIVE = 0;

    /**
     * These are the rows on screen: the base list itself when there is no filter text, or else the
     * list the last filter built.
     */
    private ArrayList<Recorrido> items;
    private AppCompatActivity activity;
    private MainViewHolder.ClickListener clickListener;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private ValueFilter valueFilter;
    /**
     * The list the filter searches. It is assigned only in the constructor.
     */
    private ArrayList<Recorrido> mStringFilterList;

    public RecorridoFavoritoLista(AppCompatActivity activity, ArrayList<Recorrido> recorridos, MainViewHolder.ClickListener clickListener){

        //Inicializa el array de recorridos y la lista base del filtro
        items = recorridos;
        // Both fields point to the same list. Removals shrink the filter base too, also while a
        // non-empty filter gives items a new list. An empty constraint makes them share the base
        // list again.
        mStringFilterList = recorridos;
        this.activity = activity;
        this.clickListener = clickListener;

    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The view type comes from getItemViewType, so active items get the select layout and
        // every other value gets the plain one.
        int layout = i == TYPE_INACTIVE ? R.layout.item_rutas_cursor : R.layout.item_rutas_cursor_select;
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout,  viewGroup, false);

        return new MainViewHolder(v, clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to the one at position. That is the position
        // itself unless an equal element comes earlier in the list.
        return items.indexOf(items.get(position));
    }

    public Recorrido getItem(int position) {
        return items.get(position);
    }

    /**
     * The route id is read and deleted from the database before the row leaves the lists.
     * items.remove returns the removed object, which is then removed from the base list by
     * equality.
     */
    public void removeItem(int position) {
        //Borrando de la BD
        long id_ruta = items.get(position).getId();
        ExtrasDB.getInstance(activity).EliminarFavoritoRuta(id_ruta);

        mStringFilterList.remove(items.remove(position));
        notifyItemRemoved(position);
    }

    /**
     * The caller's list is sorted in place and emptied. Positions are handled from highest to
     * lowest, so removing a row never shifts a position that is still waiting in the list.
     */
    public void removeItems(List<Integer> positions) {
        // Reverse-sort the list
        Collections.sort(positions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });

        // Split the list in ranges
        while (!positions.isEmpty()) {
            if (positions.size() == 1) {
                removeItem(positions.get(0));
                positions.remove(0);
            } else {
                int count = 1;
                // Counts how many following entries are each one lower than the one before.
                // Example: [9,5,4,3,2] gives count 1 for 9 and then count 4 for the run 5 down to
                // 2.
                while (positions.size() > count && positions.get(count).equals(positions.get(count - 1) - 1)) {
                    ++count;
                }

                if (count == 1) {
                    removeItem(positions.get(0));
                } else {
                    // The last entry of a run is its lowest position, so the range starts there.
                    // Example: the run 5,4,3,2 becomes removeRange(2, 4).
                    removeRange(positions.get(count - 1), count);
                }

                for (int i = 0; i < count; ++i) {
                    positions.remove(0);
                }
            }
        }
    }


    private void removeRange(int positionStart, int itemCount) {
        // Each pass reads and removes at positionStart, because every removal shifts the next item
        // of the run down into that slot.
        for (int i = 0; i < itemCount; ++i) {

            //Borrando de la BD
            long id_ruta = items.get(positionStart).getId();
            ExtrasDB.getInstance(activity).EliminarFavoritoRuta(id_ruta);

            mStringFilterList.remove(items.remove(positionStart));
        }
        // One notification covers the whole run, so the RecyclerView animates it as a single
        // block.
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public int getItemViewType(int position) {

        // Activos e inactivos usan layouts distintos
        Recorrido item = items.get(position);
        return item.isActive() ? TYPE_ACTIVE : TYPE_INACTIVE;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MainViewHolder holder, final int i) {

        //Cargando el tipo de letras
        AssetManager assetManager = activity.getAssets();
        // Both typefaces are rebuilt from assets on every bind.
        Typeface roboto_medium = Typeface.createFromAsset(assetManager, activity.getString(R.string.roboto_medium));
        Typeface roboto_condensed_light = Typeface.createFromAsset(assetManager, activity.getString(R.string.roboto_condensed_light));

        final Recorrido currentItem = items.get(i);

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
        HabanaTransDB db = HabanaTransDB.getInstance(activity);
        // The badge is set only while getFechaVencimientoRutas returns true. Status 1 shows the
        // nueva label, 2 shows the actualizada label, and any other value hides it.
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

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Applies only under a StaggeredGridLayoutManager. The params are set again so that a
        // recycled view also picks up the active item's full span.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(currentItem.isActive());
            holder.itemView.setLayoutParams(sglp);
        }

        // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is hidden.
        holder.selectedOverlay.setVisibility(isSelected(i) ? View.VISIBLE : View.INVISIBLE);


    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * Does a case-insensitive substring match on nombre, origen and destino. Matches are the base
     * list's own Recorrido objects.
     */
    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            // Each item's three fields and the constraint are upper-cased before comparing.
            // Example: "vedado" matches an origen of "El Vedado". Null or empty text returns the
            // base list object itself.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Recorrido> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    Recorrido recorridoobjeto = mStringFilterList.get(i);
                    if ((recorridoobjeto.getNombre().toUpperCase().contains(constraint.toString().toUpperCase())) || (recorridoobjeto.getOrigen().toUpperCase().contains(constraint.toString().toUpperCase())) || (recorridoobjeto.getDestino().toUpperCase().contains(constraint.toString().toUpperCase()))) {
                        filterList.add(recorridoobjeto);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread. The cast holds because performFiltering only ever stores an
            // ArrayList<Recorrido> in values.
            items = (ArrayList<Recorrido>) results.values;
            notifyDataSetChanged();
        }

    }

    public static class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener{

        AppCompatTextView nombre;
        AppCompatTextView origen;
        AppCompatTextView destino;
        AppCompatTextView estado;
        View selectedOverlay;
        /**
         * May be null. A click then does nothing, and a long click returns false.
         */
        private ClickListener listener;

        public interface ClickListener {
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }

        MainViewHolder(View itemView, ClickListener listener) {
            super(itemView);

            nombre = (AppCompatTextView) itemView.findViewById(R.id.nombre_tray);
            origen = (AppCompatTextView) itemView.findViewById(R.id.origen);
            destino = (AppCompatTextView) itemView.findViewById(R.id.destino);
            estado = (AppCompatTextView) itemView.findViewById(R.id.estado);

            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
            this.listener = listener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClicked(getPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Without a listener this returns false, so the long click is not consumed.
            return listener != null && listener.onItemLongClicked(getLayoutPosition());
        }

    }
}
