package cu.pabloapk.cerro.habanatrans;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenu;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Dialogos.DialogoDonar;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Acerca;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Configuracion;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Informacion;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Operador;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales.Terminales;
import cu.pabloapk.cerro.habanatrans.interfaces.Mapas.MapaActivity.MapaParadas_General;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * La clase {@link Base} contiene las funciones basicas de la clase, como el manejo de la Base de datos y el menu de navegacion
 */
public class Base extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Instancia de la clase {@link Preferencias}, utilizada para acceder a la base de datos de preferencias
     */
    protected Preferencias preferencias;

    /**
     * Instancia de la clase {@link HabanaTransDB}, utilizada para acceder a la base de datos
     */
    protected HabanaTransDB database;
    /**
     * Este metodo se invoca cuando se inicia la clase, para inicializar las variables basicas
     * @param savedInstanceState   Instancia de la clase
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //inicializamos la base de datos.
        SQLiteDatabase.loadLibs(getApplicationContext());
        setContentView(R.layout.activity_base);
        // The typeface span covers the whole title, from 0 to its length; the same title pattern
        // is repeated for each screen in onNavigationItemSelected.
        SpannableString s = new SpannableString(getResources().getString(R.string.app_name)); // Establecemos la fuente de la barra superior
        s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //configuramos la toolbar para establecer el hamburger icon y el navigator view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is only non-null after setSupportActionBar on the previous line,
        // so these two calls must keep this order.
        getSupportActionBar().setTitle(s);
        // Preferencias must exist before cambiarLocale reads the language and before the tablet
        // check further down.
        preferencias=new Preferencias(getApplicationContext());
        // SQLCipher needs the native libraries loaded by loadLibs above before any encrypted
        // database is opened, so that call must stay ahead of this one.
        database=HabanaTransDB.getInstance(this);
        //seteamos el idioma correspondiente
        cambiarLocale();
        //cargamos el menu drawer de navegacion
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the drawer to the toolbar; syncState draws the hamburger icon to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //personalizamos los items del menu
        Typeface fuente= Typeface.createFromAsset(getAssets(),getString(R.string.roboto_medium));
        // The header is inflated with no parent and then attached through addHeaderView.
        View header=getLayoutInflater().inflate(R.layout.nav_header_base,null);
        TextView nombre= (TextView) header.findViewById(R.id.nombre_app);
        nombre.setTypeface(fuente);
        navigationView.addHeaderView(header);

        Resources resources=getResources();
        //añadimos los items en el menu grupo 0
        NavigationMenu menu=(NavigationMenu)navigationView.getMenu();
        // These titles are read after cambiarLocale, so they follow the chosen language; the order
        // values 1 to 8 fix each item's position in group 0.
        menu.add(0, R.id.ayuda,1, getString(R.string.manual)).setIcon(resources.getDrawable(R.drawable.ic_ayuda_nav));
        menu.add(0,R.id.ruta_urbana,2,getString(R.string.Recorrido)).setIcon(resources.getDrawable(R.drawable.ic_rutas));
        menu.add(0,R.id.mapa,3,getString(R.string.mapa)).setIcon(resources.getDrawable(R.drawable.ic_gps_negro));
        menu.add(0,R.id.terminales,4,getString(R.string.Terminales)).setIcon(resources.getDrawable(R.drawable.ic_terminal));
        menu.add(0,R.id.informacion,5,getString(R.string.informacion)).setIcon(resources.getDrawable(R.drawable.ic_informacion));
        // On tablets the donate item is never added, so order 6 is skipped and R.id.donar cannot
        // be selected there.
        if(!preferencias.esTablet(getApplicationContext())) menu.add(0,R.id.donar,6,getString(R.string.donar)).setIcon(resources.getDrawable(R.drawable.ic_donar));
        menu.add(0,R.id.configuracion,7,getString(R.string.Ajustes)).setIcon(resources.getDrawable(R.drawable.ic_ajustes));
        menu.add(0,R.id.acerca,8,getString(R.string.title_activity_acerca)).setIcon(resources.getDrawable(R.drawable.ic_creditos));
        // This relies on the cast to NavigationMenu above; a plain Menu would not show these
        // icons.
        menu.setOptionalIconsVisible(true);//esto hace visible los iconos
        // Only on a fresh start; after recreation the FragmentManager restores the current
        // fragment, which this would otherwise replace with Operador every time.
        if (savedInstanceState == null) {
            replaceFragment(new Operador());
        }
    }

    /**
     * Override de la tecla de retroceso del sistema. Se utliza para mostrar el cuadro de dialogo de salir
     */
    @Override
    public void onBackPressed() {
       // Back first closes an open drawer; the exit dialog only appears when the drawer is already
       // closed.
       if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setIcon(getResources().getDrawable(R.drawable.ic_salida));
            alerta.setTitle(getResources().getString(R.string.mensaje_salida));
            // Cancelable, so Back or a tap outside dismisses the dialog without closing the
            // activity.
            alerta.setCancelable(true);
            alerta.setPositiveButton(getResources().getString(R.string.SI), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Base.this.finish();
                }
            });
            alerta.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alerta.create().show();
        }
    }

    /**
     * Metodo que se invoca para hacer visible uno de los fragmentos seleccionados desde el menu
     * @param fragment  Fragmento a mostrar
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Not added to the back stack, so Back never returns to the previous fragment and goes to
        // the exit dialog instead.
        fragmentTransaction.replace(R.id.mainContainer, fragment);
        // commit is asynchronous, and calling it after the state has been saved throws
        // IllegalStateException.
        fragmentTransaction.commit();
    }
    /**
     * variable encargada de gestionar las interacciones con el menu drawer
     */
    protected DrawerLayout drawer;
    /**
     * Override para gestionar la interaccion con el menu drawer
     * @param item el elemento del menu seleccionado
     */
    @Override

    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Manejamos aqui las acciones correspondientes a cada item del menu
        if (id == R.id.ayuda) {
            // Items that open a PDF, activity or dialog leave the current fragment and title as
            // they are.
            new Utils(getApplicationContext()).ManualPdf(Base.this);
        } else if (id == R.id.ruta_urbana) {
            // Going back to the routes screen restores the app name as title, matching onCreate.
            replaceFragment(new Operador());
            SpannableString s = new SpannableString(getResources().getString(R.string.app_name));
            s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
        } else if (id == R.id.mapa) {
            startActivity(new Intent(this,MapaParadas_General.class));
        } else if (id == R.id.terminales) {
            replaceFragment(new Terminales());
            SpannableString s = new SpannableString(getResources().getString(R.string.Terminales));
            s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
        } else if (id == R.id.informacion) {
            replaceFragment(new Informacion());
            SpannableString s = new SpannableString(getResources().getString(R.string.informacion));
            s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
        } else if (id == R.id.donar) {
            new DialogoDonar().show(getSupportFragmentManager(),"");
        } else if (id == R.id.configuracion) {
            replaceFragment(new Configuracion());
            SpannableString s = new SpannableString(getResources().getString(R.string.Ajustes));
            s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(s);
        } else if (id == R.id.acerca) {
            startActivity(new Intent(this,Acerca.class));
        }
        // The drawer closes after any item, and returning true marks the item as selected.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Metodo para cambiar el idioma de la aplicacion
     */
    public void cambiarLocale(){
        //revisamos si ya escogió algún idioma
        String idioma=preferencias.getIdioma();
        // An empty value means no language was chosen, and the system language is kept.
        if(!idioma.equals("")){
            Locale myLocale = new Locale(idioma);
            // setDefault changes the default for the whole process, not just these resources.
            Locale.setDefault(myLocale);
            Configuration configuration = new Configuration();
            configuration.locale=myLocale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        }
    }
    /**
     * Override de este metodo para poder abrir el menu con la tecla de menu del celular
     * @param keyCode tecla presionada
     * @param event tipo de evento
     * @return bool manejado o no el evento
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean manejado = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:
                // The menu key only opens the drawer and never closes it; the event is always
                // reported as handled.
                if (!drawer.isDrawerOpen(Gravity.START)) {
                    drawer.openDrawer(Gravity.START);
                }
                break;
            default:
                // Every other key, Back included, goes to the default handling, which ends in
                // onBackPressed.
                manejado = super.onKeyDown(keyCode, event);
                break;
        }
        return manejado;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // AppCompat gives the MENU key to the Toolbar's action bar before onKeyDown, so it is
        // handed to onKeyDown and onKeyUp here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) return event.dispatch(this, null, this);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper has to be installed here, before any view is inflated, for its
        // fonts to apply.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
