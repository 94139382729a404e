/*
 * Clips the image to a circle centred in the view, with a radius of half the shorter side. The
 * path is rebuilt on every draw, so it follows size changes.
 */
package com.calterio.Helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its image clipped to a circle (the largest circle that fits the view).
 */
public class CircularImageView extends AppCompatImageView {

    private final Path circlePath = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200 x 120 view gives a radius of 60, so the circle touches the top and bottom and the
        // sides are cut off.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circlePath.reset();
        circlePath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
