/*
 * Lists the bus terminals in a scrolling list and opens a terminal's detail screen when a row is
 * tapped. The database query runs on a background thread in LoadDataTask while a progress view is
 * shown, and the resulting cursor is handed to a TerminalCursorAdapter on the UI thread. The
 * fragment keeps that cursor in a field and closes it when its view is destroyed; if the fragment
 * is gone before the query ends, the task closes the cursor instead.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.TerminalCursorAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.Detalles.Detalles_Terminal;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;

import net.sqlcipher.Cursor;

public class Terminales extends Fragment {

    private ListView lista_terminales;
    private View mProgressView;
    /**
     * The cursor the list shows, closed with the list's view.
     */
    private Cursor cursor_terminales;

    public Terminales() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout is not attached here and the fragment system adds
        // it.
        return inflater.inflate(R.layout.fragment_terminales, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here rather than in onCreateView because getView() only returns
        // the inflated layout once onCreateView has finished.
        mProgressView = getView().findViewById(R.id.progress);
        lista_terminales = (ListView) getView().findViewById(R.id.lista_terminales);
        boolean cancel = false;
        if (cancel) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        } else {
            // The spinner is shown before the task starts, and onPostExecute or onCancelled hides
            // it again.
            showProgress(true);
            new LoadDataTask().execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cursor_terminales != null) cursor_terminales.close();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // The system's short animation duration is used for the fade.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set at once and again when the fade ends, so the final state holds even if
        // the alpha animation is cut short.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute on the UI thread; it becomes
         * the fragment's cursor only when the fragment is still added.
         */
        Cursor terminals;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The query runs off the UI thread; the result is always true, so onPostExecute does
            // not branch on it.
            terminals = HabanaTransDB.getInstance(getContext()).searchTerminalCursor();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The screen was left or rotated before the query finished, and no list takes the
            // cursor.
            if (!isAdded()) {
                terminals.close();
                return;
            }
            showProgress(false);
            // Stored so that onDestroyView closes the cursor the adapter reads from.
            cursor_terminales = terminals;
            TerminalCursorAdapter terminalCursorAdapter = new TerminalCursorAdapter(getContext(), R.layout.item_terminal, terminals);
            lista_terminales.setAdapter(terminalCursorAdapter);
            lista_terminales.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), Detalles_Terminal.class);
                    // The adapter's row id for the tapped item is passed under the "id" extra for
                    // the detail screen to read.
                    intent.putExtra("id", id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

}
