/*
 * Stores the app's settings as key/value pairs in one private SharedPreferences file named
 * "habanatrans", with a getter and a setter for each key, and opens the app's encrypted SQLCipher
 * database from two of those values. Each setter writes with apply(), so the change is seen at
 * once by later getters in the process and is written to disk in the background. Every getter
 * supplies its own default, so reads before any write still return a usable value. The class also
 * reports whether the screen is tablet-sized and keeps one shared in-memory LruCache.
 */
package cu.pabloapk.cerro.habanatrans.modelo.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.Preference;
import android.support.v4.util.LruCache;

import cu.pabloapk.cerro.habanatrans.R;

import net.sqlcipher.database.SQLiteDatabase;

import org.mapsforge.core.model.LatLong;

public class Preferencias implements Preference.OnPreferenceChangeListener{
    private Context context;
    /**
     * Created once per instance, so callers that want to share cached items must share the same
     * Preferencias object.
     */
    private LruCache lruCache;

    public Preferencias(Context context){
        this.context=context;
        // Because sizeOf is not overridden, the limit of 524288 counts entries, not bytes.
        lruCache=new LruCache(524288);
    }


    /**
     * Returns the database passphrase: the value stored under "habana" if one has been saved,
     * otherwise the string resource R.string.contra.
     */
    public String gethabanatrans(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        String contr=prefs.getString("habana",context.getString(R.string.contra));
        return contr;
    }

    /**
     * Opens a new read-only connection to the file path saved by setBaseDato, so that path must be
     * stored first. Each call opens its own connection, and the caller must close it.
     */
    public SQLiteDatabase database(){
        return SQLiteDatabase.openDatabase(getBaseDato(),gethabanatrans(),null,SQLiteDatabase.OPEN_READONLY);
    }

    public void setBaseDato(String database){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("bd",database);
        editor.apply();
    }

    public String getBaseDato(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getString("bd","");
    }

    public void setIdioma(String idioma){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("idioma",idioma);
        editor.apply();
    }

    public String getIdioma(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getString("idioma","");
    }

    public void setAccionesLlamar(int acciones){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("marcado",acciones);
        editor.apply();
    }

    /**
     * Defaults to 2 until setAccionesLlamar has stored a value.
     */
    public int getAccionesLlamar(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getInt("marcado",2);
    }

    public void setIdiomaMarcado(int idiomaMarcado){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("chequeo",idiomaMarcado);
        editor.apply();
    }

    public int getIdiomaMarcado() {
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        // Returns -1 until setIdiomaMarcado has run, which lets callers tell "nothing chosen yet"
        // apart from any stored index of 0 or more.
        return prefs.getInt("chequeo",-1);
    }

    public void setModoMapa(Boolean modoMapa){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("modo",modoMapa);
        editor.apply();
    }

    public boolean getModoMapa(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getBoolean("modo",true);
    }

    /**
     * Coordinates are saved as floats, so a centre read back here can differ slightly from the
     * double values passed to setMapCenter.
     */
    public LatLong getMapCenter() {
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        float lati=prefs.getFloat("lat",23.067036f);
        float longi=prefs.getFloat("lon",-82.356260f);
        return new LatLong(lati, longi);
    }

    public byte getMapZoom() {
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        // The zoom is stored as an int and narrowed to a byte here. Values written by setMapZoom
        // always fit back, and the default is 11.
        return (byte) prefs.getInt("zm",11);
    }

    public void setNotificacion(Boolean notificacion){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("notif",notificacion);
        editor.apply();
    }

    public void setMapCenter(LatLong center){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        // A null centre is skipped, so the position saved before it stays in place.
        if (center!=null){
            SharedPreferences.Editor editor=prefs.edit();
            editor.putFloat("lat", (float) center.getLatitude());
            editor.putFloat("lon", (float) center.getLongitude());
            editor.apply();
        }
    }

    public void setMapZoom(byte lvl){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        // The byte is widened to an int, because SharedPreferences has no byte type.
        editor.putInt("zm", lvl);
        editor.apply();
    }

    public boolean getNotificacion(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getBoolean("notif",true);
    }

    /**
     * The three help flags use separate keys, and each one defaults to true until it is set.
     */
    public void setNotificacionAyuda1(Boolean ayuda){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("notif_ayuda1",ayuda);
        editor.apply();
    }

    public void setNotificacionAyuda2(Boolean ayuda){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("notif_ayuda2",ayuda);
        editor.apply();
    }

    public void setNotificacionAyuda3(Boolean ayuda){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("notif_ayuda3",ayuda);
        editor.apply();
    }

    public boolean getNotificacionAyuda1(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getBoolean("notif_ayuda1",true);
    }

    public boolean getNotificacionAyuda2(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getBoolean("notif_ayuda2",true);
    }

    public boolean getNotificacionAyuda3(){
        SharedPreferences prefs=context.getSharedPreferences("habanatrans",Context.MODE_PRIVATE);
        return prefs.getBoolean("notif_ayuda3",true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the preference framework not to save the new value for any
        // preference that uses this listener.
        return false;
    }

    public boolean esTablet(Context context){
        // Keeps only the size bits of screenLayout. Large (3) and xlarge (4) give true, for
        // example 4 >= 3, while small (1) and normal (2) give false. The check uses the Context
        // passed in, not the stored one.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public LruCache getLruCache() {
        return lruCache;
    }
}
