/*
 * Draws two vertical and two horizontal half-transparent white lines that split the view into a
 * three-by-three grid. It has only the constructor that takes attributes, the one used when
 * inflating from a layout.
 */
package com.garmelia.rapidlove.Utils.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a rule-of-thirds grid.
 */
public class CameraGrid extends View {
    private final Paint paint = new Paint();

    public CameraGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // An alpha of 120 out of 255 leaves the lines a little under half opaque, so the picture
        // beneath shows through.
        paint.setAlpha(120);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i < 3; i++) {
            // For i = 1 and 2 the lines sit at one and two thirds: a 900-pixel-wide view gets
            // vertical lines at x = 300 and 600, and the float division keeps fractions for sizes
            // not divisible by three.
            canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
            canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
        }
    }
}
