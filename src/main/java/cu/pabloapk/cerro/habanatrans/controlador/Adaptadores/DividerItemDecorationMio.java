/*
 * Draws the theme's list divider between RecyclerView items and reserves room for it. The two
 * overrides must agree: getItemOffsets leaves grosor pixels free on the right of each item
 * (horizontal) or below it (vertical), and onDraw paints the drawable into exactly that strip. Any
 * orientation other than LinearLayoutManager.HORIZONTAL is treated as vertical.
 */
package cu.pabloapk.cerro.habanatrans.controlador.Adaptadores;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divisor del tema (android:listDivider) de un grosor dado en píxeles: en HORIZONTAL a la derecha
 * de cada celda, en VERTICAL debajo.
 */
public class DividerItemDecorationMio extends RecyclerView.ItemDecoration {

    private Drawable divisor;
    private int orientacion;
    private int grosor;

    public DividerItemDecorationMio(Context context, int orientation, int grosor) {
        // Read once from the theme; if the theme defines no list divider this is null, and onDraw
        // then draws nothing while the offsets are still reserved.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divisor = a.getDrawable(0);
        a.recycle();
        this.orientacion = orientation;
        this.grosor = grosor;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divisor == null)
            return;
        // Only the children attached right now are visited, so only visible rows get a divider
        // drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View hijo = parent.getChildAt(i);
            // Example: a child with right 300, top 0 and bottom 100, and grosor 2, gives bounds
            // (300, 0, 302, 100).
            if (orientacion == LinearLayoutManager.HORIZONTAL)
                divisor.setBounds(hijo.getRight(), hijo.getTop(), hijo.getRight() + grosor, hijo.getBottom());
            else
                divisor.setBounds(hijo.getLeft(), hijo.getBottom(), hijo.getRight(), hijo.getBottom() + grosor);
            divisor.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientacion == LinearLayoutManager.HORIZONTAL)
            outRect.set(0, 0, grosor, 0);
        else
            outRect.set(0, 0, 0, grosor);
    }
}
