/*
 * Fills a list of terminals from a cursor, one row per record, showing the name in Roboto Medium,
 * the phone number and the routes. Every method moves the shared cursor to the requested position
 * before reading from it. Rows are reused through a ViewHolder kept in the view's tag.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cu.pabloapk.cerro.habanatrans.R;

import net.sqlcipher.Cursor;

/**
 *Adapter customizado para mostrar los datos contenidos en la tabla de terminales.
 * Al usar esta clase se puede trabajar sobre el contenido de los items, al agregar elementos a estos o
 * cambiar el valor los txt
 */

public class TerminalCursorAdapter extends BaseAdapter implements ListAdapter {

	private Context context;
	private int layout;
	private Cursor cursor;

	public TerminalCursorAdapter(Context context, int layout, Cursor cursor) {		
		super();
		this.context=context;
		this.layout=layout;
		this.cursor=cursor;		
	}
	
	public int getCount() {
		return cursor.getCount();
	}
	
	/**
	 * The item is the id column read as a String, while getItemId reads the same column as a long.
	 * Unlike the route adapter, this table's key column is named id, not _id.
	 */
	public Object getItem(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("id"));
	}

	public long getItemId(int position) {
		cursor.moveToPosition(position);
		return cursor.getLong(cursor.getColumnIndex("id"));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;
		final ViewHolder holder;
		// Views are inflated and their children looked up only when no recycled view is offered; a
		// recycled view brings its holder back from the tag.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=inflater.inflate(layout, parent, false);
			holder= new ViewHolder();
			holder.tvNombre=(AppCompatTextView)v.findViewById(R.id.nombre);
			holder.tvTelefono=(AppCompatTextView)v.findViewById(R.id.telefono);
			holder.tvRuta=(AppCompatTextView)v.findViewById(R.id.rutas);
			v.setTag(holder);
		}else{
			v=convertView;
			holder=(ViewHolder)v.getTag();
		}	
		// Repositioning is needed because getItem and getItemId also move this same cursor.
		cursor.moveToPosition(position);
		holder.tvNombre.setText(cursor.getString(cursor.getColumnIndex("nombre")));
		Typeface roboto_medium=Typeface.createFromAsset(context.getAssets(),context.getString(R.string.roboto_medium));
		holder.tvNombre.setTypeface(roboto_medium);
		holder.tvTelefono.setText(cursor.getString(cursor.getColumnIndex("telefono")));
		holder.tvRuta.setText(cursor.getString(cursor.getColumnIndex("rutas")));
		
		return v;
	}
	
	static class ViewHolder{
		AppCompatTextView tvRuta;
		AppCompatTextView tvTelefono;
		AppCompatTextView tvNombre;
	}
}
