/*
 * Information screen showing two tabs over a ViewPager whose pages come from
 * InformacionPagerAdapter. A tab listener and a page-change listener keep the selected tab and the
 * visible page in step in both directions.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.Fragmentos.Principales;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.pabloapk.cerro.habanatrans.R;
import cu.pabloapk.cerro.habanatrans.controlador.Adaptadores.InformacionPagerAdapter;
import cu.pabloapk.cerro.habanatrans.interfaces.utiles.PabloTabLayout;

public class Informacion extends Fragment {
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.informacion, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PabloTabLayout tabs = (PabloTabLayout) getView().findViewById(R.id.tabs);
        // GRAVITY_FILL spreads the two tabs across the full width.
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        // The indicator height is given in pixels.
        tabs.setSelectedTabIndicatorHeight(5);
        tabs.addTab(tabs.newTab().setText(getString(R.string.solicitud)));
        tabs.addTab(tabs.newTab().setText(getString(R.string.interesante)));

        viewPager = (ViewPager) getView().findViewById(R.id.pager);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one; tabs and pages are matched by position.
        InformacionPagerAdapter fragmentAdapter = new InformacionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the page at the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Swiping pages updates the selected tab, the other half of the two-way link.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
    }
}
