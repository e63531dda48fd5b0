/*
 * Shows the stops of one bus route on two swipeable pages, outbound and return, under a toolbar
 * coloured by the route's terminal. onCreate reads the route id and operator from the launching
 * intent into static fields and loads the route for the title and colour. It also links the tab
 * strip and the ViewPager both ways, so picking a tab turns the page and swiping moves the tab.
 * The options menu is built after onCreate, so database_extra is already set. It shows and toggles
 * the route's favourite state, and its search view finds stops on this route and lists them in a
 * dialog.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Detalles;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas.ParadasBusquedaAdapter;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas.ParadasFragmentAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.PabloTabLayout;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Parada;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.ExtrasDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Detalles_Ruta extends AppCompatActivity {
    private ViewPager viewPager;
    private ExtrasDB database_extra;
    /**
     * Set from the launching intent in onCreate and read statically by the search listener, which
     * passes both ids to the results adapter; being static, the values belong to the class rather
     * than to one screen instance.
     */
    public static long recorridoId=0;
    /**
     * Favourite state as last read or changed by the star's click listener.
     */
    private boolean esfavorito;
    public static int operadorId=0;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalles__metrobus);
        /**Obtengo la base y la Ruta**/
        HabanaTransDB database = HabanaTransDB.getInstance(getApplicationContext());
        database_extra = ExtrasDB.getInstance(getApplicationContext());
        // getExtras() must be non-null and carry a long "recorrido" and an int
        // "fragment_operador"; Detalles_Terminal sends both when a route is tapped.
        recorridoId = getIntent().getExtras().getLong("recorrido");
        operadorId=getIntent().getExtras().getInt("fragment_operador");
        // The loaded route is used only for its name in the title and its terminal for the colour.
        Recorrido recorrido = database.getRecorrido(recorridoId);
        //Añado los Tabs
        PabloTabLayout tabs = (PabloTabLayout) findViewById(R.id.tabs);
        // Tabs are added in fixed order, position 0 for outbound and 1 for return, and tab
        // positions go unchanged to the ViewPager as page indexes.
        tabs.setTabGravity(PabloTabLayout.GRAVITY_FILL);
        tabs.setSelectedTabIndicatorHeight(5);
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.IDA)));
        tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.REGRESO)));
        /**Asigno el título**/
        SpannableString titulo = new SpannableString(getResources().getString(R.string.Paradas) + recorrido.getNombre());
        // The font span runs from 0 to the title's length, so a 20-character title is styled over
        // characters 0 to 20.
        titulo.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbardetallesmetrobus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);
        Utils utils = new Utils(getApplicationContext());
        // Toolbar and tabs share one colour, derived from the route's terminal by the same helper
        // the terminal screen uses.
        toolbar.setBackgroundColor(utils.ColoresTerminal(recorrido.getTerminal()));
        tabs.setBackgroundColor(utils.ColoresTerminal(recorrido.getTerminal()));
        /**Asigno las páginas de paradas**/
        viewPager = (ViewPager) findViewById(R.id.pager);
        final ParadasFragmentAdapter fragmentAdapter = new ParadasFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // Tab to page: selecting tab 1 calls setCurrentItem(1); unselecting and reselecting need
        // no action.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        /**Listener**/
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
    }
    @Override
    protected void onPause() {
        super.onPause();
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
        getMenuInflater().inflate(R.menu.ubicar, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_favorito);
        // The favourite state is queried twice; as long as both reads agree, exactly one of the
        // two icons is set.
        if(database_extra.EsFavoritoRuta(recorridoId))
            menuItem.setIcon(android.R.drawable.btn_star_big_on);
        if(!database_extra.EsFavoritoRuta(recorridoId))
            menuItem.setIcon(android.R.drawable.btn_star_big_off);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reads the current state, then tries the opposite action once; a failed add or
                // remove leaves the star as it was and shows "Error".
                do{
                    esfavorito = database_extra.EsFavoritoRuta(recorridoId);
                    if (!esfavorito) {
                        if (database_extra.AdicionarFavoritoRuta(recorridoId)) {
                            esfavorito = true;
                            menuItem.setIcon(android.R.drawable.btn_star_big_on);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.agregado_favorito), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    if (esfavorito) {
                        if (database_extra.EliminarFavoritoRuta(recorridoId)) {
                            esfavorito = false;
                            menuItem.setIcon(android.R.drawable.btn_star_big_off);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.eliminar_favorito), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }while (false);
                // Returning false leaves the click unconsumed, so it still reaches
                // onOptionsItemSelected, which passes it to the superclass.
                return false;
            }
        });
        MenuItem searchItem = menu.findItem(R.id.buscar_calles);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.buscador_parada));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Only the stops of the current route are searched, using the query text as
                // submitted.
                ArrayList<Parada> paradasseach = HabanaTransDB.getInstance(Detalles_Ruta.this.getApplicationContext()).getParadasForRecorridoSearch(s, Detalles_Ruta.recorridoId);
                // Matches are copied into a separate list that is handed to the dialog's adapter.
                final ArrayList<Parada> datos = new ArrayList<Parada>();
                for(Parada p: paradasseach)
                {
                    datos.add(p);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Detalles_Ruta.this);
                // With no matches the dialog shows a not-found message followed by the query,
                // above an empty list.
                if(paradasseach.size()==0)
                    builder.setMessage(getResources().getString(R.string.no_encontrados) + " " + s);
                final RecyclerView listView_paradas = new RecyclerView(getApplicationContext());
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                listView_paradas.setLayoutManager(layoutManager);
                listView_paradas.setHasFixedSize(true);
                // Besides the matches, the adapter receives the route id, the operator id and the
                // query string.
                listView_paradas.setAdapter(new ParadasBusquedaAdapter(getBaseContext(), datos, Detalles_Ruta.recorridoId, Detalles_Ruta.operadorId, s));
                builder.setView(listView_paradas);
                // The dialog can't be cancelled by back or by touching outside it, so the Close
                // button, which cancels it, is the only way out.
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().
                                getString(R.string.Cerrar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
                // Returning false leaves the SearchView to run its own default submit handling
                // after the dialog is shown.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does nothing; a search runs only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back: onBackPressed finishes the screen, and the transition is then
            // set to slide the previous screen in from the left and this one out to the right.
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
        // Wrapping the base context lets Calligraphy apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
