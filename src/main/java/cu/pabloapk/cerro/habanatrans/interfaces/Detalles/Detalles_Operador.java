/*
 * Lists the routes of one operator, numbered 1 to 6 and taken from the "fragment_operador" extra,
 * in a ListView backed by a SQLCipher cursor adapter. LoadDataTask runs the queries on a worker
 * thread. Back on the main thread it chooses the cursor, colours and titles the action bar,
 * installs a search filter, replays any search text typed while loading, and sends item clicks to
 * Utils. The search view feeds onQueryTextChange, which stores the text and filters the adapter
 * once one exists. The menu items for the other operators restart this activity with a new
 * operator.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RecorridoCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Detalles_Operador extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * The list's adapter stays null until onPostExecute assigns it. Both onQueryTextChange and
     * onDestroy check for null because of this.
     */
    private ListView lista_recorrido;
    private RecorridoCursorAdapter adapter;
    private View mProgressView;
    private int operadorId;
    /**
     * Holds the latest search text so it can be applied after the list loads. It starts empty, and
     * empty means no filter.
     */
    private String consulta = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.trayectos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbartrayectos);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lista_recorrido = (ListView) findViewById(R.id.lista_recorridos);
        mProgressView = findViewById(R.id.progress);

        // Only the values 1 to 6 match a case in onPostExecute.
        operadorId = getIntent().getExtras().getInt("fragment_operador");

        boolean cancel = false;

        if (cancel) {

            Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_SHORT).show();

        } else {

            showProgress(true);
            new LoadDataTask().execute();
        }
    }

    /**
     * Both cursors are queried for every operator. Operator 5 uses cursorboteroshabanabustur and
     * the others use cursorrutas; the other one is closed once the adapter is set.
     */
    private class LoadDataTask  extends AsyncTask<Void, Void, Boolean> {

        /**
         * Kept as a field so the filter providers installed in onPostExecute query the same
         * instance.
         */
        private HabanaTransDB database;
        Cursor cursorrutas;
        Cursor cursorboteroshabanabustur;

        @Override
        protected Boolean doInBackground(Void... params) {

            database = HabanaTransDB.getInstance(getApplicationContext());

            cursorrutas = database.searchRutasCursor(operadorId);
            cursorboteroshabanabustur = database.searchRutasBoterosHabanaBusTurCursor(operadorId);

            return true;
        }

        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            showProgress(false);

            int item_rutas_cursor = R.layout.item_rutas_cursor;
            // This array and column are paired by index: "ruta" goes to nombre_tray, "origen" to
            // origen, and "destino" to destino.
            final int[] xml_id = new int[]{R.id.nombre_tray, R.id.origen, R.id.destino};
            final String[] column = new String[]{"ruta", "origen", "destino"};

            // The last adapter argument repeats the operator number. Cases 1 to 4 filter through
            // Filtrar, case 5 filters through the boteros query with a fixed 5, and case 6
            // installs no filter, matching the hidden search item in the menu.
            switch(operadorId){

                case 1: // Transporte Principal

                    adapter = new RecorridoCursorAdapter(Detalles_Operador.this, item_rutas_cursor, cursorrutas, column, xml_id, 0, 1);

                    Codigodisenno(R.color.color_operador_principal, R.string.title_activity_trayectos);

                    Filtrar(database);

                    break;

                case 2: // Transporte Alimentadora

                    adapter = new RecorridoCursorAdapter(Detalles_Operador.this, item_rutas_cursor, cursorrutas, column, xml_id, 0, 2);

                    Codigodisenno(R.color.color_operador_alimentadora, R.string.title_activity_trayectos_guagua);

                    Filtrar(database);

                    break;

                case 3: // Transporte Rutero

                    adapter = new RecorridoCursorAdapter(Detalles_Operador.this, item_rutas_cursor, cursorrutas, column, xml_id, 0, 3);

                    Codigodisenno(R.color.color_operador_rutero, R.string.title_activity_trayectoria__ruteros);

                    Filtrar(database);

                    break;

                case 4: // Transporte Ferrocarril

                    adapter = new RecorridoCursorAdapter(Detalles_Operador.this, item_rutas_cursor, cursorrutas, column, xml_id, 0, 4);

                    Codigodisenno(R.color.color_operador_tren, R.string.title_activity_trayecto__tren);

                    Filtrar(database);

                    break;
                case 5: // Transporte Particular

                    adapter = new RecorridoCursorAdapter(Detalles_Operador.this, item_rutas_cursor, cursorboteroshabanabustur, column, xml_id, 0, 5);

                    Codigodisenno(R.color.color_operador_particular, R.string.title_activity_trayecto__boteros);

                    adapter.setFilterQueryProvider(new FilterQueryProvider() {
                        @Override
                        public Cursor runQuery(CharSequence constraint) {
                            // Each search reruns a query against the "palabras_claves" column,
                            // always for operator 5.
                            return database.fetchdatabyfilterBoteros(constraint.toString(), "palabras_claves", 5);
                        }
                    });

                    break;

                case 6: // Habana Bus Tur

                    adapter = new RecorridoCursorAdapter(Detalles_Operador.this, item_rutas_cursor, cursorrutas, column, xml_id, 0, 6);

                    Codigodisenno(R.color.color_operador_habanabustur, R.string.title_activity_trayecto__habanabustur);

                    break;
            }

            lista_recorrido.setAdapter(adapter);
            // The cursor the list does not use is closed now.
            (operadorId == 5 ? cursorrutas : cursorboteroshabanabustur).close();
            // Text typed in the search while the list was loading is applied now.
            if (!consulta.isEmpty()) adapter.getFilter().filter(consulta);

            // Sends the current operator and the row id of the clicked item to
            // Utils.ClickOperadores.
            lista_recorrido.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                    Utils utils = new Utils(getApplicationContext());
                    utils.ClickOperadores(operadorId, id);
                }
            });

        }
        protected void onCancelled() {
            showProgress(false);
        }
    } // LoadDataTask

    /**
     * Must run after the adapter is created, since it sets the provider on that adapter. Each
     * typed constraint is matched against "palabras_claves" for the current operator.
     */
    public void Filtrar (final HabanaTransDB habanaTransDB){

        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {

                return habanaTransDB.fetchdatabyfilter(constraint.toString(), "palabras_claves", operadorId);
            }
        });
    } // Filtrar

    public void Codigodisenno(int color, int titulo){

        // Receives a color resource id. getDrawable resolves it to a drawable of that colour for
        // the action bar background.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(color));
        SpannableString s = new SpannableString(getResources().getString(titulo));
        s.setSpan(new MyTypeface(this,getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    } // Codigodisenno

    /**
     * Unlike the route-stops screen, this version has no SDK check and never changes the list's
     * visibility. It only fades the spinner.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)

    private void showProgress(final boolean show) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_trayectos, menu);

        SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // For operator 6 the search item is hidden, but its SearchView is still set up below.
        if (operadorId == 6){

            menu.findItem(R.id.buscar).setVisible(false);
        }

        MenuItem searchItem = menu.findItem(R.id.buscar);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        // Links the view to this activity's searchable configuration through SearchManager.
        searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        // Choosing the operator already on screen does nothing. Choosing any other operator
        // restarts the screen through action.
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();
                break;

            case R.id.item_principal:

                if(operadorId != 1) action(1);
                break;

            case R.id.item_alimentadora:

                if(operadorId != 2) action(2);
                break;

            case R.id.item_rutero:

                if(operadorId != 3) action(3);
                break;

            case R.id.item_ferro:

                if(operadorId != 4) action(4);
                break;

            case R.id.item_particular:

                if(operadorId != 5) action(5);
                break;

            case R.id.item_habana:

                if(operadorId != 6) action(6);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    } // onOptionsItemSelected()

    private void action(int operador){

        // A fresh instance is started with the new operator and this one is finished, so the back
        // stack does not grow. Its onDestroy closes the cursor.
        Intent i = new Intent(this, Detalles_Operador.class);
        i.putExtra("fragment_operador", operador);
        startActivity(i);
        finish();
    } // action()

    @Override
    protected void attachBaseContext (Context base){

        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The cursor the list shows, the first one or the last search's, is closed with the screen.
        if (adapter != null) adapter.getCursor().close();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit action. Filtering already happens
        // as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // The text is stored first, so a query typed before LoadDataTask finishes is still applied
        // in onPostExecute.
        consulta = newText;
        if (adapter != null) adapter.getFilter().filter(newText);
        return false;
    }
}
