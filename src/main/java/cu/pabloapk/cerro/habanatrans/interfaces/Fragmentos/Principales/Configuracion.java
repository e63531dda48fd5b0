/*
 * Settings screen that loads stored preferences through a Preferencias object, shows them in
 * switches, radio groups and database labels, and writes each change straight back.
 * onActivityCreated creates the Preferencias, applies the saved locale, then calls
 * ActualizarTextos. ActualizarTextos looks up the widgets and fills the fields that the later
 * listener setup dereferences, so that order must hold. Changing the language or the call action
 * saves the choice, relaunches the Base activity and finishes the current one. Choosing a database
 * file opens a file-explorer dialog whose result returns through onActivityResult, which stores
 * the path and may restart Base.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cu.pabloapk.cerro.habanatrans.Base;
import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Explorador_Archivos;
import cu.pabloapk.cerro.habanatrans.modelo.db.HabanaTransDB;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import java.util.Locale;

public class Configuracion extends Fragment {
    /**
     * Request code given to setTargetFragment for the file explorer and matched again in
     * onActivityResult.
     */
    private final static int REQUEST_FILE_EXPLORER = 0;

    /**
     * The widget fields are null until ActualizarTextos assigns them from the inflated view.
     */
    private SwitchCompat modo_rutas_nuevas;
    private SwitchCompat modo_mapa_oficial;
    private SwitchCompat modo_adonde;
    private SwitchCompat modo;
    private AppCompatButton button_buscar;
    private AppCompatButton button_compartir;
    private AppCompatTextView version_bd;
    private AppCompatTextView ruta_base_datos;
    /**
     * Created in onActivityCreated; cambiarLocale, salvarLocale, ActualizarTextos and every
     * listener read it, so none of them may run earlier.
     */
    private Preferencias preferencias;

    @SuppressLint("ValidFragment")
    public Configuracion() {
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root; the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_configuracion, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferencias = new Preferencias(getContext());
        // The saved language must be applied before ActualizarTextos so its getString calls return
        // text in that language.
        cambiarLocale();
        int chequeo = preferencias.getIdiomaMarcado();
        // Assigns modo, the other switches and both buttons; every call below uses them, so this
        // must come before the listeners are attached.
        ActualizarTextos();
        RadioGroup grupo_idioma = (RadioGroup) getView().findViewById(R.id.grupo_idioma);
        // Stored codes 1, 2 and 3 select Spanish, English and French; any other value leaves no
        // button checked. Because this runs before the listener is attached, restoring the saved
        // choice does not call salvarLocale and restart the screen.
        switch (chequeo) {
            case 1:
                grupo_idioma.check(R.id.radioButtonEspannol);
                break;
            case 2:
                grupo_idioma.check(R.id.radioButtonIngles);
                break;
            case 3:
                grupo_idioma.check(R.id.radioButtonFrances);
                break;
        }
        assert grupo_idioma != null;
        grupo_idioma.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice stores both the locale code and its numeric index, so the index read
                // at startup matches the language that was applied.
                switch (checkedId) {
                    case R.id.radioButtonEspannol:
                        salvarLocale("es");
                        preferencias.setIdiomaMarcado(1);
                        break;
                    case R.id.radioButtonIngles:
                        salvarLocale("en");
                        preferencias.setIdiomaMarcado(2);
                        break;
                    case R.id.radioButtonFrances:
                        salvarLocale("fr");
                        preferencias.setIdiomaMarcado(3);
                        break;
                }
            }
        });

        // Each switch gets its stored value before its listener is set, so loading the value does
        // not write it back.
        modo.setChecked(preferencias.getModoMapa());
        modo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencias.setModoMapa(isChecked);
            }
        });

        // The call-action section is made visible and wired only when esTablet returns false;
        // otherwise it keeps the visibility given in the layout.
        if(!preferencias.esTablet(getContext())) {
            getView().findViewById(R.id.linear_llamar).setVisibility(View.VISIBLE);
            RadioGroup grupo_llamar = (RadioGroup) getView().findViewById(R.id.grupo_llamar);
            int marcado = preferencias.getAccionesLlamar();
            // Stored value 1 checks the dial option and 2 the call option; any other value leaves
            // neither checked.
            switch (marcado) {
                case 1:
                    grupo_llamar.check(R.id.radioButtonmarcar);
                    break;
                case 2:
                    grupo_llamar.check(R.id.radioButtonllamar);
                    break;
            }
            grupo_llamar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioButtonmarcar:
                            salvarMarcado(1);
                            break;
                        case R.id.radioButtonllamar:
                            salvarMarcado(2);
                            break;
                    }
                }
            });
        }

        modo_rutas_nuevas.setChecked(preferencias.getNotificacion());
        modo_rutas_nuevas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencias.setNotificacion(isChecked);
            }
        });

        modo_mapa_oficial.setChecked(preferencias.getNotificacionAyuda1());
        modo_mapa_oficial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencias.setNotificacionAyuda1(isChecked);
            }
        });

        modo_adonde.setChecked(preferencias.getNotificacionAyuda2());
        modo_adonde.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencias.setNotificacionAyuda2(isChecked);
            }
        });

        button_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Explorador_Archivos explorador_archivos = Explorador_Archivos.newInstance();
                // Setting this fragment as target with REQUEST_FILE_EXPLORER is what routes the
                // explorer's result back to onActivityResult here.
                explorador_archivos.setTargetFragment(Configuracion.this, REQUEST_FILE_EXPLORER);
                explorador_archivos.show(getFragmentManager(), getResources().getString(R.string.file_explorer));
            }
        });

        button_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("file://" + preferencias.getBaseDato());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // A wildcard MIME type lets any app that accepts a stream appear in the chooser.
                intent.setType("*/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.compartir_con)));
            }
        });
    }

    /**
     * Saves the call-action value, then starts Base with NEW_TASK and CLEAR_TASK, which replaces
     * the whole task, and finishes the current activity with a fade.
     */
    private void salvarMarcado(int valor) {
        Preferencias preferencias = new Preferencias(getContext());
        preferencias.setAccionesLlamar(valor);
        Intent i = new Intent(getContext(), Base.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getActivity().finish();
    }

    /**
     * Finds the widgets, stores the ones used elsewhere in fields, and sets their texts and the
     * typeface loaded from the asset named by R.string.roboto_light; salvarLocale calls it again
     * so the texts follow a new language.
     */
    public void ActualizarTextos() {
        Typeface roboto_light = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.roboto_light));

        modo_rutas_nuevas = (SwitchCompat) getView().findViewById(R.id.modo_rutas_nuevas);
        modo_mapa_oficial = (SwitchCompat) getView().findViewById(R.id.modo_mapa_oficial);
        modo_adonde = (SwitchCompat) getView().findViewById(R.id.modo_adonde);
        modo = (SwitchCompat) getView().findViewById(R.id.modo);
        AppCompatTextView cabeza_llamar = (AppCompatTextView) getView().findViewById(R.id.cabeza_llamar);
        AppCompatTextView cabeza_notificaciones = (AppCompatTextView) getView().findViewById(R.id.cabeza_notificaciones);
        AppCompatRadioButton rbespannol = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonEspannol);
        AppCompatRadioButton rbingles = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonIngles);
        AppCompatRadioButton rbifrances = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonFrances);
        AppCompatTextView cabeza_idiomas = (AppCompatTextView) getView().findViewById(R.id.cabeza_idiomas);

        // The version string must start with eight characters split 4-2-2, so "12345678" is shown
        // as "1234-56-78"; anything shorter than eight characters makes substring throw
        // StringIndexOutOfBoundsException.
        String valor_version = HabanaTransDB.getInstance(getContext()).getVersion();
        String fechalinda = valor_version.substring(0, 4) + "-" + valor_version.substring(4, 6) + "-"
                + valor_version.substring(6, 8);
        String estado;
        // When getFechaVencimiento returns true the estado_bd_no label is used, otherwise
        // estado_bd_si; both are followed by a newline and the formatted version.
        if (HabanaTransDB.getInstance(getContext()).getFechaVencimiento()) {
            estado = getResources().getString(R.string.estado_bd_no) + "\n" + getResources().getString(R.string.version_v) + fechalinda;
        } else {
            estado = getResources().getString(R.string.estado_bd_si) + "\n" + getResources().getString(R.string.version_v) + fechalinda;
        }

        AppCompatTextView texto_base_datos = (AppCompatTextView) getView().findViewById(R.id.texto_base_datos);
        version_bd = (AppCompatTextView) getView().findViewById(R.id.version_bd);
        ruta_base_datos = (AppCompatTextView) getView().findViewById(R.id.ruta_base_datos);
        button_buscar = (AppCompatButton) getView().findViewById(R.id.button_buscar);
        button_compartir = (AppCompatButton) getView().findViewById(R.id.button_compartir);

        // Texts are read from resources on every call, so after a locale change they come back in
        // the new language.
        texto_base_datos.setText(getResources().getString(R.string.base_datos));
        version_bd.setText(estado);
        ruta_base_datos.setText(getResources().getString(R.string.ruta_dir) + preferencias.getBaseDato());
        button_buscar.setText(getResources().getString(R.string.buscar_archivo));
        button_compartir.setText(getResources().getString(R.string.compartir));
        texto_base_datos.setTypeface(roboto_light);
        version_bd.setTypeface(roboto_light);
        ruta_base_datos.setTypeface(roboto_light);
        button_buscar.setTypeface(roboto_light);
        button_compartir.setTypeface(roboto_light);

        rbespannol.setText(getResources().getString(R.string.Espannol));
        rbingles.setText(getResources().getString(R.string.Ingles));
        rbifrances.setText(getResources().getString(R.string.Frances));
        cabeza_idiomas.setText(getResources().getString(R.string.idiomas));
        rbespannol.setTypeface(roboto_light);
        rbingles.setTypeface(roboto_light);
        rbifrances.setTypeface(roboto_light);
        cabeza_idiomas.setTypeface(roboto_light);

        cabeza_llamar.setTypeface(roboto_light);
        cabeza_notificaciones.setTypeface(roboto_light);
        modo.setTypeface(roboto_light);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK || requestCode == REQUEST_FILE_EXPLORER) {
            // The explorer returns the chosen path under its EXTRA_FULL_PATH extra.
            String DBLocation = data.getStringExtra(Explorador_Archivos.EXTRA_FULL_PATH);
            // Stores the chosen path, then refreshes the path label and shows the raw version
            // string, without the date formatting used in ActualizarTextos.
            preferencias.setBaseDato(DBLocation);
            String valor_version = HabanaTransDB.getInstance(getContext()).getVersion();
            ruta_base_datos.setText(getResources().getString(R.string.ruta_dir) + preferencias.getBaseDato());
            version_bd.setText(valor_version);

            // Compares the stored path, lowercased, with the text now in the label; when they
            // differ the path is saved again and Base is relaunched on a cleared task.
            String dir_actual = ruta_base_datos.getText().toString();
            String dir_pref = preferencias.getBaseDato();
            if (!dir_pref.toLowerCase().equals(dir_actual)) {
                preferencias.setBaseDato(dir_pref);
                Intent i = new Intent(getContext(), Base.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                getActivity().finish();
                // The expiry toast is raised after finish has been requested on the activity.
                if (HabanaTransDB.getInstance(getContext()).getFechaVencimiento()) {
                    toastgeneral(getResources().getString(R.string.bd_caduca));
                }
            }
        }
    }

    private void toastgeneral(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty stored language leaves the current locale as is; otherwise, for example "fr", it
     * becomes the JVM default and the resources configuration is updated so later getString calls
     * use it.
     */
    public void cambiarLocale() {
        String locale = preferencias.getIdioma();
        if (!locale.equals("")) {
            Locale miLocale = new Locale(locale);
            Locale.setDefault(miLocale);
            Configuration config = new Configuration();
            config.locale = miLocale;
            getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Evicts every entry of the LruCache held by preferencias, saves the new code, refreshes the
     * texts, then relaunches Base with CLEAR_TOP and finishes the current activity with a fade.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void salvarLocale(String locale) {
        preferencias.getLruCache().evictAll();
        preferencias.setIdioma(locale);
        ActualizarTextos();
        Intent i = new Intent(getContext(), Base.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getActivity().finish();
    }
}
