/*
 * The start screen, which makes sure the app's data files exist in a folder on external storage
 * and then opens Base. onActivityCreated binds the views, loads the SQLCipher libraries and
 * applies the language saved in Preferencias. onStart saves the database path into Preferencias
 * and starts LoadDataTask. The task creates the folder, copies the database, the map and the user
 * manual from assets when they are missing, and calls getFechaVencimiento. On success it may post
 * a notification that opens Acerca, then launches Base and finishes the activity. On failure it
 * shows the error text and stays on this screen.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Acerca;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class InicioFragmento extends Fragment {

    /**
     * Read once, when the class is loaded.
     */
    private static String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();

    private Preferencias preferencias;
    /**
     * A fixed id, so a new notification replaces an earlier one instead of adding another.
     */
    private static final int NOTIF_ALERTA_ID = 156;

    private AppCompatTextView tvStatus;
    private AppCompatButton boton_bd;
    private AppCompatImageView circleImageView_bd;
    private Boolean visibilidad = false;
    private static final int REQUEST_FILE_EXPLORER = 0;

    public static InicioFragmento newInstance() {
        return new InicioFragmento();
    }

    @Override
    @SuppressLint("InflateParams")  //Fix impuesto para ignorar la necesida de asignarle un padre a un Inflate que se añade a otro fragmento
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inicio, null /* root */);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // SQLCipher's native libraries have to be loaded before its databases are opened, and this
        // runs before onStart starts the task.
        SQLiteDatabase.loadLibs(getContext());

        tvStatus = (AppCompatTextView) getView().findViewById(R.id.tvStatus);
        boton_bd = (AppCompatButton) getView().findViewById(R.id.button_dialogo_bd);

        preferencias = new Preferencias(getActivity());

        circleImageView_bd = (AppCompatImageView) getView().findViewById(R.id.circle_image_bd);
        AssetManager assetManager = getActivity().getAssets();
        Typeface roboto_light = Typeface.createFromAsset(assetManager, getString(R.string.roboto_light));

        tvStatus.setTypeface(roboto_light);
        // Applies the saved language after the views are bound.
        cambiarLocale();
    }

    @Override
    public void onStart() {
        super.onStart();

        // No separator is added between the parts, so any slashes have to come from the carpeta
        // and nombre_bd strings.
        String DB_FILE = EXTERNAL_STORAGE + getString(R.string.carpeta) + getResources().getString(R.string.nombre_bd);
        File file = new File(DB_FILE);

        if (!file.exists()) {
            // Stored before the task starts: its HabanaTransDB opens the stored path.
            preferencias.setBaseDato(DB_FILE);
            new InicioFragmento.LoadDataTask(getActivity()).execute();
            // The status text and the hidden button are set right after execute, before any
            // progress update from the task arrives.
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getString(R.string.msg_bienvenida));
            boton_bd.setVisibility(View.GONE);

        } else if(file.exists()){
            preferencias.setBaseDato(DB_FILE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getString(R.string.msg_bienvenida));
            new InicioFragmento.LoadDataTask(getActivity()).execute();
            boton_bd.setVisibility(View.GONE);

        } else if (new File(preferencias.getBaseDato()).exists()){
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getString(R.string.datos_cargados));
            new InicioFragmento.LoadDataTask(getActivity()).execute();
            boton_bd.setVisibility(View.GONE);
        }
    }

    /**
     * Works in three steps. onPreExecute creates the folder on the UI thread, doInBackground
     * copies the files and runs the date check, and onPostExecute either shows the error or opens
     * Base. The Context passed in is the activity, which supplies the assets and the Intent.
     */
    private class LoadDataTask extends AsyncTask<String,String,Boolean> {

        private Context context;
        /**
         * Built from the enclosing fragment's resources when the task is created, so the fragment
         * must be attached at that point.
         */
        String PATH_FOLDER = Environment.getExternalStorageDirectory() + getString(R.string.carpeta);

        LoadDataTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            File destFolder = new File(PATH_FOLDER);
            // mkdirs also creates any missing parent folders. If creation fails, the copies below
            // fail and the task returns false.
            if(!destFolder.exists())
                destFolder.mkdirs();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A failed copy of the database or of cuba_map returns false, and skips the copies
            // after it.
            if (!copyData(getString(R.string.base_datos_habana)))
                return false;
            if (!copyData(getString(R.string.cuba_map)))
                return false;
            else copyData(getString(R.string.manual_usuario));
            // The boolean returned here is dropped. onPostExecute makes the same call to decide on
            // the notification.
            HabanaTransDB.getInstance(getContext()).getFechaVencimiento();
            return true;
        }

        /**
         * Returns true when the file already exists or the copy succeeds, and false on any
         * exception, which leaves no partial file behind. Existing files are never overwritten.
         */
        private boolean copyData(String fileName){
            AssetManager assetManager = context.getAssets();

            File data = new File(PATH_FOLDER + fileName);

            if(!data.exists()){
                // Every missing file shows the same copiando_mapa text, whichever file is being
                // copied.
                publishProgress(getResources().getString(R.string.copiando_mapa));
                // try-with-resources closes both streams, even when the copy throws.
                try (InputStream inputStream = assetManager.open(fileName);
                     FileOutputStream outputStream = new FileOutputStream(data)) {
                    Utils.copyFile(inputStream, outputStream);
                    return true;
                } catch (Exception e) {
                    data.delete();
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen was left or rotated while copying.
            if (!isAdded()) return;
            String message = getResources().getString(R.string.datos_cargados);

            // A failed copy stays on screen, and Base is not opened without the copied files.
            if (!aBoolean) {
                message = getResources().getString(R.string.error_mapa);
                tvStatus.setText(message);
                return;
            }

            // When getFechaVencimiento returns true, the bd_desactualizada notification is posted
            // before Base opens.
            if (HabanaTransDB.getInstance(getContext()).getFechaVencimiento())
                Notificacion();

            tvStatus.setText(message);
            tvStatus.setText(getString(R.string.msg_bienvenida));

            // Once the files are copied, Base is launched and this activity finished.
            Intent intent = new Intent(context, Base.class);
            startActivity(intent);
            // Fades from this activity into Base.
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the text published by copyData.
            tvStatus.setText(values[0]);
        }
    }

    /**
     * Builds a notification that cancels itself when tapped and opens Acerca. The PendingIntent
     * uses request code 0 and no flags. The ic_large drawable must be a BitmapDrawable, or the
     * cast throws.
     */
    public void Notificacion() {

        getActivity().getSharedPreferences("habanatrans", Context.MODE_PRIVATE);
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext())
                .setSmallIcon(R.drawable.ic_apk)
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_large)).getBitmap())
                .setContentTitle(getResources().getString(R.string.titulo_notificacion))
                .setContentText(getResources().getString(R.string.bd_desactualizada))
                .setAutoCancel(true);
        Intent notIntent = new Intent(getContext(), Acerca.class);
        PendingIntent contIntent = PendingIntent.getActivity(getContext(), 0, notIntent, 0);

        mBuilder.setContentIntent(contIntent);
        getActivity().overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
        mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());
    }

    /**
     * An empty saved language keeps the device locale. Otherwise a value such as "en" becomes
     * Locale("en"), is set as the JVM default and is pushed into the resources configuration, so
     * later getString calls use it.
     */
    public void cambiarLocale() {
        String locale = preferencias.getIdioma();
        Locale miLocale;
        if (!locale.equals("")) {
            miLocale = new Locale(locale);
            Locale.setDefault(miLocale);
            Configuration config = new Configuration();
            config.locale = miLocale;
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
        }
    }

}
