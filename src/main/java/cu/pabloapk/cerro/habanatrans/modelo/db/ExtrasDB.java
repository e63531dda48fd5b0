package cu.pabloapk.cerro.habanatrans.modelo.db;

import android.content.ContentValues;
import android.content.Context;

import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto_Ruta;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Favorito_Colums;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Single shared access point to the SQLCipher extras database with the contacts and favorite
 * routes tables.
 */
public class ExtrasDB {
    private static ExtrasDB instance;
    private final SQLiteDatabase db;

    ExtrasDB(Context context) {
        ExtrasHelper helper = ExtrasHelper.getInstance(context);
        // SQLCipher needs the passphrase on every open; it must match the one the file was created
        // with or opening fails.
        db = helper.getWritableDatabase("extras");
    }

    /**
     * The first Context passed builds the instance; later Contexts are ignored.
     */
    public static ExtrasDB getInstance(Context context) {
        if (instance == null) {
            instance = new ExtrasDB(context);
        }
        return instance;
    }

    //region Funciones Db de contactos

    /**
     * Inserta un contacto a la BD
     *
     * @param nombre nombre del contacto
     * @param telefono numero del contacto
     * @param lat latitud de la parada
     * @param lng longitud de la parada
     */
    public long InsertContacto(String nombre, String telefono, double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put(Contacto_Ruta.Contacto_Ruta_Campos.NAME, nombre);
        values.put(Contacto_Ruta.Contacto_Ruta_Campos.PHONE_NUMBER, telefono);
        values.put(Contacto_Ruta.Contacto_Ruta_Campos.LATITUD, lat);
        values.put(Contacto_Ruta.Contacto_Ruta_Campos.LONGITUD, lng);


        // A null nombre or telefono breaks the NOT NULL columns; insert then returns -1 instead of
        // throwing. The new row's id is returned.
        return db.insert(Contacto_Ruta.Contacto_Ruta_Campos.TABLE_NAME, null, values);

    }

    /**
     * Elimina un contacto de la BD
     *
     * @param id id del contacto
     */
    public void EliminarContacto(int id) {
        // Does nothing when no row has that id.
        db.execSQL("DELETE FROM " + Contacto_Ruta.Contacto_Ruta_Campos.TABLE_NAME + " WHERE " + Contacto_Ruta.Contacto_Ruta_Campos.ID + "=" + id);
    }

    /**
     * Obtiene la lista de los contactos de la BD
     *
     * @return cursor con los contactos de la BD
     */
    public Cursor getContactos() {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery("SELECT * FROM " + Contacto_Ruta.Contacto_Ruta_Campos.TABLE_NAME, null);
    }

    /**
     * Obtiene un contacto de la BD
     *
     * @param id id del contacto
     * @return El Objeto {@link Contacto} correspondiente al id
     */
    public Contacto getContacto(int id) {
        // Stays null when no row has that id.
        Contacto contacto = null;
        Cursor cursor = db.rawQuery("select " + Contacto_Ruta.Contacto_Ruta_Campos.ID + "," + Contacto_Ruta.Contacto_Ruta_Campos.NAME + "," + Contacto_Ruta.Contacto_Ruta_Campos.PHONE_NUMBER + "," + Contacto_Ruta.Contacto_Ruta_Campos.LATITUD + "," + Contacto_Ruta.Contacto_Ruta_Campos.LONGITUD + " from " + Contacto_Ruta.Contacto_Ruta_Campos.TABLE_NAME + " where " + Contacto_Ruta.Contacto_Ruta_Campos.ID + "=" + id, null);

        if (cursor.moveToFirst()) {
            // Column indexes follow the order of the select list above.
            contacto = new Contacto(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4)
            );
        }
        cursor.close();
        return contacto;

    }


    //endregion

    //region Funciones Db de Favoritos

    /**
     * Obtiene la lista de rutas favoritas de la BD
     *
     * @return cursos con los id de las rutas
     */
    Cursor ListaRutasfavoritas() {
        String[] campos = new String[]{Favorito_Colums.Favoritos_Campos.ID + "," + Favorito_Colums.Favoritos_Campos.ID_RUTA};

        // Package-private; the caller must close the returned cursor.
        return db.query(Favorito_Colums.Favoritos_Campos.TABLE_F_NAME, campos, null, null, null, null, null);
    }

    /**
     * Verificar si una ruta pertenece los favoritos
     *
     * @param rutaId id de la ruta
     * @return boolean, true si pertenece a favoritos
     */
    public boolean EsFavoritoRuta(long rutaId) {
        boolean resultado = false;
        Cursor rutas = db.rawQuery("select " + Favorito_Colums.Favoritos_Campos.ID + " from " + Favorito_Colums.Favoritos_Campos.TABLE_F_NAME + " where " + Favorito_Colums.Favoritos_Campos.ID_RUTA + "=" + rutaId, null);
        if (rutas.getCount() > 0) {

            rutas.moveToFirst();

            // AUTOINCREMENT ids start at 1, so any matching row counts as a favorite.
            if (rutas.getInt(0) > 0) {
                resultado = true;
                rutas.close();
                return resultado;
            }
        }

        rutas.close();
        return resultado;
    }

    /**
     * Adiciona una ruta a los favoritos
     *
     * @param rutaId id de la ruta
     * @return boolean, true si la accion fue exitosa
     */
    public boolean AdicionarFavoritoRuta(long rutaId) {

        ContentValues values = null;

        // The table has no unique constraint on id_ruta, so duplicates are checked here before
        // inserting.
        if (!EsFavoritoRuta(rutaId)) {

            values = new ContentValues();
            values.put(Favorito_Colums.Favoritos_Campos.ID_RUTA, rutaId);
        }
        return (db.insert(Favorito_Colums.Favoritos_Campos.TABLE_F_NAME, null, values) > 0);
    }

    /**
     * Elimina una ruta de los favoritos
     *
     * @param rutaId id de la ruta
     * @return boolean, true si la accion fue exitosa
     */
    public boolean EliminarFavoritoRuta(long rutaId) {
        // Removes every row for the route; true when at least one row was deleted.
        return db.delete(Favorito_Colums.Favoritos_Campos.TABLE_F_NAME, Favorito_Colums.Favoritos_Campos.ID_RUTA + "=" + rutaId, null) > 0;
    }

    //endregion
}
