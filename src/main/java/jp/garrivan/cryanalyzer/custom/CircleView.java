/*
 * Draws a pulsing ring animation centred in the view, driven by the time passed to setTime. Both
 * setters store a value and invalidate, so onDraw repaints from the stored colour and time. onDraw
 * draws three circles through drawCircleImage: two with phases half a cycle apart and one fixed at
 * phase zero. drawCircleImage turns a phase into a growing radius and a fading opacity.
 */
package jp.garrivan.cryanalyzer.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

public final class CircleView extends View {
    private static final Double radiusRatio = 0.7;
    private static final Double cycle = 1.5;

    private int colorR = 0xE8;
    private int colorG = 0x5E;
    private int colorB = 0x8F;
    private Double time = 0.0;

    private Paint paint = new Paint();

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the red, green and blue bytes of the resource colour are kept. Its alpha is dropped
     * because drawCircleImage derives alpha from the phase.
     */
    public void setColor(@ColorRes int id) {
        int color = getResources().getColor(id, null);
        colorR = (color >> 16) & 0xFF;
        colorG = (color >> 8) & 0xFF;
        colorB = color & 0xFF;
        invalidate();
    }

    public void setTime(Double time) {
        this.time = time;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // With time 0.4, x is 0.4 and y is 1.15. The swap draws the larger, fainter phase first so
        // the brighter circle paints over it. The phase-zero circle is drawn last, as an opaque
        // core.
        Double x = time % cycle;
        Double y = (time + cycle / 2.0) % cycle;
        if (x < y) {
            Double t = x;
            x = y;
            y = t;
        }
        drawCircleImage(canvas, x);
        drawCircleImage(canvas, y);
        drawCircleImage(canvas, 0.0);
    }

    private void drawCircleImage(Canvas canvas, Double phase) {
        Double originX = (canvas.getWidth() / 2.0);
        Double originY = (canvas.getHeight() / 2.0);
        Double outer = Math.min(originX, originY);
        Double inner = radiusRatio * outer;
        // Phase 0 gives the inner radius (0.7 of outer) and alpha 255. Phase 0.75 gives sin(pi/4)
        // ≈ 0.71, so the radius is about 0.91 of outer and alpha is 127. Near 1.5 the radius nears
        // outer and alpha nears 0.
        Double radius = inner + ((outer - inner) * Math.sin(Math.PI * phase / (2.0 * cycle)));
        int alpha = (int)(255.0 * (1.0 - phase / cycle));
        paint.setColor(Color.argb(alpha, colorR, colorG, colorB));
        paint.setAntiAlias(true);
        canvas.drawCircle(originX.floatValue(), originY.floatValue(), radius.floatValue(), paint);
    }
}
