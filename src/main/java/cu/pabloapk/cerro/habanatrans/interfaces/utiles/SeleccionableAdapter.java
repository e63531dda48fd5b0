/*
 * Keeps a set of selected adapter positions for subclasses, which can read isSelected when binding
 * a row. toggleSelection and clearSelection change the set and notify each affected position, so
 * only those rows are rebound.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.utiles;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter que recuerda qué posiciones están seleccionadas; cada cambio redibuja la fila.
 */
public abstract class SeleccionableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Only selected positions are stored as keys, and deselected ones are removed, so size() is
     * the selection count.
     */
    private SparseBooleanArray seleccionados = new SparseBooleanArray();

    public boolean isSelected(int position) {
        return seleccionados.get(position, false);
    }

    public void toggleSelection(int position) {
        if (seleccionados.get(position, false)) {
            seleccionados.delete(position);
        } else {
            seleccionados.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        // The positions are copied before clearing, because afterwards there is no way to know
        // which rows to refresh.
        List<Integer> seleccion = getSelectedItems();
        seleccionados.clear();
        for (Integer i : seleccion) {
            notifyItemChanged(i);
        }
    }

    public int getSelectedItemCount() {
        return seleccionados.size();
    }

    /**
     * Una lista nueva cada vez, en orden creciente; quien la recibe puede modificarla.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> lista = new ArrayList<>(seleccionados.size());
        for (int i = 0; i < seleccionados.size(); ++i) {
            lista.add(seleccionados.keyAt(i));
        }
        return lista;
    }
}
