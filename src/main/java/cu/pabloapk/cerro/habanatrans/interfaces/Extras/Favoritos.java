/*
 * Shows the user's favourite routes in a list that can be searched and edited. The list is read
 * from HabanaTransDB on a background task, and its adapter is built only when that task finishes.
 * The toolbar search refilters the adapter on every change. A long click opens a selection bar.
 * While the bar is open, clicks toggle rows, the title shows how many rows are selected, and the
 * remove action deletes the selected rows through the adapter. Outside that mode, a click passes
 * the route's operator and id to Utils.ClickOperadores.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Extras;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresOperadores.RecorridoFavoritoLista;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.Utils;
import cu.pabloapk.cerro.habanatrans.modelo.Clases.Recorrido;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The adapter's view holders call back into this activity for clicks, and the SearchView calls
 * back into it for text changes.
 */
public class Favoritos extends AppCompatActivity implements RecorridoFavoritoLista.MainViewHolder.ClickListener, SearchView.OnQueryTextListener {

    private RecyclerView recycler_favoritos;
    /**
     * Non-null only while the selection bar is shown. onItemClicked uses this to choose between
     * toggling a row and opening a route.
     */
    private ActionMode actionMode;
    /**
     * One callback instance is reused every time the selection bar is started.
     */
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Holds the selection state and the filter. Every toggle, count and removal goes through this
     * adapter.
     */
    private RecorridoFavoritoLista favoritoLista;
    private ArrayList<Recorrido> rutasFavoritos;
    private View mProgressView;
    private HabanaTransDB database;
    private AppCompatTextView no_hay_favoritos;
    /**
     * Keeps the latest search text so that a query typed before loading ends can still be applied.
     * It starts empty, which means no filter.
     */
    private String consulta = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritos);

        mProgressView = findViewById(R.id.progress);
        // The Up arrow is handled in onOptionsItemSelected, which finishes the activity with a
        // slide animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recycler_favoritos = (RecyclerView) findViewById(R.id.recycler_favoritos);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_favoritos.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        recycler_favoritos.setHasFixedSize(true);
        recycler_favoritos.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler_favoritos.setItemAnimator(new DefaultItemAnimator());

        no_hay_favoritos = (AppCompatTextView) findViewById(R.id.no_hay_favoritos);

        // The database is obtained with the application context, not with this activity.
        database = HabanaTransDB.getInstance(getApplicationContext());

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.rutas_favoritas));
        // The span runs from 0 to the title's length, so every character is drawn with MyTypeface
        // built from the roboto_light string.
        spannableString.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);

        boolean cancel = false;

        if (cancel) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The progress view stays visible until onPostExecute or onCancelled hides it.
            showProgress(true);
            // The adapter and rutasFavoritos are assigned only when LoadDataTask finishes. Until
            // then favoritoLista stays null and the search text is only kept in consulta.
            new LoadDataTask(this).execute();
        }
    }

    @Override
    public void onItemClicked(int position) {
        if (actionMode != null) {
            toggleSeleccion(position);
        } else {
            // Reads the route id and operator from the adapter item at the clicked position and
            // passes both to Utils.ClickOperadores.
            long idrecorrido = favoritoLista.getItem(position).getId();
            int idoperador = favoritoLista.getItem(position).getOperador();
            new Utils(getApplicationContext()).ClickOperadores(idoperador, idrecorrido);
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // The bar is started only on the first long click. Later long clicks just toggle their
        // row, and the method always returns true.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSeleccion(position);
        return true;
    }

    /**
     * Drives the selection bar. Its menu comes from selected_menu, and however the bar ends
     * (remove, back or no rows left), onDestroyActionMode clears the selection and sets actionMode
     * back to null.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.selected_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu needs no update when invalidate is called.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.menu_remove: {
                    // The selected rows must be removed before finish, because finishing runs
                    // onDestroyActionMode, which clears the selection.
                    favoritoLista.removeItems(favoritoLista.getSelectedItems());
                    mode.finish();
                }
                break;
                default:
                    // Any other menu item is reported as not handled.
                    result = false;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            favoritoLista.clearSelection();
            actionMode = null;
        }
    }

    /**
     * Precondition: actionMode is non-null, which both callers ensure. For example, with two rows
     * selected, toggling one leaves a count of 1 and the title reads "1". Toggling the last one
     * leaves 0, which finishes the bar and clears the selection.
     */
    private void toggleSeleccion(int position) {
        favoritoLista.toggleSelection(position);
        int count = favoritoLista.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            // Makes the bar run onPrepareActionMode again. That method returns false, so the menu
            // stays as it is.
            actionMode.invalidate();
        }
    }

    /**
     * The same visibility is set before the fade and again in onAnimationEnd, so the view ends
     * visible for true and gone for false. The fade lasts the platform's short animation time.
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

    /**
     * Loads the favourite routes off the UI thread, then builds the adapter on it. The listener it
     * is given is this activity, and it is handed on to the adapter.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        private RecorridoFavoritoLista.MainViewHolder.ClickListener clickListener;

        public LoadDataTask(RecorridoFavoritoLista.MainViewHolder.ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread. The field it fills is read later by onPostExecute.
            rutasFavoritos = database.getRutasFavoritos();
            // Always returns true.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            showProgress(false);

            AssetManager assetManager = getAssets();
            Typeface roboto_light = Typeface.createFromAsset(assetManager, getString(R.string.roboto_light));

            // An empty list still gets an adapter below. Only the message text and its typeface
            // are set here.
            if (rutasFavoritos.isEmpty()) {
                no_hay_favoritos.setText(getResources().getString(R.string.no_rutas_favoritas));
                no_hay_favoritos.setTypeface(roboto_light);
            }

            // The adapter reports row clicks to the listener given to the task.
            favoritoLista = new RecorridoFavoritoLista(Favoritos.this, rutasFavoritos, clickListener);
            recycler_favoritos.setAdapter(favoritoLista);
            // Text typed in the search while the list was loading is applied now.
            if (!consulta.isEmpty()) favoritoLista.getFilter().filter(consulta);
        }

        /**
         * Only hides the progress view. No adapter is built, so favoritoLista stays null and row
         * clicks and search have nothing to act on.
         */
        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * Registers this activity as the query listener, so every text change reaches
     * onQueryTextChange.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_busqueda, menu);

        MenuItem searchItem = menu.findItem(R.id.buscar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                Favoritos.this.finish();
                // The slide transition plays as the activity closes through the Up arrow.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so views inflated by this activity go through
        // its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so that submit is left to the SearchView's default handling. Filtering
        // already happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The text is stored even before loading ends. Once the adapter exists, each change
        // refilters it, and clearing the field passes an empty string through as well.
        consulta = newText;
        if (favoritoLista != null) favoritoLista.getFilter().filter(newText);
        return false;
    }
}
