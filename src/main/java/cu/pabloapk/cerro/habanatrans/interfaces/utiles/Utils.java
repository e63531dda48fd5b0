/*
 * Gathers helpers used by the app's screens: mapsforge marker and paint builders, view-to-bitmap
 * conversion, SDK-dependent view setup, and phone, file and navigation actions. Static members
 * need no instance, while instance methods read resources or start activities through the Context
 * given to the public constructor, so a Utils must be built with a live Context before they are
 * called. Integer terminal ids select a per-terminal color, stop icon, button color and
 * call-button shape, with a general fallback for ids that no case lists. Calling reads the
 * dial-mode preference and splits the terminal's phone field on semicolons, showing a picker when
 * there is more than one number. Operator clicks choose a detail or map activity by operator code
 * and pass the route id as the "recorrido" extra.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.utiles;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Ferrocarril;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Operador;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Ruta;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Terminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Mixes static helpers that need no instance with instance helpers bound to the stored Context.
 */
public class Utils  {


    /**
     * Used by the instance methods for resources, toasts and starting activities; set only by the
     * public constructor and never reassigned.
     */
    private Context context;

    public Utils(Context context)
    {
        this.context = context;
    }

    /**
     * The runtime SDK check does the gating: API 16 and above use setBackground, older versions
     * use setBackgroundDrawable; the annotation only quiets the lint check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(TextView current, Drawable colorDefault)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            current.setBackground(colorDefault);
        } else {
            current.setBackgroundDrawable(colorDefault);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableHome(Activity activity) {
        // Precondition: the activity must have a framework action bar, because getActionBar
        // returns null without one and this call would then throw.
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static Marker createMarker(Context context, int resourceIdentifier, LatLong latLong) {
        Drawable drawable;
        // On API 21 and above the drawable is loaded through the Context, which applies its theme;
        // older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(resourceIdentifier);
        } else {
            //noinspection deprecation
            drawable = context.getResources().getDrawable(resourceIdentifier);
        }
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        // The vertical offset of minus half the bitmap height lifts the image so its bottom edge
        // sits on latLong; for example, a 48-pixel-high icon gets an offset of -24 and no
        // horizontal shift.
        return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2);
    }

    /**
     * Returns a new paint on each call, so callers can change one without affecting the others;
     * the int stroke width is widened to float.
     */
    static Paint createPaint(int color, int strokeWidth, Style style) {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        return paint;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static Marker createTappableMarker(final Context context, int resourceIdentifier, LatLong latLong) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(resourceIdentifier);
        } else {
            //noinspection deprecation
            drawable = context.getResources().getDrawable(resourceIdentifier);
        }
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        // Takes one reference on top of the one the marker holds; quitarMarcadorResaltado drops
        // both, so markers built here are meant to be removed through it.
        bitmap.incrementRefCount();
        return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                // contains tests whether the tap falls inside the marker bitmap at its current
                // view position; returning true consumes the tap, while false lets layers below
                // receive it.
                if (contains(viewPosition, tapPoint)) {
                    Toast.makeText(context, "The Marker was tapped " + geoPoint.toString(),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        };
    }


    public static Bitmap viewToBitmap(Context c, View view) {
        // MeasureSpec.getSize strips the mode bits, so each spec passed here has mode UNSPECIFIED
        // and the current measured size. Measure and layout must run before the drawing cache is
        // read, because the cache is drawn at the laid-out bounds.
        view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()),
                View.MeasureSpec.getSize(view.getMeasuredHeight()));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // The cache is read while caching is enabled, and its pixels go into a new Bitmap before
        // the next line turns caching off.
        Drawable d = new BitmapDrawable(c.getResources(), android.graphics.Bitmap.createBitmap(view.getDrawingCache()));
        view.setDrawingCacheEnabled(false);
        return AndroidGraphicFactory.convertToBitmap(d);
    }

    /**
     * Quita el marcador de arriba de las capas, el resaltado de la parada mostrada antes, y suelta
     * su bitmap: la referencia del marcador y la extra tomada para él.
     */
    public static void quitarMarcadorResaltado(Layers layers) {
        // Precondition: the last layer must be a Marker, or the cast throws; on an empty Layers
        // the index is -1 and the removal fails.
        Marker anterior = (Marker) layers.remove(layers.size() - 1);
        // Drops the extra count taken in createTappableMarker; onDestroy then releases the
        // marker's own reference to the bitmap.
        anterior.getBitmap().decrementRefCount();
        anterior.onDestroy();
    }

    private Utils()
    {
        // Throws if it is ever invoked, so instances come only through the Context constructor.
        throw new IllegalStateException();
    }

    /**
     * Llamadas
     */

    public void LlamarPreferencias(Terminal terminal, final AppCompatActivity activity)
    {
        Preferencias preferencias = new Preferencias(activity);
        // Selects the call mode: 1 opens the dialer with the number filled in, 2 places the call
        // directly, and any other value makes the posted runnable do nothing.
        final int marcado = preferencias.getAccionesLlamar();

        // One entry per number: a field with no semicolon gives one entry and a direct intent,
        // while a field with one semicolon gives two entries and a picker dialog.
        final String[] telefonos = terminal.getTelefono().split(";");

        // Bound to the calling thread's looper, so this method must run on a thread that has one,
        // normally the UI thread.
        Handler handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {

                if (marcado == 1)
                {
                    if (telefonos.length == 1)
                    {
                        // Uri.encode escapes characters such as '#' or spaces that would otherwise
                        // break the tel: URI.
                        Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(telefonos[0])));

                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser lets the user pick which dialer app handles the number.
                        activity.startActivity(Intent.createChooser(mIntent,"Llamar"));
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.Selecciona));
                    builder.setItems(telefonos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + Uri.encode(telefonos[which])));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // This picker path starts the dialer through the stored context
                            // instead of the activity, and NEW_TASK covers the case where that
                            // context is not an activity.
                            context.startActivity(intent);
                            dialog.cancel();

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
                // Not chained with else, but marcado is final, so at most one of the two branches
                // runs.
                if (marcado == 2)
                {
                    if (telefonos.length == 1)
                    {
                        Uri uri = Uri.parse("tel:" + Uri.encode(telefonos[0]));
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If CALL_PHONE is not granted, nothing happens and no request is made
                        // here, so the permission has to be granted somewhere else before mode 2
                        // can place a call.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        activity.startActivity(intent);
                        return;
                    }

                    // Same picker as mode 1, but each choice places the call directly and is
                    // subject to the same permission check.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.Selecciona));
                    builder.setItems(telefonos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + Uri.encode(telefonos[which])));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            activity.startActivity(intent);

                            dialog.cancel();

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    
                }
            }
        };

        // Posting defers the dialog or intent until the current message has finished, instead of
        // running it inside the caller's frame.
        handler.post(r);

    }

    public String obtenerImei(AppCompatActivity activity) {
        // Stays empty when the permission still has to be requested, so callers get "" and not an
        // id in that case.
        String imei = "";

        // Below API 23, permissions are granted at install time, so the id is read directly.
        if (Build.VERSION.SDK_INT < 23) {
            imei = servicio_telefono(activity);

        } else if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 90 identifies this request in the activity's permission result
            // callback; this call itself still returns the empty string.
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 90);
        } else {
            imei = servicio_telefono(activity);
        }

        return imei;
    }
    @SuppressLint("HardwareIds")
    private String servicio_telefono(AppCompatActivity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the device id from the telephony service; it is reached only on pre-23 devices or
        // when READ_PHONE_STATE is already granted.
        return tm.getDeviceId();
    }
    public StringBuilder transferirDinero(String monto, String recibe, String pin)
    {
        // Builds the string in a fixed order: codigo, recibe, relleno, pin, relleno, monto,
        // sim_num. The arguments are inserted exactly as given, so any formatting of monto or
        // recibe is the caller's job.
        String entrada = context.getString(R.string.codigo);
        String relleno = context.getString(R.string.relleno);
        String sim_num = context.getString(R.string.sim_num);

        return new StringBuilder().append(entrada).append(recibe).append(relleno).append(pin).append(relleno).append(monto).append(sim_num);

    }
    /**
     * APP
     */

    public int ColoresTerminal(int id_terminal)
    {
        // The fallback is loaded before the switch. Ids 25 and 62 share one color, as do 35 and
        // 79, and 300 and 1000 map to operator colors; for example, id 91 returns color_alberro,
        // while an unlisted id such as 2 returns color_general.
        int fondo = context.getResources().getColor(R.color.color_general);

        switch (id_terminal)
        {
            case 48:
                return context.getResources().getColor(R.color.color_lawton);
            case 25:
            case 62:
                return context.getResources().getColor(R.color.color_palatino_guanabacoa);
            case 35:
            case 79:
                return context.getResources().getColor(R.color.color_guiteras_playa);
            case 91:
                return context.getResources().getColor(R.color.color_alberro);
            case 97:
                return context.getResources().getColor(R.color.color_calvario);
            case 103:
                return context.getResources().getColor(R.color.color_mulgobat);
            case 106:
                return context.getResources().getColor(R.color.color_santiago);
            case 1:
                return context.getResources().getColor(R.color.color_san_agustin);
            case 70:
                return context.getResources().getColor(R.color.color_cotorro);
            case 100:
                return context.getResources().getColor(R.color.color_alamar);
            case 95:
                return context.getResources().getColor(R.color.color_santa_amalia);
            case 300:
                return context.getResources().getColor(R.color.color_operador_habanabustur);
            case 1000:
                return context.getResources().getColor(R.color.color_operador_rutero);
        }

        return fondo;
    }

    /**
     * Returns the stop icon for a terminal id, using the same groupings as ColoresTerminal;
     * ic_bus_rojo is used for every unlisted id, including 300 and 1000, which ColoresTerminal
     * does map.
     */
    public Drawable ColoresParadas(int id_terminal)
    {
        Drawable drawable;

        switch (id_terminal)
        {
            case 48:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_lawton);
                return drawable;
            case 25:
            case 62:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_palatino_guanabacoa);
                return drawable;
            case 35:
            case 79:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_guiteras_playa);
                return drawable;
            case 91:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_alberro);
                return drawable;
            case 97:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_calvario);
                return drawable;
            case 103:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_mulgoba);
                return drawable;
            case 106:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_stgo_vegas);
                return drawable;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_san_agustin);
                return drawable;
            case 70:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_cotorro);
                return drawable;
            case 100:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_alamar);
                return drawable;
            case 95:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_santa_amalia);
                return drawable;
            default:
                drawable = context.getResources().getDrawable(R.drawable.ic_bus_rojo);
        }

        return drawable;
    }

    public int ColoresBoton(int id_terminal)
    {

        // Button counterpart of ColoresTerminal with the same id groups, except that id 300 reuses
        // the alberro button color; unlisted ids get color_general_boton.
        int fondo = context.getResources().getColor(R.color.color_general_boton);

        switch (id_terminal)
        {
            case 48:
                return context.getResources().getColor(R.color.color_lawton_boton);
            case 25:
            case 62:
                return context.getResources().getColor(R.color.color_palatino_guanabacoa_boton);
            case 35:
            case 79:
                return context.getResources().getColor(R.color.color_guiteras_playa_boton);
            case 91:
                return context.getResources().getColor(R.color.color_alberro_boton);
            case 97:
                return context.getResources().getColor(R.color.color_calvario_boton);
            case 103:
                return context.getResources().getColor(R.color.color_mulgobat_boton);
            case 106:
                return context.getResources().getColor(R.color.color_santiago_boton);
            case 1:
                return context.getResources().getColor(R.color.color_san_agustin_boton);
            case 70:
                return context.getResources().getColor(R.color.color_cotorro_boton);
            case 100:
                return context.getResources().getColor(R.color.color_alamar_boton);
            case 95:
                return context.getResources().getColor(R.color.color_santa_amalia_boton);
            case 300:
                return context.getResources().getColor(R.color.color_alberro_boton);
            case 1000:
                return context.getResources().getColor(R.color.color_rutero_boton);
        }
        return fondo;
    }

    public Drawable ColoresBotonLlamada(int id_terminal)
    {
        // The default shape is loaded first and kept for any id without a case, including 300 and
        // 1000; listed ids replace it with their own shape.
        Drawable fondo = context.getResources().getDrawable(R.drawable.fab_shape);

        switch (id_terminal)
        {
            case 48:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_lawton);
                break;
            case 25:
            case 62:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_palatino_guanabacoa);
                break;
            case 35:
            case 79:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_guiteras_playa);
                break;
            case 91:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_alberro);
                break;
            case 97:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_calvario);
                break;
            case 103:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_mulgoba);
                break;
            case 106:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_santiago_vegas);
                break;
            case 1:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_san_agustin);
                break;
            case 70:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_cotorro);
                break;
            case 100:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_alamar);
                break;
            case 95:
                fondo = context.getResources().getDrawable(R.drawable.fab_shape_santa_amalia);
                break;
        }
        return fondo;
    }

    public String findDataBaseInSpecificDirectory(String fullRuta)
    {
        File dir = Environment.getExternalStorageDirectory();
        // Only when the external storage root exists as a directory is the relative path resolved
        // under it.
        if(dir != null && dir.isDirectory() && dir.exists())
        {
            // The path is joined to the root, so for example "a/b.db" becomes the root path
            // followed by "/a/b.db".
            File fullDbRuta = new File(dir.getAbsolutePath() + "/" + fullRuta);
            if(fullDbRuta.exists())
            {
                return fullDbRuta.toString();
            }
        }
        // On a miss the method returns this Spanish message instead of a path, so callers cannot
        // detect failure by checking for null.
        return "No se encontro la base de datos";
    }

    /**
     * Copies in 4 KiB chunks, flushing after each write, until read returns -1 at end of stream.
     * Both streams passed in are closed only when the loop finishes without throwing.
     */
    public static void copyFile(InputStream is, FileOutputStream fos) throws IOException {
        byte[] buffer = new byte[1024*4];
        // The first read fills the whole buffer; later reads pass the offset and length
        // explicitly, which has the same effect.
        int length = is.read(buffer);
        while (length > 0) {
            fos.write(buffer, 0, length);
            fos.flush();

            length = is.read(buffer, 0, buffer.length);

        }
        fos.close();
        is.close();
    }

    public void ManualPdf(AppCompatActivity appCompatActivity)
    {
        // Resolves the manual's path from a string resource relative to the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), appCompatActivity.getResources().getString(R.string.direccion_manual_usuario));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent intent2 = Intent.createChooser(intent, "Open File");
        try {
            // If no app can open a PDF, the exception is caught and nothing is shown to the user.
            appCompatActivity.startActivity(intent2);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens Detalles_Operador on the given operator tab; NEW_TASK is set because the stored
     * context may not be an activity.
     */
    public void ClickOperadorInicio(final int fragment_operador)
    {
        Intent main = new Intent(context, Detalles_Operador.class);
        main.putExtra("fragment_operador", fragment_operador);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }

    public void ClickOperadores(int fragment_operador, long posicion)
    {
        // Only code 5 below reads the database, to check whether a line exists for the route.
        HabanaTransDB database = HabanaTransDB.getInstance(context);

        // Operator codes: 1 and 2 open Detalles_Ruta, 3 and 5 open TrayectoTotalMap with
        // tipo_recorrido 1 or 5, and 4 and 6 open Detalles_Ferrocarril; any other code does
        // nothing. Each intent forwards the code as fragment_operador and posicion, a long, as
        // recorrido.
        switch (fragment_operador)
        {
            case 1:

                Intent main = new Intent(context, Detalles_Ruta.class);

                main.putExtra("recorrido", posicion);
                main.putExtra("fragment_operador", 1);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(main);

                break;
            case 2:

                Intent alimentadora = new Intent(context, Detalles_Ruta.class);

                alimentadora.putExtra("recorrido", posicion);
                alimentadora.putExtra("fragment_operador", 2);
                alimentadora.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(alimentadora);

                break;
            case 3:

                Intent rutero = new Intent(context, TrayectoTotalMap.class);
                rutero.putExtra("tipo_recorrido", 1);
                rutero.putExtra("recorrido", posicion);
                rutero.putExtra("fragment_operador", 3);
                rutero.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(rutero);

                break;
            case 4:
                Intent ferro = new Intent(context, Detalles_Ferrocarril.class);
                ferro.putExtra("recorrido", posicion);
                ferro.putExtra("fragment_operador", 4);
                ferro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(ferro);
                break;
            case 5:

                // Without a line stored for this route, a toast is shown and no map opens; for
                // example, a route id with no line data stops here.
                if (!database.TieneLinea(posicion))
                {
                    Toast.makeText(context, context.getString(R.string.no_hay), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent botero = new Intent(context, TrayectoTotalMap.class);
                    botero.putExtra("tipo_recorrido", 5);
                    botero.putExtra("recorrido", posicion);
                    botero.putExtra("fragment_operador", 5);
                    botero.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(botero);
                }


                break;
            case 6:

                // Code 6 reuses the Detalles_Ferrocarril screen, which tells it apart from code 4
                // by the fragment_operador extra.
                Intent habanabustur = new Intent(context, Detalles_Ferrocarril.class);
                habanabustur.putExtra("recorrido", posicion);
                habanabustur.putExtra("fragment_operador", 6);
                habanabustur.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(habanabustur);
                break;
        }


    }


}
