// Stand-in for the GuideView library's Guide: a dim overlay with a hole around the target and the components beside it.
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Builds a full-window overlay on the activity's decor view that dims everything except a rounded
 * hole around the configured target view, places each component's view beside that hole by its
 * anchor, fit position and dp offsets, and reports show and dismiss to the listener; show does
 * nothing while an overlay is already attached, and dismiss does nothing when none is.
 */
public class Guide {
    private final GuideBuilder config;
    private Overlay overlay;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /** Covers the activity's window; the overlay takes all touches not taken by a component. */
    public void show(Activity activity) {
        if (overlay != null) {
            return;
        }
        overlay = new Overlay(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            view.setTag(component);
            overlay.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        if (overlay == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
        if (config.listener != null) {
            config.listener.onDismiss();
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private final float density;

        Overlay(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
            setClickable(true);
        }

        /** The target's bounds in this view, grown by the padding. */
        private void updateHole() {
            int[] target = new int[2];
            int[] self = new int[2];
            View view = config.targetView;
            if (view == null) {
                hole.setEmpty();
                return;
            }
            view.getLocationInWindow(target);
            getLocationInWindow(self);
            float pad = config.padding * density;
            float left = target[0] - self[0];
            float top = target[1] - self[1];
            hole.set(left - pad, top - pad, left + view.getWidth() + pad, top + view.getHeight() + pad);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            updateHole();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                if (c.getFitPosition() == Component.FIT_CENTER) {
                    x = hole.centerX() - w / 2f;
                } else if (c.getFitPosition() == Component.FIT_END) {
                    x = hole.right - w;
                } else {
                    x = hole.left;
                }
                switch (c.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = hole.left - w;
                        y = hole.top;
                        break;
                    case Component.ANCHOR_TOP:
                        y = hole.top - h;
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = hole.right;
                        y = hole.top;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        y = hole.bottom;
                        break;
                    default:
                        y = hole.top;
                }
                int left = (int) (x + c.getXOffset() * density);
                int top = (int) (y + c.getYOffset() * density);
                child.layout(left, top, left + w, top + h);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            float radius = config.corner * density;
            path.addRoundRect(hole, radius, radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
            super.dispatchDraw(canvas);
        }
    }
}
