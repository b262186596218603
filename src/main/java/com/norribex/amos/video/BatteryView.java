/*
 * Draws the camera battery as a white outline with a coloured bar inside, red at 20 or less and
 * green above. setPower stores the level and direction, updates the accessibility text and asks
 * for a redraw, and onDraw reads both fields on each pass.
 */
package com.norribex.amos.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera's battery: an outline, filled as far as the charge goes.
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power;
    private boolean vertical;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting at -1 makes a new view draw only the outline and read "no reading" until the
        // first value arrives.
        setPower(-1, false);
    }

    /** -1 is no reading; 0..100 fills the battery that far, upwards when vertical. */
    public void setPower(int power, boolean vertical) {
        // Only the top is clamped, so 150 becomes 100. Any negative value stays negative and
        // counts as no reading.
        this.power = Math.min(power, 100);
        this.vertical = vertical;
        setContentDescription(power < 0 ? "no reading" : this.power + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(1, 1, w - 1, h - 1, paint);
        if (power < 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(power <= 20 ? Color.RED : Color.GREEN);
        if (vertical) {
            // The vertical fill grows from the bottom. With h = 46 and power 50, the top edge is
            // 46 - 3 - 40 * 0.5 = 23.
            canvas.drawRect(3, h - 3 - (h - 6) * power / 100f, w - 3, h - 3, paint);
        } else {
            canvas.drawRect(3, 3, 3 + (w - 6) * power / 100f, h - 3, paint);
        }
    }
}
