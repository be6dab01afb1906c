/*
 * Rebuilds a clip path on every draw from the current size and type, then lets ImageView draw
 * inside it. setType asks for a redraw at once.
 */
package com.lannevia.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a circle (type 0, the default) or to a rectangle with round corners.
 */
public class RoundImageView extends ImageView {
    private static final int TYPE_CIRCLE = 0;
    /**
     * The corner radius is in dp and is turned into pixels at draw time; for example, 8 dp at
     * density 2.0 is 16 px.
     */
    private static final float CORNER_DP = 8;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private int type = TYPE_CIRCLE;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        if (type == TYPE_CIRCLE) {
            // The radius is half the shorter side, so a view of any shape gets a centred circle;
            // for example, 200x100 gives radius 50 at (100, 50).
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            // Any type other than 0 takes this rounded-rectangle branch.
            float radius = CORNER_DP * getResources().getDisplayMetrics().density;
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }
        // save and restore bracket the clip, so it does not carry over to later drawing on the
        // same canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
