/*
 * Column and table names for the contactos table, which ExtrasHelper creates and ExtrasDB queries;
 * ID is its own "id" column, not the "_id" that BaseColumns supplies.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

import android.provider.BaseColumns;

public class Contacto_Ruta {

    public static abstract class Contacto_Ruta_Campos implements BaseColumns {
        public static final String ID = "id";
        public static final String NAME = "nombre";
        public static final String PHONE_NUMBER = "telefono";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String TABLE_NAME = "contactos";
    }

}
