package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.AdaptadoresParadas;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Paradas.FragmentIda;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Paradas.FragmentRegreso;

/**
 * Páginas de Detalles_Ruta, en el orden de sus pestañas: 0 FragmentIda, 1 FragmentRegreso. Los
 * fragmentos leen la ruta de los campos estáticos de Detalles_Ruta.
 */
public class ParadasFragmentAdapter extends FragmentPagerAdapter {

    public ParadasFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new FragmentIda() : new FragmentRegreso();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
