/*
 * Shows one terminal's address, colour and list of routes, loading the data off the main thread.
 * onCreate finds the views, shows a progress spinner and starts LoadDataTask. The task fetches the
 * terminal and a cursor over its routes in the background. Back on the UI thread it binds the
 * cursor to the list, colours the header, sets the title and, on phones, animates a call button.
 * Tapping a route opens Detalles_Ruta with that route's id and operator, and the map item opens
 * TerminalMap for this terminal; the routes cursor stays open while the list uses it and is closed
 * in onDestroy.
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
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.RutaTerminalCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.Ubicar.TerminalMap;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Terminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import net.sqlcipher.Cursor;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Detalles_Terminal extends AppCompatActivity{
    /**
     * Filled by LoadDataTask with a cursor adapter whose cursor onDestroy closes.
     */
    ListView lista_rutas_terminales;
    private TextView description;
    private LinearLayout linearLayout;
    private ImageButton btn;
    private Toolbar toolbar;
    private Utils utils;
    private View mProgressView;
    /**
     * Terminal id taken from the launching intent; LoadDataTask uses it to load the terminal, and
     * the map menu item uses it.
     */
    private long terminalId = 0;
    protected Preferencias preferencias;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalles__terminal);
        mProgressView = findViewById(R.id.progress);
        preferencias = new Preferencias(getApplicationContext());
        // getExtras() must be present and carry a long "id".
        terminalId = getIntent().getExtras().getLong("id");
        description = (TextView) findViewById(R.id.recorridoDescripcion2);
        linearLayout = (LinearLayout) findViewById(R.id.linear_direccion);
        lista_rutas_terminales = (ListView) findViewById(R.id.lista_rutas_terminal);
        btn = (ImageButton) findViewById(R.id.fab_image_button);
        // The call button starts out visible; LoadDataTask gives it a click action only on phones.
        btn.setVisibility(LinearLayout.VISIBLE);
        utils= new Utils(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbardetallesterminal);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        boolean cancel = false;
        if (cancel) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The spinner is shown before the task starts, and onPostExecute or onCancelled hides
            // it again.
            showProgress(true);
            new LoadDataTask().execute();
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Fades the progress spinner in or out.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set before the fade, so a view fading in can be seen, and again at its
        // end, so a view faded out is GONE and takes no layout space.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A zero entering animation keeps the previous screen still while this one slides out to
        // the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapa, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_favorito);
        // The favourite item from the mapa menu is hidden; this screen offers no favourite toggle
        // for terminals.
        menuItem.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        int id = item.getItemId();
        // Opens the terminal map with this terminal's id under the extra "ruta". This branch sets
        // no result itself, so the returned value comes from the superclass through the else
        // branch.
        if (id == R.id.global_map) {
            Intent intent = new Intent(getBaseContext(), TerminalMap.class);
            intent.putExtra("ruta", terminalId);
            startActivity(intent);
        }
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, then slides the previous screen in from the left and this one
            // out to the right.
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            resultado = true;
        }
        else{
            resultado= super.onOptionsItemSelected(item);
        }
        return resultado;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list reads the routes cursor while the screen lives; it is closed with the screen.
        if (lista_rutas_terminales.getAdapter() != null) ((RutaTerminalCursorAdapter) lista_rutas_terminales.getAdapter()).getCursor().close();
    }


    /**
     * doInBackground runs off the UI thread and only queries the database; every view change waits
     * for onPostExecute on the UI thread. The cursor and terminal fields carry the results between
     * the two, since AsyncTask runs onPostExecute only after doInBackground returns.
     */
    private class LoadDataTask extends AsyncTask<Void,Void,Boolean> {
        Cursor cursor;
        Terminal terminal;
        @Override
        protected Boolean doInBackground(Void... params) {
            HabanaTransDB database = HabanaTransDB.getInstance(Detalles_Terminal.this.getApplicationContext());
            terminal = database.getTerminal(terminalId);
            // Routes are looked up by the id stored in the loaded terminal rather than by
            // terminalId directly.
            cursor= database.getRecorridosForTerminalCursor(terminal.getId());
            // Always true; onPostExecute doesn't branch on the result.
            return true;
        }
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            //Implementación del CursorAdapter
            // Column names pair by position with fieldviews and must match the column names in the
            // cursor.
            String[] showfields = {"ruta", "origen", "destino"};
            int[] fieldviews = {R.id.nombre_tray, R.id.origen, R.id.destino};
            RutaTerminalCursorAdapter cursorAdapter = new RutaTerminalCursorAdapter(getApplicationContext(), R.layout.item_rutas_cursor, cursor, showfields, fieldviews, 0);
            lista_rutas_terminales.setAdapter(cursorAdapter);
            lista_rutas_terminales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position moves the list's own cursor so the row's operador
                    // column can be read. The adapter's row id for that row is sent as
                    // "recorrido", the route id that Detalles_Ruta reads.
                    cursor.moveToPosition(position);
                    int operador= cursor.getInt(cursor.getColumnIndex("operador"));
                    Intent intent = new Intent(getBaseContext(), Detalles_Ruta.class);
                    intent.putExtra("recorrido", id);
                    intent.putExtra("fragment_operador", operador);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            description.setText(terminal.getDireccion());
            // Toolbar, header and call button take their colours from the terminal id through
            // Utils, the same source Detalles_Ruta uses for a route's terminal.
            int colorterminal=utils.ColoresTerminal(terminal.getId());
            toolbar.setBackgroundColor(colorterminal);
            linearLayout.setBackgroundColor(colorterminal);
            btn.setBackground(utils.ColoresBotonLlamada(terminal.getId()));
            // Only on non-tablet devices does the call button get the rotation and a click action
            // that hands the terminal to utils.LlamarPreferencias.
            if(!preferencias.esTablet(getApplicationContext()))
            {
                btn.setVisibility(LinearLayout.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(getApplication(), R.anim.rotate);
                rotate.setFillAfter(true);
                rotate.setRepeatMode(Animation.REVERSE);
                // A repeat count of 10 with REVERSE plays the rotation 11 times in alternating
                // directions, and fillAfter keeps the last frame.
                rotate.setRepeatCount(10);
                btn.setAnimation(rotate);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        utils.LlamarPreferencias(terminal, Detalles_Terminal.this);
                    }
                });
            }
            //Asigno el título
            SpannableString titulo = new SpannableString(getResources().getString(R.string.Rutas_T) + terminal.getNombre());
            titulo.setSpan(new MyTypeface(Detalles_Terminal.this, getString(R.string.roboto_light)),0 ,titulo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The title is the routes label plus the terminal name, set only now because the name
            // comes from the loaded terminal.
            getSupportActionBar().setTitle(titulo);
        }

        @Override
        protected void onCancelled() {
            // Hides the spinner when the task is cancelled, because onPostExecute then never runs.
            showProgress(false);
        }
    }
}
