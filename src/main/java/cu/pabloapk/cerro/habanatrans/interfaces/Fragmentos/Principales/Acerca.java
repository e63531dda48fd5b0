package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.MyTypeface;
import cu.pabloapk.cerro.habanatrans.modelo.db.Preferencias;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Contact screen. Each row opens an SMS, a call, an email, or a web page through an Intent.
 */
public class Acerca extends AppCompatActivity {

    // contantes para enviar correo elctrónico
    private static final String[] email = {"contacto@correo.example","contacto2@correo.example"};

    /**
     * This must exist before Contacto() runs, because Contacto() reads esTablet and the call
     * preference through it.
     */
    private Preferencias preferencias;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acerca);

        SpannableString s = new SpannableString(getResources().getString(R.string.title_activity_acerca));
        // The span covers the whole title, from 0 to length. EXCLUSIVE_EXCLUSIVE leaves text added
        // at either edge unstyled.
        s.setSpan(new MyTypeface(this, getString(R.string.roboto_light)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Configurar la Toolbar.
        Toolbar toolbar_acerca = (Toolbar) findViewById(R.id.toolbaracerca);
        setSupportActionBar(toolbar_acerca);
        // getSupportActionBar() returns the Toolbar set on the line above, so it is not null here.
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Objeto Preferencias
        preferencias = new Preferencias(getApplicationContext());

        // Abrir Contacto
        Contacto();
    }

    /**
     * Enlaces o cuadros de diálogos para ponerme en conacto.
     */
    public void Contacto(){

        // Obtener el LinearLayoutCompact del botón "minumero".
        LinearLayoutCompat linearLayout_minumero=(LinearLayoutCompat)findViewById(R.id.numero);

        // Obtener el AppCompatTextView del campo "mi número".
        AppCompatTextView telefono=(AppCompatTextView)findViewById(R.id.telefono);

        // On tablets the number is only shown as text and this row gets no click listener. On
        // other devices a tap opens the SMS-or-call dialog. Java assertions are normally off on
        // Android, so this line does not stop a null layout.
        assert linearLayout_minumero != null;

        // Si el dispositivo es Tablet.
        if(preferencias.esTablet(getApplicationContext())){

            // Colocar el texto que muestra mi número de teléfono en la pestaña acerca de.
            telefono.setText(getString(R.string.telefono_pablo));

        }else {

            // Abrir cuadro de dialogo para elegir entre llamar o enviar mensaje.
            linearLayout_minumero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LlamaroSMS();
                }
            });

        }

        //Obtener el LinearLayoutCompat del botón "correo"
        LinearLayoutCompat correo = (LinearLayoutCompat) findViewById(R.id.correo);

        assert correo != null;

        //Cuadro de dialogo para ponerme en contacto por correo electrónico.
        correo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Correo();
            }
        });

        //Obtener el LinearLayoutCompat del botón "facebook"
        LinearLayoutCompat facebook = (LinearLayoutCompat) findViewById(R.id.facebook);

        assert facebook != null;

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Pagina("http://perfil.example/autor");

            }
        });

        LinearLayoutCompat linear_jorgen = (LinearLayoutCompat) findViewById(R.id.linear_jorgen);

        assert linear_jorgen != null;

        linear_jorgen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pagina("http://blog.example/compartiendo-apk-habanatrans/");
            }
        });

        LinearLayoutCompat linear_cubapk = (LinearLayoutCompat) findViewById(R.id.linear_cubapk);

        assert linear_cubapk != null;

        linear_cubapk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pagina("http://cubapk.com/store/cu.pabloapk.cerro.habanatrans");
            }
        });


        LinearLayoutCompat linear_mochila = (LinearLayoutCompat) findViewById(R.id.linear_mochila);

        assert linear_mochila != null;

        linear_mochila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pagina("http://mochila.cubava.cu");
            }
        });

    }

    /**
     * The Handler is created on the main thread here. The post runs startActivity after the
     * current click has been handled.
     */
    public void Pagina(final String dirección){
        // Abrir la dirección en el navegador
        Handler urlhandler = new Handler();
        urlhandler.post(new Runnable() {
            public void run() {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dirección));
                startActivity(intent);
            }
        });
    }

    // Cuadro de diálogo para elegir entre enviar un SMS o llamar.
    public void LlamaroSMS() {

        // The order here must match valores_llamar. Index 0 (SMS) maps to 1 and index 1 (call)
        // maps to 2.
        String[] lista_acciones = { getResources().getString(R.string.sms),getResources().getString(R.string.llamar)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pregunta_accion));

        final int[] valores_llamar = {1,2};

        // Sin opción marcada; al elegir una se ejecuta la acción correspondiente.
        builder.setSingleChoiceItems(lista_acciones, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A single-choice list does not close the dialog by itself. The dialog stays open
                // after the action starts, until Cerrar is pressed.
                salvarAccion(valores_llamar[which]);
            }
        });

        //Boton para cerrar
        builder.setNegativeButton(getResources().getString(R.string.Cerrar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        //Crea el alert dialog
        AlertDialog alert = builder.create();

        //Muestra el alert dialog
        alert.show();

    }

    /**
     * Builds an ACTION_SEND intent with the subject text and both addresses in EXTRA_EMAIL. It is
     * posted to the main-thread queue like Pagina.
     */
    public void Correo(){

        Handler correohandler = new Handler();
        correohandler.post(new Runnable() {
            public void run() {

                //enviar correo electrónico
                Intent localIntent = new Intent(Intent.ACTION_SEND);

                //asunto con valor de asunto
                localIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pablo_recomendacion));
                //recipiente con valor de email
                localIntent.putExtra(Intent.EXTRA_EMAIL, email);
                //enviar el correo
                localIntent.setType("plain/text");
                startActivity(localIntent);

            }
        });

    }

    // Ejecuta la acción elegida: enviar un SMS o llamar.
    public void salvarAccion(int valor){

        // Si se busca enviar un SMS.
        if (valor==1){

            // salvarAccion treats only 1 as SMS. Any other value takes the call path below.
            Intent localIntent = new Intent(Intent.ACTION_VIEW);

            Uri localUri = Uri.parse("sms:" + getResources().getString(R.string.telefono_pablo));

            localIntent.setData(localUri);

            // The "sms_body" extra pre-fills the message text in the SMS app.
            localIntent.putExtra("sms_body",getResources().getString(R.string.pablo_recomendacion));

            startActivity(localIntent);

        }else {

            // The saved call mode is read once, before posting. 1 opens the dialer and 2 calls
            // directly. Any other value does nothing.
            final int marcado= preferencias.getAccionesLlamar();

            Handler llamar = new Handler();
            llamar.post(new Runnable() {
                public void run() {

                    if(marcado==1){

                        //  Acciones para realizar la marcación telefónica manualmente.

                        Intent localIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(getResources().getString(R.string.telefono_pablo))));

                        // createChooser asks for the dialer app on every call instead of using a
                        // default.
                        startActivity(Intent.createChooser(localIntent, "Llamar"));

                    }

                    if (marcado == 2) {

                        //  Llamada directa, solo si se ha concedido el permiso.

                        Uri uri_call = Uri.parse("tel:" + Uri.encode(getResources().getString(R.string.telefono_pablo)));

                        Intent call = new Intent(Intent.ACTION_CALL);

                        call.setData(uri_call);

                        //  Chequeando que haya sido concedido el permiso.

                        int PermissionCheckCallPhone = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);

                        //  Si fue concedido el permiso de llamadas.

                        if (PermissionCheckCallPhone == PackageManager.PERMISSION_GRANTED){

                            // When CALL_PHONE is not granted, nothing happens. No permission is
                            // requested here.
                            startActivity(call);

                        }
                    }
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;

        // Obtener identificador del ítem seleccionado
        switch (item.getItemId()) {
            // Cuando se presiona el ícono de retorno en el menú de la Toolbar
            case android.R.id.home:
                // Cerrar esta Actividad
                finish();
                // Aplicar la animación fluida de retorno
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                resultado = true;
                break;

            default:
                resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }

    /**
     * Se encarga de establecer la nueva Tipografía como la predeterminada en esta ventana.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any layout is inflated, so Calligraphy applies its
        // fonts to every view in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
