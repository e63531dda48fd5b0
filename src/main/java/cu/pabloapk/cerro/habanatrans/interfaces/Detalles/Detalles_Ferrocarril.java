/*
 * Shows the stops of a single route, looked up by the "recorrido" long extra, for one of two
 * operators chosen by the "fragment_operador" int extra. For operator 4 the route and its stops
 * are read straight from HabanaTransDB inside onCreate. For operator 6 only the header is read
 * there; the stops come from LoadDataTask on a worker thread while the progress view is shown. The
 * options menu does two things: it toggles the route's favourite flag in ExtrasDB, and it opens
 * the map activity that matches the operator. Any other operator value leaves the list without an
 * adapter and keeps the layout's default title and colours.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas.ParadasAdapter;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas.ParadasFerroAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosMap.TrayectoTotalMap;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TrayectosTrenMap.TrayectoTrenMap;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.RecorridoFerrocarril;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Detalles_Ferrocarril extends AppCompatActivity {

    /**
     * Route key read from the intent. It is used for every database query, for the favourite
     * checks and as the "recorrido" extra sent to both map activities.
     */
    public long recorridoId;

    /**
     * Only the values 4 and 6 change what this screen loads or which map the menu opens.
     */
    private int operadorid;
    private RecyclerView lista_paradas_ferro_habana;
    /**
     * Re-read from ExtrasDB at the start of every star click, so a stale value from an earlier
     * click is never acted on.
     */
    private boolean esfavorito;
    /**
     * Spinner that is shown while LoadDataTask runs and hidden in onPostExecute or onCancelled.
     */
    private View mProgressView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalles__ferrocarril);

        // getExtras() returns null when the intent carries no extras. A missing key yields 0 from
        // getLong and getInt.
        recorridoId = getIntent().getExtras().getLong("recorrido");
        operadorid = getIntent().getExtras().getInt("fragment_operador");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbardetallesferrocarril);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both branches below run their queries through this shared instance on the main thread.
        final HabanaTransDB database = HabanaTransDB.getInstance(getApplicationContext());

        final TextView descripcion = (TextView) findViewById(R.id.descripcion);

        lista_paradas_ferro_habana = (RecyclerView) findViewById(R.id.lista_paradas_ferro);
        lista_paradas_ferro_habana.setHasFixedSize(true);

        RecyclerView.LayoutManager lManager = new LinearLayoutManager(this);
        lista_paradas_ferro_habana.setLayoutManager(lManager);
        lista_paradas_ferro_habana.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mProgressView = findViewById(R.id.progress);

        // The train branch does all of its reads synchronously, so a slow query here delays the
        // first frame of the screen.
        if (operadorid == 4) { // ferrocarriles

            final RecorridoFerrocarril recorrido = database.getRecorridoFerrocarril(recorridoId);

            descripcion.setText(recorrido.getDescripcion());
            descripcion.setBackgroundColor(getResources().getColor(R.color.color_operador_tren));

            ArrayList<Parada> paradas = database.getParadasFerrocarrilForRecorrido(recorridoId);
            lista_paradas_ferro_habana.setAdapter(new ParadasFerroAdapter(this, paradas, lista_paradas_ferro_habana, this, recorridoId));

            // The whole title is wrapped in a Roboto Light span, so the font covers every
            // character of the text.
            SpannableString titulo = new SpannableString(getResources().getString(R.string.title_activity_detalles__ferrocarril));
            titulo.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(titulo);

            toolbar.setBackgroundColor(getResources().getColor(R.color.color_operador_tren));

        }

        boolean cancel = false;

        // Only the origin–destination header and the title are read here. The stop list itself is
        // left to LoadDataTask.
        if (operadorid == 6) { // HabanaBusTur

            final Recorrido rHabana = database.getRecorrido(recorridoId);

            descripcion.setText(rHabana.getOrigen() + " - " + rHabana.getDestino());
            descripcion.setBackgroundColor(getResources().getColor(R.color.color_operador_habanabustur));

            // The title is the "Paradas" string followed directly by the route name, with no
            // separator added in between.
            SpannableString titulo = new SpannableString ((getResources().getString(R.string.Paradas)) + rHabana.getNombre());
            titulo.setSpan (new MyTypeface (this, getString(R.string.roboto_light)), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(titulo);

            toolbar.setBackgroundColor(getResources().getColor(R.color.color_operador_habanabustur));

            if (cancel) {

                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();

            } else {

                // The progress view is made visible before the task starts, so it stays up during
                // the whole query until onPostExecute hides it.
                showProgress(true);
                new LoadDataTask().execute();

            } // else
        } // if HabanaBusTur
    } // onCreate

    /**
     * doInBackground fills the paradas field on a worker thread, and onPostExecute reads it on the
     * main thread. AsyncTask makes writes done in the background visible to the post-execute step.
     */
    private class LoadDataTask  extends AsyncTask<Void, Void, Boolean> {

        ArrayList<Parada> paradas;

        @Override
        protected Boolean doInBackground(Void... params) {

            HabanaTransDB database = HabanaTransDB.getInstance(getBaseContext());

            paradas = database.getParadasForRecorridoHabanaBusTur(recorridoId);

            // The result is always true, and onPostExecute builds the adapter without looking at
            // it.
            return true;
        }

        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            showProgress(false);

            // Built with the base context rather than with the activity. The adapter is attached
            // to the same RecyclerView that the train branch uses.
            ParadasAdapter adapter = new ParadasAdapter(getBaseContext(), lista_paradas_ferro_habana, paradas, recorridoId, 6, 6);
            lista_paradas_ferro_habana.setAdapter(adapter);
        }
        /**
         * On cancellation only the spinner is hidden, and the list keeps no adapter.
         */
        protected void onCancelled() {
            showProgress(false);
        }
    } // LoadDataTask

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)

    private void showProgress(final boolean show) {
        // On API 13 and later the spinner fades in and out. On older versions the visibility
        // simply switches, and the list is hidden while the spinner shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Setting the visibility before the fade makes a fade-in actually visible. The
            // listener sets it again at the end so that a fade-out finishes as GONE.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            lista_paradas_ferro_habana.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mapa, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_favorito);

        final ExtrasDB database_extra = ExtrasDB.getInstance(getApplicationContext());

        // The star icon reflects the favourite state at the time the menu is built. The two checks
        // each query ExtrasDB separately.
        if (database_extra.EsFavoritoRuta(recorridoId)) {
            menuItem.setIcon(android.R.drawable.btn_star_big_on);
        }

        if (!database_extra.EsFavoritoRuta(recorridoId)) {
            menuItem.setIcon(android.R.drawable.btn_star_big_off);
        }

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Tries the opposite of the stored state once; a failed add or remove leaves the
                // star as it was and shows "Error"
                do {
                    esfavorito = database_extra.EsFavoritoRuta(recorridoId);

                    // When adding fails, esfavorito stays false, so the removal branch below is
                    // skipped and the "Error" toast follows.
                    if (!esfavorito) {

                        if (database_extra.AdicionarFavoritoRuta(recorridoId)) {
                            esfavorito = true;
                            menuItem.setIcon(android.R.drawable.btn_star_big_on);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.agregado_favorito), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }

                    // Reached when the stored state was already favourite. For example, with the
                    // route stored as a favourite, a successful removal switches the star off and
                    // shows the removal toast.
                    if (esfavorito) {

                        if (database_extra.EliminarFavoritoRuta(recorridoId)) {
                            esfavorito = false;
                            menuItem.setIcon(android.R.drawable.btn_star_big_off);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.eliminar_favorito), Toast.LENGTH_SHORT).show();
                            // Returning false lets the menu carry on with its default handling, so
                            // onOptionsItemSelected still receives this item.
                            return false;
                        }
                    }
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                } while (false);
                return false;
                }
            });
        return true;
    } // onCreateOptionsMenu()

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) { // Respond to the action bar's Up/Home button

            // The slide animation is applied right after going back, so that the exit slides to
            // the right.
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            return true;
        }

        if (id == R.id.global_map) {

            // The train map receives only the route id.
            if (operadorid == 4) { // Mapa Ferrocarriles

                Intent Trayectos_Tren_Map_Intent = new Intent(getBaseContext(), TrayectoTrenMap.class);
                Trayectos_Tren_Map_Intent.putExtra("recorrido", recorridoId);
                startActivity(Trayectos_Tren_Map_Intent);

            }

            if (operadorid == 6) { // Mapa HabanaBusTur

                // The bus-tour map also receives the route type 6 and the operator. It starts with
                // FLAG_ACTIVITY_NEW_TASK because the intent is built from the base context.
                Intent intent = new Intent(getBaseContext(), TrayectoTotalMap.class);
                intent.putExtra("recorrido", recorridoId);
                intent.putExtra("tipo_recorrido", 6);
                intent.putExtra("fragment_operador", operadorid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the relative path to the external storage root. It returns the absolute path when
     * that file exists, and a fixed Spanish message otherwise, so callers must compare against
     * that message to tell the two cases apart.
     */
    public String findDataBaseInSpecificDirectory (String fullRuta){

        File dir = Environment.getExternalStorageDirectory();

        if (dir != null && dir.isDirectory() && dir.exists()) {

            File fullDbRuta = new File(dir.getAbsolutePath() + "/" + fullRuta);

            if (fullDbRuta.exists()) {

                return fullDbRuta.toString();
            }
        }

        return "No se encontro la base de datos";
    } // findDataBaseInSpecificDirectory

    /**
     * The base context is wrapped with Calligraphy before any view is inflated, so that the font
     * attributes in the layouts take effect.
     */
    @Override
    protected void attachBaseContext (Context base){

        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
} // Class Detalles_Ferrocarril
