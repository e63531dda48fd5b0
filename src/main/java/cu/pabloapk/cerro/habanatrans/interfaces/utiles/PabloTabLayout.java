/*
 * A tab bar that draws every tab label added through the two-argument addTab in the Roboto Light
 * face. All three constructors load the face from the app's fonts asset folder once. The override
 * then applies it to the views of the tab just added.
 */
package cu.pabloapk.cerro.habanatrans.interfaces.utiles;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.pabloapk.cerro.habanatrans.R;

public class PabloTabLayout extends TabLayout {
    private Typeface typeface;
    public PabloTabLayout(Context context) {
        super(context);
        initTypeface();
    }

    public PabloTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public PabloTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface(){
        // The font name comes from a string resource and is resolved under the fonts/ folder in
        // assets.
        this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.roboto_light));
    }

    // Aplica la fuente a los textos de cada pestaña agregada
    @Override
    public void addTab(@NonNull final Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        // The first child is taken as the strip holding one view per tab. The tab's position then
        // picks out its view, whose TextView children receive the face.
        ViewGroup mainViewGroup = (ViewGroup) getChildAt(0);
        ViewGroup tabViewGroup = (ViewGroup) mainViewGroup.getChildAt(tab.getPosition());
        int tabChildCount = tabViewGroup.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabViewGroup.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(this.typeface, Typeface.NORMAL);
            }
        }
    }
}
