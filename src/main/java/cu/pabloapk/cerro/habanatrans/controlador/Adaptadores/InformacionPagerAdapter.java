/*
 * Supplies the two pages behind the Informacion tabs and creates a new fragment each time the
 * pager asks for one.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Informacion.BuscarChofer;
import cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Informacion.RutasInformacion;

/**
 * Páginas de Informacion, en el orden de sus pestañas: 0 BuscarChofer, 1 RutasInformacion.
 */
public class InformacionPagerAdapter extends FragmentPagerAdapter {

    public InformacionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields RutasInformacion, so getCount must stay 2 for the pages
        // to match the tabs.
        return position == 0 ? new BuscarChofer() : new RutasInformacion();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
