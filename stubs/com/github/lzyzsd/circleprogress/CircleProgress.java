// Stand-in for the circleprogress library's CircleProgress: a ring filled clockwise by progress/max, with the percentage.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;
    private int finishedColor = Color.rgb(66, 145, 241);
    private int unfinishedColor = Color.rgb(204, 204, 204);

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFinishedColor(int color) {
        finishedColor = color;
        invalidate();
    }

    public void setUnfinishedColor(int color) {
        unfinishedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        ring.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        // Progress is drawn as a ring swept clockwise from the top, unlike the library's
        // CircleProgress, which fills the circle from the bottom up like a water level.
        float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
        ring.setColor(unfinishedColor);
        canvas.drawArc(bounds, -90 + sweep, 360 - sweep, false, ring);
        ring.setColor(finishedColor);
        canvas.drawArc(bounds, -90, sweep, false, ring);
        text.setColor(finishedColor);
        text.setTextSize(size / 4);
        int percent = max > 0 ? progress * 100 / max : 0;
        canvas.drawText(percent + "%", size / 2, size / 2 - (text.ascent() + text.descent()) / 2, text);
    }
}
