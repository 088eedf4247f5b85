/*
 * Draws a rounded panel with a border. Layer 0 is a rounded rectangle filled with the border
 * colour; layer 1 is a white plain rectangle inset from every side, so the border shows as a band
 * as wide as the inset. applyStyle shapes the two empty ShapeDrawables passed to super, in the
 * constructor and again after every bounds change.
 */
package com.mitetia.sdk.cxMeasure.tracker.drawable;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.ContextCompat;

import com.mitetia.sdk.cxMeasure.R;

public class InsetRoundRectDrawable extends LayerDrawable {

    private Context context;

    private float radius;

    private float inset;

    public InsetRoundRectDrawable(Context context, float inset, float radius) {
        super(new Drawable[] {new ShapeDrawable(), new ShapeDrawable()});
        this.context = context;
        this.inset = inset;
        this.radius = radius;

        applyStyle();
    }

    private void applyStyle() {
        float[] outerRadius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // The inset is truncated to whole pixels; for example, 2.9 gives a 2-pixel band.
        int insetPixels = (int) this.inset;

        // Inset background
        ShapeDrawable backgroundDrawable = (ShapeDrawable) getDrawable(1);
        backgroundDrawable.setShape(new RectShape());
        backgroundDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.FORESEE_white));

        // Outer border
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, outerRadius);
        ShapeDrawable borderDrawable = (ShapeDrawable) getDrawable(0);
        setLayerInset(1, insetPixels, insetPixels, insetPixels, insetPixels);
        borderDrawable.setShape(roundRectShape);
        borderDrawable.getPaint().setColor(ContextCompat.getColor(context, R.color.FORESEE_invite_border));
        borderDrawable.getPaint().setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Reapplies shapes, colours and the inset after the base class resizes the layers.
        applyStyle();
    }
}
