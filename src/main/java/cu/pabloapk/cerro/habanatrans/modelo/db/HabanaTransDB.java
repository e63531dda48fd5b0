package cu.pabloapk.cerro.habanatrans.modelo.db;

import android.content.Context;
import android.database.SQLException;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Destino;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaSinTipo;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.RecorridoFerrocarril;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Terminal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

//SEARCHES DENTRO DE LA APP

public class HabanaTransDB{
    //flag de validación de fechas
    private boolean activo=true;
    //para entablar relaciones
    private Context context;
    //para hacer las operaciones con la base de datos
    private SQLiteDatabase dataBase;
    /**
     * There is one shared instance, created on the first getInstance call and again when another
     * database path is stored. Only that call's context is kept, and later calls get the same
     * object whatever context they pass.
     */
    private static HabanaTransDB instance;
    //ruta del archivo abierto
    private String ruta;
    private ExtrasDB extrasDB;

    /**
     * Constructor, inicializa la base de datos
     * @param context Contexto de la clase
     */
    public HabanaTransDB(Context context){
        // loadLibs must run before the database is opened by preferencias.database() below.
        // Opening an SQLCipher database without its native libraries loaded fails, so keep this
        // call first.
        SQLiteDatabase.loadLibs(context);
        this.context = context;
        extrasDB=new ExtrasDB(context);
                Preferencias preferencias = new Preferencias(context);
        ruta = preferencias.getBaseDato();
        dataBase = preferencias.database();
    }

    public static HabanaTransDB getInstance(Context context){
        if(instance==null || !instance.ruta.equals(new Preferencias(context).getBaseDato())){
            instance = new HabanaTransDB(context);
        }
        return  instance;
    }

    //==Validación Base de Datos=====

    /**
     * Validación de la base de datos, para asegurarse el acceso sea válido a la misma
     * @return boolean, true membresía caducada, false todo va de 10
     */
    public boolean getFechaVencimiento(){
        // When activo is false, the date check is skipped and the method reports not expired.
        if (activo) {
            //obtener fecha expiracion establecida
            int fechaExpiracionInt = getFechaExpiracion();
            //fecha actual
            GregorianCalendar fechaActual = new GregorianCalendar();
            int diaactual = fechaActual.get(Calendar.DAY_OF_MONTH);
            int mesactual = fechaActual.get(Calendar.MONTH) + 1;
            int anioactual = fechaActual.get(Calendar.YEAR);
            //concatenar fecha actual como entero
            String fechaactualstring = String.format("%d%02d%02d", anioactual, mesactual, diaactual);
            //flag caduca
            boolean caduca = false;
            //volver la fecha acual a entero
            try {
                // The number is yyyyMMdd with month and day padded to two digits. For example,
                // month 3 day 5 ends in 0305, so a later day always gives a larger int and plain
                // int comparison follows date order.
                int fechaActualInt = Integer.parseInt(fechaactualstring);
                // The result is expired only when today is strictly after the stored expiry, so
                // the expiry day itself still counts as valid. With no expiry row,
                // getFechaExpiracion gives 0 and every current date counts as expired.
                caduca = !fechaactualstring.contentEquals("-1") && (fechaActualInt > fechaExpiracionInt);
            }catch(NumberFormatException e){
            //fecha inválida: se bloquea
                while (true) {}
            }
            return caduca;
        }else
            return false;
    }

    /**
     * Visualiza si las rutas se han actualizado recientemente
     * @return boolean
     */
    public boolean getFechaVencimientoRutas(){
        if (activo) {
            //obtener el valor de la fecha actualizada
            int fechaActualizadaInt = getFechaRutasActualizadas();
            //fecha actual
            GregorianCalendar fechaActual = new GregorianCalendar();
            int diaactual = fechaActual.get(Calendar.DAY_OF_MONTH);
            int mesactual = fechaActual.get(Calendar.MONTH) + 1;
            int anioactual = fechaActual.get(Calendar.YEAR);
            //concatenar fecha actual como entero
            String fechaactualstring = String.format("%d%02d%02d", anioactual, mesactual, diaactual);
            //flag caduca
            boolean caduca = false;
            //volver la fecha acual a entero
            try {
                // Note that this comparison runs the opposite way to getFechaVencimiento. It is
                // true while today is on or before the stored routes date, and a missing row (0)
                // makes it false.
                int fechaActualInt = Integer.parseInt(fechaactualstring);
                //comprobar fecha
                caduca = ((!fechaactualstring.contentEquals("-1")) && (fechaActualInt <= fechaActualizadaInt));
            } catch (NumberFormatException e) {
                //fecha inválida: se bloquea
                while (true) {}
            }
            return caduca;
        }else
            return false;
    }

    /**
     * Obtiene la fecha de expiración estipulada de la base de datos
     * @return int
     */
    private int getFechaExpiracion() {
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_fecha_expiracion), null);
        // The default of 0 when no row is found makes getFechaVencimiento report the data as
        // expired.
        int fechaExpiracion = 0;
        if (cur.moveToFirst()) {
            // The value is read as an int, so it must be stored in the same yyyyMMdd form as the
            // date built in getFechaVencimiento.
            fechaExpiracion = cur.getInt(cur.getColumnIndex(context.getString(R.string.valor)));
        }
        cur.close();
        return fechaExpiracion;
    }

    /**
     * Visualiza la versión de la base de datos
     * @return String
     */
    public String getVersion(){
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_fecha_version), null);
        // "-1" is returned when the query yields no row.
        String version = "-1";
        if (cur.moveToFirst())
            version = cur.getString(cur.getColumnIndex(context.getString(R.string.valor)));
        cur.close();
        return version;
    }

    /**
     * Obtiene la fecha de actualización de las rutas
     * @return int
     */
    private int getFechaRutasActualizadas() {
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_fecha_rutas_act), null);
        // The default of 0 when no row is found makes getFechaVencimientoRutas return false.
        int fechaExpiracion = 0;
        if (cur.moveToFirst()) {
            fechaExpiracion = cur.getInt(cur.getColumnIndex(context.getString(R.string.valor)));
        }
        cur.close();
        return fechaExpiracion;
    }

    //=========Recorridos==================

    /**
     * Búsqueda contador recorridos generales
     * @param id int
     * @return ArrayList
     */
    public ArrayList<Recorrido> getRecorridosForIdEstado(int id){
        ArrayList<Recorrido> recorridos = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_recorrido_estado) + id + " "+context.getString(R.string.sql_recorrido_estado_1), null);

        if(cur.moveToFirst()){
            do{
                // Columns are read by position: an int, five strings, two ints, a double and an
                // int. Every query feeding a Recorrido must return them in this order, as the
                // select list in searchRutasCursorGeneral does.
                recorridos.add(new Recorrido(cur.getInt(0), cur.getString(1),
                        cur.getString(2), cur.getString(3), cur.getString(4),
                        cur.getString(5), cur.getInt(6), cur.getInt(7),
                        cur.getDouble(8), cur.getInt(9)));
            }while(cur.moveToNext());
        }
        cur.close();
        return recorridos;
    }

    /**
     * Búsqueda fetch by Filter OJO!
     * @param strFilter String
     * @param filtercolumn String
     * @param operadorid int
     * @return Cursor
     * @throws SQLException excepción SQL
     */
    public Cursor fetchdatabyfilter(String strFilter, String filtercolumn, int operadorid) throws SQLException {
        String dbtable = context.getString(R.string.recorridos);
        //hacer query
        String query = "SELECT * FROM " + dbtable + " where operador = "+operadorid+" "+context.getString(R.string.search_sql_recorridos_general);
        //if not filter
        Cursor deta;
        // A null or empty filter returns every row for the operator. Otherwise the filter text is
        // bound to ? and wrapped in % so it matches anywhere in the column. filtercolumn is
        // written straight into the SQL, so it must be a real column name.
        if(strFilter==null||strFilter.length()==0) {
            deta =dataBase.rawQuery(query, null);
        }else {
            //hacer query
            query = "SELECT * FROM "+dbtable+" WHERE "+filtercolumn+" like ? and operador="+operadorid+" "+context.getString(R.string.search_sql_recorridos_general);
            deta = dataBase.rawQuery(query, new String[]{"%"+strFilter+"%"});
        }
        if (deta != null) {
            // The cursor is returned already on its first row. Callers must read that row before
            // calling moveToNext, or they skip it. Callers also own the cursor and must close it.
            deta.moveToFirst();
        }
        return deta;
    }

    /**
     * Búsqueda de recorridos excluyendo el operador 5
     * @param text String
     * @param fieldname String
     * @return Cursor
     * @throws SQLException excepción
     */
    public Cursor fetchdatabyfilterGeneral(String text, String fieldname) throws SQLException {
        //hacer query
        String dbtable = context.getString(R.string.recorridos);
        // Operador 5 is excluded in both the filtered and the unfiltered query.
        String query = "SELECT * FROM " + dbtable+" where not operador = 5 and "+context.getString(R.string.sql_recorridos_general);
        Cursor deta;
        //si filtro es nulo
        if(text==null||text.length()==0) {
            deta = dataBase.rawQuery(query, null);
        }else {
            //obtener query
            query = "SELECT * FROM "+dbtable+" WHERE "+fieldname+" like ? and not operador = 5 and "+context.getString(R.string.sql_recorridos_general);
            deta = dataBase.rawQuery(query, new String[]{"%"+text+"%"});
        }
        if (deta != null) {
            deta.moveToFirst();
        }
        return deta;
    }

    //(boteros)

    /**
     * Búsqueda fetch by Filter for boteros
     * @param text String
     * @param fieldname String
     * @param operadorid int
     * @return Cursor
     * @throws SQLException excepción
     */
    //filtering for search boteros
    public Cursor fetchdatabyfilterBoteros(String text, String fieldname, int operadorid) throws SQLException {
        String dbtable = context.getString(R.string.recorridos);
        // Unlike fetchdatabyfilter, no extra resource condition is appended, so every row of this
        // operator is returned.
        String query = "SELECT * FROM " + dbtable + " where operador = "+(operadorid);
        Cursor deta;
        //is filtro is null
        if(text==null||text.length()==0) {
            deta =dataBase.rawQuery(query, null);
        }else {
            //obtener query
            query = "SELECT * FROM "+dbtable+" WHERE "+fieldname+" like ? and operador="+operadorid;
            deta = dataBase.rawQuery(query, new String[]{"%"+text+"%"});
        }
        if (deta != null) {
            deta.moveToFirst();
        }
        return deta;
    }

    //all valid recorridos but operador 5
    public Cursor searchRutasCursorGeneral(){
        //hacer query
        String query = "select _id, ruta, origen, destino,calles_ida,calles_regreso,id_terminal,operador,tarifa,estado from recorridos where not operador = 5 and "+context.getString(R.string.sql_recorridos_general);
        // The select list order matches the positional reading used to build a Recorrido. The
        // cursor is not moved, and the caller must close it.
        return dataBase.rawQuery(query, null);
    }

    //recorridos for operador
    public Cursor searchRutasCursor(int idOperador){
        //hacer query
        String query = context.getString(R.string.sql_searchRutas) + idOperador+" "+context.getString(R.string.sql_searchRutas_1);
        return dataBase.rawQuery(query, null);
    }

    //busTUR for search boteros
    public Cursor searchRutasBoterosHabanaBusTurCursor(int idOperador){
        // The id is appended with no separator, so the resource text must end where a number can
        // follow.
        String query = context.getString(R.string.sql_boteros_habanabustur) + idOperador;
        return dataBase.rawQuery(query, null);
    }

    /**
     * Obtiene un recorrido seleccionado
     * @param id long
     * @return Recorrido
     */
    public Recorrido getRecorrido(long id){
        // This returns null when no recorrido has this id.
        Recorrido r = null;
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_recorrido) + id, null);

        if(cur.moveToFirst()){
                    r = new Recorrido(cur.getInt(0), cur.getString(1),
                            cur.getString(2), cur.getString(3), cur.getString(4),
                            cur.getString(5), cur.getInt(6), cur.getInt(7),
                            cur.getDouble(8), cur.getInt(9));
        }
        cur.close();
        return r;
    }

    public  Cursor searchRecorridoForCallesCursor(String query){
        // The search text is bound to ? and wrapped in %. A null query becomes the pattern
        // "%null%" through string concatenation.
        String strquery = context.getString(R.string.sql_recorrido_calles)+" ? "+context.getString(R.string.sql_recorrido_calles_1);
        return dataBase.rawQuery(strquery, new String[]{"%"+query+"%"});
    }

    //=========Boteros===================

    /**
     * Búsqueda de destinos for botero
     * @param id final
     * @return ArrayList
     */
    public ArrayList<Destino> getDestinosForBotero(long id){
        ArrayList<Destino> destinos = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_destinos_boteros) + (id) + " "+context.getString(R.string.sql_destinos_boteros_1), null);

        if(cur.moveToFirst()){
            do{
                // Destino columns are read by position: an int, two strings, two doubles and a
                // string.
                destinos.add(new Destino(cur.getInt(0), cur.getString(1),
                        cur.getString(2), cur.getDouble(3), cur.getDouble(4),
                        cur.getString(5)));
            }while(cur.moveToNext());
        }
        cur.close();
        return destinos;
    }

    /**
     * Búsqueda de paradas for recorrido
     * @param id long
     * @return ArrayList Paradas
     */
    public ArrayList<Parada> getParadasForRecorridoIda(long id){
        ArrayList<Parada> paradas = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_paradas_recorrido_ida) + id + " "+context.getString(R.string.sql_paradas_recorrido_1), null);

        if(cur.moveToFirst()){
            do{
                // Column 4 is not stored in the Parada. It is the key appended to
                // sql_lista_rutas_paradas in the second query, whose rows fill this parada's route
                // list.
                Parada p = new Parada(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3), cur.getInt(5),cur.getInt(6));
                ArrayList<Recorrido> recorridos = new ArrayList<>();
                //construir query
                Cursor cur2 = dataBase.rawQuery(context.getString(R.string.sql_lista_rutas_paradas)+cur.getInt(4),null);
                if(cur2.moveToFirst()){
                    do{
                        recorridos.add(new Recorrido(cur2.getInt(0), cur2.getString(1),
                                cur2.getString(2), cur2.getString(3), cur2.getString(4),
                                cur2.getString(5), cur2.getInt(6), cur2.getInt(7),
                                cur2.getDouble(8), cur2.getInt(9)));
                    }while(cur2.moveToNext());
                }
                cur2.close();
                p.setRutas(recorridos);
                paradas.add(p);
            }while(cur.moveToNext());
        }
        cur.close();
        return paradas;
    }

    /**
     * Búsqueda paradas for recorrido regreso
     * @param id long
     * @return ArrayList
     */
    public ArrayList<Parada> getParadasForRecorridoRegreso(long id){
        ArrayList<Parada> paradas = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_paradas_recorrido_regreso) + id + " "+context.getString(R.string.sql_paradas_recorrido_1), null);

        // This is the same as the ida variant except for the first resource fragment. Both share
        // the tail sql_paradas_recorrido_1.
        if(cur.moveToFirst()){
            do{
                Parada p = new Parada(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3), cur.getInt(5),cur.getInt(6));
                ArrayList<Recorrido> recorridos = new ArrayList<>();
                //construir query
                Cursor cur2 = dataBase.rawQuery(context.getString(R.string.sql_lista_rutas_paradas)+cur.getInt(4),null);
                if(cur2.moveToFirst()){
                    do{
                        recorridos.add(new Recorrido(cur2.getInt(0), cur2.getString(1),
                                cur2.getString(2), cur2.getString(3), cur2.getString(4),
                                cur2.getString(5), cur2.getInt(6), cur2.getInt(7),
                                cur2.getDouble(8), cur2.getInt(9)));
                    }while(cur2.moveToNext());
                }
                cur2.close();
                p.setRutas(recorridos);
                paradas.add(p);
            }while(cur.moveToNext());
        }
        cur.close();
        return paradas;
    }

    //get paradas ida y regreso
    /**
     * Obtener paradas
     * @param id long
     * @return ArrayList
     */
    public ArrayList<Parada> getParadasForRecorridoTotal(long id){
        ArrayList<Parada> paradas = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_paradas_recorrido_total) + id + " "+context.getString(R.string.sql_paradas_recorrido_1), null);

        if(cur.moveToFirst()){
            do{
                Parada p = new Parada(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3), cur.getInt(5),cur.getInt(6));
                ArrayList<Recorrido> recorridos = new ArrayList<>();
                Cursor cur2 = dataBase.rawQuery(context.getString(R.string.sql_lista_rutas_paradas)+cur.getInt(4),null);
                if(cur2.moveToFirst()){
                    do{
                        recorridos.add(new Recorrido(cur2.getInt(0), cur2.getString(1),
                                cur2.getString(2), cur2.getString(3), cur2.getString(4),
                                cur2.getString(5), cur2.getInt(6), cur2.getInt(7),
                                cur2.getDouble(8), cur2.getInt(9)));
                    }while(cur2.moveToNext());
                }
                cur2.close();
                p.setRutas(recorridos);
                paradas.add(p);
            }while(cur.moveToNext());
        }
        cur.close();
        return paradas;
    }

    /**
     * Búsqueda paradas for recorrido search
     * @param query String
     * @param routeId long
     * @return ArrayList
     */
    public  ArrayList<Parada> getParadasForRecorridoSearch(String query, long routeId){
        ArrayList<Parada> paradas = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_paradas_recorrido_search) + routeId + " "+context.getString(R.string.sql_paradas_recorrido_search_1) + " ?", new String[]{"%"+query+"%"});

        if(cur.moveToFirst()){
            do{
                Parada p = new Parada(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3), cur.getInt(5),cur.getInt(6));
                ArrayList<Recorrido> recorridos = new ArrayList<>();
                //hacer query
                Cursor cur2 = dataBase.rawQuery(context.getString(R.string.sql_lista_rutas_paradas)+cur.getInt(4),null);
                if(cur2.moveToFirst()){
                    do{
                        recorridos.add(new Recorrido(cur2.getInt(0), cur2.getString(1),
                                cur2.getString(2), cur2.getString(3), cur2.getString(4),
                                cur2.getString(5), cur2.getInt(6), cur2.getInt(7),
                                cur2.getDouble(8), cur2.getInt(9)));
                    }while(cur2.moveToNext());
                }
                cur2.close();
                p.setRutas(recorridos);
                paradas.add(p);
            }while(cur.moveToNext());
        }
        cur.close();
        return paradas;
    }

    public ParadaSinTipo getParadaFinal(long id) {
        // This returns null when there is no row. With several rows, only the last one is kept,
        // but each row still runs its own route query.
        ParadaSinTipo paradaFinal = null;
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_parada_final) + id, null);

        if(cur.moveToFirst()){
            do{
                ParadaSinTipo p = new ParadaSinTipo(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3));
                ArrayList<Recorrido> recorridos = new ArrayList<>();
                //ejecutar query
                Cursor cur2 = dataBase.rawQuery(context.getString(R.string.sql_lista_rutas_paradas)+cur.getInt(4),null);
                if(cur2.moveToFirst()){
                    do{
                        recorridos.add(new Recorrido(cur2.getInt(0), cur2.getString(1),
                                cur2.getString(2), cur2.getString(3), cur2.getString(4),
                                cur2.getString(5), cur2.getInt(6), cur2.getInt(7),
                                cur2.getDouble(8), cur2.getInt(9)));
                    }while(cur2.moveToNext());
                }
                cur2.close();
                p.setRutas(recorridos);
                paradaFinal = p;
            }while(cur.moveToNext());
        }
        cur.close();
        return paradaFinal;
    }


    //=========Map Selector Cursor=======

    /**
     * Obtiene el mapa de Paradas
     * @return Cursor
     */
    //get all paradas with id & coord only
    public Cursor getParadasCursor() {
        //hacer query
        return dataBase.rawQuery(context.getString(R.string.sql_paradas_cursor), null);
    }

    /**
     * Buscar una parada
     * @param latitude double
     * @param longitude double
     * @return Cursor
     */
    //get an search of parada with id & coord only
    public Cursor EncontrarParada(double latitude, double longitude) {
        //hacer query
        String query = context.getString(R.string.sql_encontrar_parada) + latitude +" "+ context.getString(R.string.sql_encontrar_parada_1) + longitude;
        // Both coordinates are written into the SQL as Java's decimal text for a double.
        return dataBase.rawQuery(query, null);
    }

    /**
     * Búsqueda for recorrido bus TUR
     * @param id long
     * @return ArrayList
     */
    public ArrayList<Parada> getParadasForRecorridoHabanaBusTur(long id){
        ArrayList<Parada> paradas = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_paradas_recorrido_total) + id+" "+context.getString(R.string.sql_paradas_recorrido_1), null);
        if(cur.moveToFirst()){
            do{
                Parada p = new Parada(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3), cur.getInt(5),cur.getInt(6));
                ArrayList<Recorrido> recorridos = new ArrayList<>();
                Cursor cur2 = dataBase.rawQuery(context.getString(R.string.sql_lista_rutas_paradas)+cur.getInt(4),null);
                if(cur2.moveToFirst()){
                    do{
                        recorridos.add(new Recorrido(cur2.getInt(0), cur2.getString(1),
                                cur2.getString(2), cur2.getString(3), cur2.getString(4),
                                cur2.getString(5), cur2.getInt(6), cur2.getInt(7),
                                cur2.getDouble(8), cur2.getInt(9)));
                    }while(cur2.moveToNext());
                }
                cur2.close();
                p.setRutas(recorridos);
                paradas.add(p);
            }while(cur.moveToNext());
        }
        cur.close();
        return paradas;
    }

    /**
     * Búsqueda que tenga la ruta la Linea
     * @param id_ruta long
     * @return boolean
     */
    public boolean TieneLinea(long id_ruta){
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_tiene_linea)+ (id_ruta), null);
        // The result is true only if the first column of the first row is above 0. With no row, or
        // a value of 0 or less, it is false. The cursor is closed on both paths.
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            int res = cur.getInt(0);
            if(res>0){
                cur.close();
                return true;
            }

        }
        cur.close();
        return false;
    }

    /**
     * Búsqueda con línea de regreso
     * @param id_ruta long
     * @return boolean
     */
    public boolean TieneLineaRegreso(long id_ruta){
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_tiene_linea) + ( id_ruta) + " "+context.getString(R.string.sql_tiene_linea_2)+"3", null);
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            int res = cur.getInt(0);
            if(res>0){
                cur.close();
                return true;
            }

        }
        cur.close();
        return false;
    }

    /**
     * Linea de recorrido
     * @param recorridoId long
     * @param sentido int
     * @return String
     */
    public String getRecorridoLineString(long recorridoId,int sentido){
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_recorrido_linestring)+ recorridoId+" "+context.getString(R.string.sql_tiene_linea_2)+sentido, null);
        // A fresh cursor starts before the first row, so moveToNext lands on the first row.
        cur.moveToNext();
        // The geometry text is read by the column name held in R.string.geom.
        String s = cur.getString(cur.getColumnIndex(context.getString(R.string.geom)));
        cur.close();
        return s;
    }
    //=========Ferrocarriles==============

    /**
     * Búsqueda de recorrido ferrocarril
     * @param id long
     * @return RecorridoFerrocarril
     */
    public RecorridoFerrocarril getRecorridoFerrocarril(long id){
        RecorridoFerrocarril r = null;
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_recorrido_ferro) + id, null);
        if(cur.moveToFirst()){
            // RecorridoFerrocarril columns are read by position: an int and four strings.
            r = new RecorridoFerrocarril(cur.getInt(0), cur.getString(1),
                    cur.getString(2), cur.getString(3), cur.getString(4));
        }
        cur.close();
        return r;
    }

    /**
     * Obtener Paradas de ferrocarril for recorrido
     * @param id long
     * @return ArrayList Parada
     */
    public ArrayList<Parada> getParadasFerrocarrilForRecorrido(long id){
        ArrayList<Parada> paradas = new ArrayList<>();
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_paradas_recorrido_ferro) + (id) + " "+context.getString(R.string.sql_paradas_recorrido_1), null);

        if(cur.moveToFirst()){
            do{
                // Unlike the bus stops, column 4 is never read here, and no route list is
                // attached.
                Parada p = new Parada(cur.getString(0), cur.getString(1),
                        cur.getDouble(2), cur.getDouble(3), cur.getInt(5),
                        cur.getInt(6));

                paradas.add(p);
            }while(cur.moveToNext());
        }
        cur.close();
        return paradas;
    }

    //=========Terminales=================
    /**
     * Búsqueda de terminal
     * @return Cursor
     */
    //get all terminales with id & name
    public Cursor searchTerminalCursor(){
        //hacer query
        String[] array =  {context.getString(R.string.sql_array_terminales)};
        // The projection is a single resource string, and the rows are ordered by the nombre
        // column.
        return dataBase.query(context.getString(R.string.terminal), array, null, null, null, null, context.getString(R.string.nombre));
    }

    /**
     * Búsqueda para encontrar el terminal seleccionado
     * @param id long final
     * @return Terminal
     */
    public Terminal getTerminal(long id){
        Terminal t = null;
        //hacer query
        Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_terminal) + (id), null);
        if(cur.moveToFirst()){
            // The coordinates are read with getFloat here, while paradas use getDouble.
            t = new Terminal(cur.getInt(0), cur.getString(1),
                    cur.getString(2), cur.getString(3), cur.getFloat(4),
                    cur.getFloat(5), cur.getString(6));
        }
        cur.close();
        return t;
    }

    public Cursor getRecorridosForTerminalCursor(long id){
        String[] array = {context.getString(R.string.sql_recorridos_terminal_cursor)};
        // The id is appended right after the id_terminal fragment. No selection arguments are
        // passed.
        String sql = context.getString(R.string.id_terminal)+id+" "+context.getString(R.string.sql_recorridos_terminal_cursor_3);
        return dataBase.query(context.getString(R.string.recorridos), array, sql, null, null, null, context.getString(R.string.orden_recorrido));
    }

    public  Cursor EncontrarTerminal(double latitude, double longitude) {
        //hacer query
        String[] array =  {context.getString(R.string.sql_encontrar_array_terminales)};
        // This reuses the sql_encontrar_parada_1 fragment between the latitude and the longitude.
        String sql = context.getString(R.string.sql_latitud_encontrar)+ latitude +" "+ context.getString(R.string.sql_encontrar_parada_1) + longitude ;
        return dataBase.query(context.getString(R.string.terminal), array,
                sql , null, null, null, null);
    }

    /**
     * Obtener Rutas Favoritos
     */
    //get all rutas favoritos;
    public ArrayList<Recorrido> getRutasFavoritos() {
        ArrayList<Recorrido> recorridos = new ArrayList<>();
        //hacer query
        Cursor cursorfavoritosruta = extrasDB.ListaRutasfavoritas();
        while (cursorfavoritosruta.moveToNext()) {
            int idruta = cursorfavoritosruta.getInt(cursorfavoritosruta.getColumnIndex(context.getString(R.string.id_ruta)));
            //hacer query
            Cursor cur = dataBase.rawQuery(context.getString(R.string.sql_favoritos)+idruta+" "+context.getString(R.string.sql_recorridos_terminal_cursor_3), null);
            if(cur.moveToFirst()){
                do{
                    recorridos.add(new Recorrido(cur.getInt(0), cur.getString(1),
                            cur.getString(2), cur.getString(3), cur.getString(4),
                            cur.getString(5), cur.getInt(6), cur.getInt(7),
                            cur.getDouble(8), cur.getInt(9)));
                }while(cur.moveToNext());
            }
            cur.close();
        }
        // The favourites cursor is closed only after every lookup, since the loop reads from it
        // throughout.
        cursorfavoritosruta.close();
        return recorridos;
    }
}
