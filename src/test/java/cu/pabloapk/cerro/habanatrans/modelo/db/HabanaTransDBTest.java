/*
 * Runs the app's database queries under Robolectric against a copy of the bundled habanatrans.db
 * asset. Each test gets a fresh copy from abrir, which can first rewrite the two expiry dates,
 * then clears the static instance fields and stores the copy's path through Preferencias before
 * getInstance opens it. The helpers turn results into plain lists: columna reads one cursor
 * column, nombres sorts route names, linea parses geometry text into LatLong points, and fecha
 * builds eight-digit day numbers. Each test checks row counts, names and orders against the
 * contents of that asset.
 */
package cu.pabloapk.cerro.habanatrans.modelo.db;

import android.content.Context;
import android.database.Cursor;

import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.ParadaSinTipo;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Punto;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.RecorridoFerrocarril;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Terminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Las consultas de res/values/sql.xml sobre el habanatrans.db de assets, abierto como lo abre la
 * app: una copia cuya ruta guarda Preferencias.setBaseDato.
 */
@RunWith(RobolectricTestRunner.class)
public class HabanaTransDBTest {
    private Context ctx;
    private HabanaTransDB db;
    /**
     * Counts the copies made by this test instance, so each abrir writes a new file name instead
     * of overwriting one an earlier instance may still have open.
     */
    private int copias;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        db = abrir(null, null);
    }

    /** Copia el asset (con otras fechas si se dan), vacía los singletons y abre la copia. */
    private HabanaTransDB abrir(Integer expiracion, Integer rutas) throws Exception {
        // For example, the first call writes habanatrans0.db and the reopen in fechasDeVencimiento
        // writes habanatrans1.db.
        File f = new File(ctx.getFilesDir(), "habanatrans" + (copias++) + ".db");
        try (InputStream in = ctx.getAssets().open("habanatrans.db")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The dates are written only when expiracion is given, and rutas is then bound as given.
        // The file is opened directly, before the app sees it.
        if (expiracion != null) {
            android.database.sqlite.SQLiteDatabase w = android.database.sqlite.SQLiteDatabase.openDatabase(
                    f.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            w.execSQL("update configuracion set valor = ? where nombre = 'expiracion'", new Object[]{expiracion});
            w.execSQL("update configuracion set valor = ? where nombre = 'rutas_actualizadas'", new Object[]{rutas});
            w.close();
        }
        // Clears the static field instance in each of the three classes, so the getInstance calls
        // that follow don't hand back an object built for an earlier copy.
        for (Class<?> c : new Class<?>[]{HabanaTransDB.class, ExtrasDB.class, ExtrasHelper.class}) {
            Field campo = c.getDeclaredField("instance");
            campo.setAccessible(true);
            campo.set(null, null);
        }
        // The path has to be stored before getInstance, which opens the file named there.
        new Preferencias(ctx).setBaseDato(f.getPath());
        return HabanaTransDB.getInstance(ctx);
    }

    private static List<String> columna(Cursor c, String nombre) {
        List<String> l = new ArrayList<>();
        // Starts at position -1 so every row is read even if the caller already moved the cursor.
        // The test at terminalesYSusRutas calls moveToFirst before passing the cursor here and
        // still gets the first row. The cursor is closed afterwards.
        for (c.moveToPosition(-1); c.moveToNext(); ) l.add(c.getString(c.getColumnIndex(nombre)));
        c.close();
        return l;
    }

    /** Nombres ordenados: las rutas de una parada no traen orden. */
    private static List<String> nombres(List<Recorrido> rutas) {
        List<String> l = new ArrayList<>();
        for (Recorrido r : rutas) l.add(r.getNombre());
        // Sorting lets the tests compare with a fixed list whatever order the query returns.
        Collections.sort(l);
        return l;
    }

    /** Los puntos de una línea, leídos como Mapa.LineaCercana y TrayectoTotalMapaHilo.Linea. */
    private static List<LatLong> linea(String s) {
        // With "MULTILINESTRING((-82.38 23.13,-82.39 23.14),(-82.40 23.12))", removing the prefix
        // and then the final ")" leaves "(-82.38 23.13,-82.39 23.14),(-82.40 23.12)". The regex
        // then finds two groups and yields three points. Only text inside parentheses becomes
        // points.
        s = s.replace("MULTILINESTRING(", "").replace("LINESTRING(", "");
        Matcher m = Pattern.compile("\\((.*?)\\)").matcher(s.substring(0, s.length() - 1));
        List<LatLong> puntos = new ArrayList<>();
        while (m.find()) {
            String g = m.group();
            for (String p : g.substring(1, g.length() - 1).split(",")) {
                String[] ll = p.split(" ");
                // Each pair is written longitude first. So "-82.38 23.13" becomes LatLong(23.13,
                // -82.38).
                puntos.add(new LatLong(Double.parseDouble(ll[1]), Double.parseDouble(ll[0])));
            }
        }
        return puntos;
    }

    /**
     * Gives today shifted by dias as a yyyyMMdd integer: 0 for today, -1 for yesterday. Locale.US
     * keeps the digits parseInt can read.
     */
    private static int fecha(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dias);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()));
    }

    @Test
    public void rutasDeUnOperadorYSuFiltro() {
        assertEquals(Arrays.asList("P1", "P2"), columna(db.searchRutasCursor(1), "ruta"));
        assertEquals(Arrays.asList("P2"), columna(db.fetchdatabyfilter("vibora", "palabras_claves", 1), "ruta"));
        assertEquals(2, db.fetchdatabyfilter("", "palabras_claves", 1).getCount());
        // los seis operadores tienen rutas (OperadorAdapter)
        for (int op = 1; op <= 4; op++) assertTrue(db.searchRutasCursor(op).getCount() > 0);
        // Operators 5 and 6 are listed through their own query rather than searchRutasCursor.
        assertEquals(2, db.searchRutasBoterosHabanaBusTurCursor(5).getCount());
        assertEquals(1, db.searchRutasBoterosHabanaBusTurCursor(6).getCount());
        assertEquals(Arrays.asList("Guanabacoa"), columna(db.fetchdatabyfilterBoteros("tunel", "palabras_claves", 5), "ruta"));
    }

    @Test
    public void listaGeneralYRutasPorEstado() {
        Cursor c = db.searchRutasCursorGeneral();
        // The general list holds seven routes, and none of them belongs to operator 5.
        assertEquals(7, c.getCount());
        while (c.moveToNext()) assertTrue(c.getInt(c.getColumnIndex("operador")) != 5);
        assertEquals(Arrays.asList("P1", "P2", "R1"), columna(db.fetchdatabyfilterGeneral("vedado", "palabras_claves"), "ruta"));
        assertEquals(0, db.fetchdatabyfilterGeneral("botero", "palabras_claves").getCount());
        assertEquals(Arrays.asList("P1", "R1"), nombres(db.getRecorridosForIdEstado(1)));
        assertEquals(Arrays.asList("A12", "P2"), nombres(db.getRecorridosForIdEstado(2)));
        Cursor calles = db.searchRecorridoForCallesCursor("Calzada del Cerro");
        // Compared unsorted, so the order the street query returns is part of the check.
        assertEquals(Arrays.asList("P2", "A45"), columna(calles, "ruta"));
    }

    @Test
    public void recorridoPorId() {
        Recorrido r = db.getRecorrido(2);
        assertEquals("P2", r.getNombre());
        assertEquals("La Víbora", r.getOrigen());
        assertTrue(r.getDescripcion().startsWith("Calzada de 10 de Octubre"));
        assertEquals(48, r.getTerminal());
        assertEquals(1, r.getOperador());
        assertEquals(2, r.getEstado());
        // An id with no row gives null rather than an empty Recorrido.
        assertNull(db.getRecorrido(999));
    }

    @Test
    public void paradasPorSentidoConSusRutas() {
        ArrayList<Parada> ida = db.getParadasForRecorridoIda(1);
        assertEquals(4, ida.size());
        for (int i = 0; i < 4; i++) {
            // Outbound stops come numbered 1 to 4 in order, each with tipo_recorrido 1. Return
            // stops carry 2, as checked below.
            assertEquals(i + 1, ida.get(i).getPosicion());
            assertEquals(1, ida.get(i).getTipo_recorrido());
        }
        assertEquals("Coppelia", ida.get(2).getNombre());
        assertEquals(Arrays.asList("P1", "P2"), nombres(ida.get(2).getRutas()));
        ArrayList<Parada> regreso = db.getParadasForRecorridoRegreso(1);
        assertEquals("Capitolio", regreso.get(0).getNombre());
        assertEquals(2, regreso.get(0).getTipo_recorrido());
        assertTrue(nombres(regreso.get(0).getRutas()).contains("A45"));
        // The total is the four outbound stops plus the four return stops.
        assertEquals(8, db.getParadasForRecorridoTotal(1).size());
        ArrayList<Parada> tur = db.getParadasForRecorridoHabanaBusTur(9);
        assertEquals(4, tur.size());
        assertEquals(4, tur.get(3).getPosicion());
    }

    @Test
    public void buscarParadaDeUnRecorrido() {
        ArrayList<Parada> p = db.getParadasForRecorridoSearch("coppelia", 1);
        // The search covers both directions, returning the outbound match before the return one,
        // at position 3.
        assertEquals(2, p.size());
        assertEquals(1, p.get(0).getTipo_recorrido());
        assertEquals(2, p.get(1).getTipo_recorrido());
        assertEquals(3, p.get(1).getPosicion());
        assertEquals(2, p.get(0).getRutas().size());
        assertEquals(0, db.getParadasForRecorridoSearch("nada", 1).size());
    }

    @Test
    public void paradaMasCercanaComoMapa() {
        // como Mapa.BusquedaPosicionDestinoAsyncTask: Punto más cercano, EncontrarParada, getParadaFinal
        Cursor c = db.getParadasCursor();
        ArrayList<Punto> puntos = new ArrayList<>();
        while (c.moveToNext())
            puntos.add(new Punto(c.getDouble(c.getColumnIndex("latitud")), c.getDouble(c.getColumnIndex("longitud"))));
        c.close();
        // Every stop coordinate must map back to a stop through EncontrarParada. The loop below
        // checks each of the 13.
        assertEquals(13, puntos.size());
        for (Punto p : puntos) {
            Cursor e = db.EncontrarParada(p.getX(), p.getY());
            assertTrue(e.moveToFirst());
            e.close();
        }
        // getX is passed as latitude and getY as longitude, matching the order the Punto was built
        // in. The point lies nearest Coppelia.
        Punto cerca = new Punto(23.1390, -82.3835).calcularMasCercano(puntos);
        Cursor e = db.EncontrarParada(cerca.getX(), cerca.getY());
        e.moveToFirst();
        ParadaSinTipo coppelia = db.getParadaFinal(e.getLong(e.getColumnIndex("id")));
        e.close();
        assertEquals("Coppelia", coppelia.getNombre());
        assertEquals(Arrays.asList("P1", "P2"), nombres(coppelia.getRutas()));
        // la otra punta comparte P1 (MapaParada_Destino)
        List<String> playa = nombres(db.getParadaFinal(9).getRutas());
        assertTrue(playa.contains("P1") && playa.contains("R1") && !playa.contains("P2"));
    }

    @Test
    public void terminalesYSusRutas() {
        Cursor c = db.searchTerminalCursor();
        assertEquals(4, c.getCount());
        c.moveToFirst();
        assertEquals("Lawton", c.getString(c.getColumnIndex("nombre")));
        // Telephones are stored in one semicolon-separated text. Lawton's has two numbers, as
        // getTerminal shows below.
        assertEquals(2, c.getString(c.getColumnIndex("telefono")).split(";").length);
        // Looking up the terminal by its exact coordinates gives id 48, the same terminal
        // getRecorrido(2) reported for P2.
        Cursor t = db.EncontrarTerminal(c.getDouble(c.getColumnIndex("latitud")), c.getDouble(c.getColumnIndex("longitud")));
        t.moveToFirst();
        assertEquals(48, t.getLong(t.getColumnIndex("id")));
        t.close();
        c.close();
        Terminal lawton = db.getTerminal(48);
        assertEquals("Lawton", lawton.getNombre());
        assertEquals("7-698-3311;7-698-3312", lawton.getTelefono());
        assertEquals(23.0941, lawton.getLatitud(), 1e-4);
        Cursor rutas = db.getRecorridosForTerminalCursor(lawton.getId());
        rutas.moveToFirst();
        assertEquals(1, rutas.getInt(rutas.getColumnIndex("operador")));
        assertEquals(Arrays.asList("P2"), columna(rutas, "ruta"));
    }

    @Test
    public void lineasComoLasDibujaElMapa() {
        // guaguas: 2 ida y, si TieneLineaRegreso, 3 regreso; HabanaBusTur además 6; boteros 5
        for (long id : new long[]{1, 2, 3, 4, 5, 9}) {
            assertTrue(db.TieneLinea(id) && db.TieneLineaRegreso(id));
            // Route 9 also has geometry under sentido 6. Every point must fall within a small box
            // of latitudes and longitudes around the city.
            for (int sentido : id == 9 ? new int[]{2, 3, 6} : new int[]{2, 3})
                for (LatLong p : linea(db.getRecorridoLineString(id, sentido))) {
                    assertTrue(p.latitude > 23.05 && p.latitude < 23.15);
                    assertTrue(p.longitude > -82.45 && p.longitude < -82.30);
                }
        }
        // Route 7 is read under sentido 5, and its geometry has five points.
        assertEquals(5, linea(db.getRecorridoLineString(7, 5)).size());
        assertFalse(db.TieneLinea(8));
        // Route 6 is the train checked in trenYSusEstaciones, and it has no drawn line.
        assertFalse(db.TieneLinea(6));
    }

    @Test
    public void destinosDeBoteros() {
        assertEquals("Coppelia", db.getDestinosForBotero(7).get(0).getNombre());
        assertEquals(3, db.getDestinosForBotero(7).size());
        // A route without destinations gives an empty list, not null.
        assertEquals(0, db.getDestinosForBotero(8).size());
    }

    @Test
    public void trenYSusEstaciones() {
        RecorridoFerrocarril tren = db.getRecorridoFerrocarril(6);
        assertEquals("Estación Central", tren.getOrigen());
        assertEquals("Rancho Boyeros", tren.getDestino());
        assertTrue(tren.getDescripcion().startsWith("Sale"));
        ArrayList<Parada> estaciones = db.getParadasFerrocarrilForRecorrido(6);
        assertEquals(3, estaciones.size());
        assertEquals("Tulipán", estaciones.get(1).getNombre());
        assertEquals(2, estaciones.get(1).getPosicion());
        assertEquals(3, db.getParadasForRecorridoTotal(6).size());
    }

    @Test
    public void favoritosYContactos() {
        ExtrasDB extras = ExtrasDB.getInstance(ctx);
        assertTrue(extras.AdicionarFavoritoRuta(2));
        // Adding the same route twice returns false the second time.
        assertFalse(extras.AdicionarFavoritoRuta(2));
        assertTrue(extras.EsFavoritoRuta(2));
        // Favourites written through ExtrasDB are read back through HabanaTransDB.
        assertEquals(Arrays.asList("P2"), nombres(db.getRutasFavoritos()));
        assertTrue(extras.EliminarFavoritoRuta(2));
        assertEquals(0, db.getRutasFavoritos().size());

        extras.InsertContacto("Ana", "7-555-1234", 23.13, -82.38);
        Cursor c = extras.getContactos();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The generated id is read from the cursor because InsertContacto returns nothing the test
        // uses.
        int id = c.getInt(c.getColumnIndex("id"));
        c.close();
        assertEquals("Ana", extras.getContacto(id).getNombre());
        extras.EliminarContacto(id);
        assertEquals(0, extras.getContactos().getCount());
    }

    @Test
    public void fechasDeVencimiento() throws Exception {
        assertTrue(db.getVersion().substring(0, 8).matches("\\d{8}"));
        // las fechas que se entregan ya pasaron
        assertTrue(db.getFechaVencimiento());
        // The two methods answer in opposite senses. getFechaVencimiento is true once the date has
        // passed, while getFechaVencimientoRutas is true while the routes date still holds.
        assertFalse(db.getFechaVencimientoRutas());
        // el mismo día aún vale; el día anterior ya no
        db = abrir(fecha(0), fecha(0));
        assertFalse(db.getFechaVencimiento());
        assertTrue(db.getFechaVencimientoRutas());
        db = abrir(fecha(-1), fecha(-1));
        assertTrue(db.getFechaVencimiento());
        assertFalse(db.getFechaVencimientoRutas());
    }
}
