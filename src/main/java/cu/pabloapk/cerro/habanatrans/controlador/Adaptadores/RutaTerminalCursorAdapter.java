/*
 * Binds the rows of a route search cursor to a custom card layout showing the route name, origin,
 * destination and, optionally, a status badge. Although the class extends SimpleCursorAdapter,
 * count, items, ids and views are all read from the cursor held in this class. Each of those calls
 * first moves that cursor to the requested position. The cursor must expose the columns _id, ruta,
 * origen, destino and estado. Views are inflated once and then reused through a ViewHolder stored
 * in the view's tag.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

/**
 * SimpleCursorAdapter modificado para mostrar el resultado
 * de la query al hacer una busqueda de rutas de terminal.
 * De esta forma puedo usar un item diferente
 */
public class RutaTerminalCursorAdapter extends SimpleCursorAdapter{
	private Context context;
	private int layout;
	/**
	 * Database instance consulted on every getView call to decide whether the estado column is
	 * read at all.
	 */
	private HabanaTransDB dbHelper;
	private Cursor cursor;
	
	public RutaTerminalCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {		
		super(context, layout, cursor, from, to, flags);
		this.context=context;
		this.layout=layout;
		dbHelper= HabanaTransDB.getInstance(context);
		this.cursor=cursor;		
	}
	
	public int getCount() {
		return cursor.getCount();
	}
	
	/**
	 * Returns the row's _id as an Integer, not the row itself; getItemId returns the same value as
	 * a long.
	 */
	public Object getItem(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndex("_id"));
	}

	public long getItemId(int position) {
		cursor.moveToPosition(position);
		return cursor.getLong(cursor.getColumnIndex("_id"));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;
		final ViewHolder holder;
		// A null convertView means there is no view to recycle, so the layout is inflated and its
		// child views are looked up once. Otherwise the holder saved in the tag is reused.
		if(v==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=inflater.inflate(layout, parent, false);
			holder= new ViewHolder();
			//ubicamos las vistas del elemento
			holder.nombre = (AppCompatTextView) v.findViewById(R.id.nombre_tray);
			holder.origen=(AppCompatTextView)v.findViewById(R.id.origen);
			holder.destino=(AppCompatTextView)v.findViewById(R.id.destino);
			holder.item_operador=(CardView)v.findViewById(R.id.item_operador);
			holder.estado=(AppCompatTextView)v.findViewById(R.id.estado);
			holder.estado_carro=(AppCompatImageView) v.findViewById(R.id.estado_carro);
			
			v.setTag(holder);					 
		}else{
			holder=(ViewHolder)v.getTag();
		}		
		// Every method shares this cursor, so it must be repositioned here before any column is
		// read.
		cursor.moveToPosition(position);
		holder.nombre.setText(cursor.getString(cursor.getColumnIndex("ruta")));
		Typeface roboto_medium=Typeface.createFromAsset(context.getAssets(),context.getString(R.string.roboto_medium));
		holder.nombre.setTypeface(roboto_medium);
		//ponemos los textos correspondientes al origen y el destino
		String origen = cursor.getString(cursor.getColumnIndex("origen"));
		String destino = cursor.getString(cursor.getColumnIndex("destino"));
		holder.origen.setText(origen);
		holder.destino.setText(destino);
		Typeface roboto_condensed_light=Typeface.createFromAsset(context.getAssets(),context.getString(R.string.roboto_condensed_light));
		holder.origen.setTypeface(roboto_condensed_light);
		holder.destino.setTypeface(roboto_condensed_light);
		//reacomodamos la barra de nombre
		holder.nombre.setGravity(Gravity.CENTER);
		holder.nombre.setMaxEms(20);
		holder.nombre.setTextSize(23);
		holder.nombre.setTextColor(context.getResources().getColor(R.color.negro_difus));
		holder.estado.setTypeface(Typeface.createFromAsset(context.getAssets(),context.getString(R.string.roboto_condensed_light)));
		int estado;
		// The estado column is read only when getFechaVencimientoRutas returns true. A value of 1
		// shows the nueva badge and 2 shows the actualizada badge, each with its own background
		// colour. Any other value hides the badge with GONE, so it takes no space in the card.
		if(dbHelper.getFechaVencimientoRutas()){
			estado=cursor.getInt(cursor.getColumnIndex("estado"));
			switch (estado) {
				case 1:
					holder.estado.setVisibility(View.VISIBLE);
					holder.estado.setText(context.getString(R.string.nueva));
					holder.estado.setBackgroundColor(context.getResources().getColor(R.color.color_nuevo));
					break;
				case 2:
					holder.estado.setVisibility(View.VISIBLE);
					holder.estado.setText(context.getString(R.string.actualizada));
					holder.estado.setBackgroundColor(context.getResources().getColor(R.color.color_actualizar));
					break;
				default:
					holder.estado.setVisibility(View.GONE);
					break;
			}
		}

		return v;
	}

	static class ViewHolder{
		AppCompatTextView nombre;
		AppCompatTextView origen;
		AppCompatTextView destino;
		CardView item_operador;
		AppCompatTextView estado;
		AppCompatImageView estado_carro;
	}
}
