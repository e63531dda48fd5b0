/*
 * Creates and versions the SQLCipher database that holds saved contacts and favourite routes.
 * getInstance hands out one shared helper, which ExtrasDB opens with a passphrase; the library
 * calls onCreate the first time the file is opened and onUpgrade when DATABASE_VERSION rises above
 * the stored version.
 */
package cu.pabloapk.cerro.habanatrans.modelo.db;

import android.content.Context;

import cu.pabloapk.cerro.habanatrans.modelo.Clases.Contacto_Ruta;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Favorito_Colums;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ExtrasHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "habanatrans_extra.db";

    /*TEXT NOT NULL*/
    private static final String TEXT_TYPE = "  TEXT NOT NULL";
    private static final String TEXT_TYPE_N = "  TEXT";
    private static final String COMA = ",";

    /**
     * Latitude and longitude columns have TEXT affinity, so SQLite stores the doubles ExtrasDB
     * inserts as text; getDouble converts them back when reading.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + Contacto_Ruta.Contacto_Ruta_Campos.TABLE_NAME + " (" +
                    Contacto_Ruta.Contacto_Ruta_Campos.ID + "  INTEGER PRIMARY KEY AUTOINCREMENT" + COMA +
                    Contacto_Ruta.Contacto_Ruta_Campos.NAME + TEXT_TYPE + COMA +
                    Contacto_Ruta.Contacto_Ruta_Campos.PHONE_NUMBER + TEXT_TYPE + COMA +
                    Contacto_Ruta.Contacto_Ruta_Campos.LATITUD + TEXT_TYPE + COMA +
                    Contacto_Ruta.Contacto_Ruta_Campos.LONGITUD + TEXT_TYPE + ")";

    /**
     * id_ruta accepts NULL and has no UNIQUE constraint, so duplicates are kept out only by
     * callers checking first.
     */
    private static final String SQL_CREATE_ENTRIES_FAVORITOS =
            "CREATE TABLE " + Favorito_Colums.Favoritos_Campos.TABLE_F_NAME + " (" +
                    Favorito_Colums.Favoritos_Campos.ID + "  INTEGER PRIMARY KEY AUTOINCREMENT" + COMA +
                    Favorito_Colums.Favoritos_Campos.ID_RUTA + TEXT_TYPE_N + ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Contacto_Ruta.Contacto_Ruta_Campos.TABLE_NAME;

    private static final String SQL_DELETE_ENTRIES_FAVORITOS =
            "DROP TABLE IF EXISTS " + Favorito_Colums.Favoritos_Campos.TABLE_F_NAME;

    private static ExtrasHelper instance;

    private ExtrasHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls cannot build two helpers over the same file; later
     * calls ignore their context argument.
     */
    public synchronized static ExtrasHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ExtrasHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES_FAVORITOS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard every stored contact and favourite: both tables are dropped, then
        // rebuilt empty by onCreate.
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_ENTRIES_FAVORITOS);
        onCreate(db);
    }
}
