package cu.pabloapk.cerro.habanatrans;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.InicioFragmento;

/**
 * Actividad de arranque: aloja {@link InicioFragmento}, que copia los datos y abre {@link Base}.
 */
public class Inicio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, InicioFragmento.newInstance()).commit();
        }
    }
}
