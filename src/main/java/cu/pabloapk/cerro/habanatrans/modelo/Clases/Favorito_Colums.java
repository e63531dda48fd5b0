/*
 * Names for the favoritos_ruta table, where each row links one route id to an autoincrement key;
 * ExtrasHelper and ExtrasDB both use them.
 */
package cu.pabloapk.cerro.habanatrans.modelo.Clases;

import android.provider.BaseColumns;

public class Favorito_Colums {
    public abstract static class Favoritos_Campos implements BaseColumns {
        public static final String ID = "id";
        public static final String ID_RUTA = "id_ruta";
        public static final String TABLE_F_NAME = "favoritos_ruta";
    }
}
