package cu.pabloapk.cerro.habanatrans.interfaces.utiles;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span que dibuja el texto con una fuente de los assets, p. ej. en los títulos de la Toolbar.
 */
public class MyTypeface extends MetricAffectingSpan {

    private Typeface typeface;

    /**
     * @param assetPath ruta de la fuente dentro de los assets
     */
    public MyTypeface(Context context, String assetPath) {
        typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }
}
