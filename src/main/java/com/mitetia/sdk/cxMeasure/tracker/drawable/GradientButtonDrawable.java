package com.mitetia.sdk.cxMeasure.tracker.drawable;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;

/**
 * Button background whose layers are built only once bounds are known, because the gradient spans
 * the height in pixels.
 */
public class GradientButtonDrawable extends StateListDrawable {

    private int gradientStart;
    private int gradientEnd;
    private int cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private int fillColor;

    public GradientButtonDrawable(int cornerRadius, int strokeWidth, int gradientStart, int gradientEnd, int strokeColor, int fillColor) {
        this.strokeColor = strokeColor;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        this.fillColor = fillColor;
    }

    /**
     * Active drawable is shared by pressed, disabled and focused; the wildcard entry comes last so
     * it matches only when none of those do.
     */
    private void updateStates(Rect bounds) {
        // Create active state
        Drawable activeDrawable = createActiveDrawable(bounds);
        (this).addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
        (this).addState(new int[]{-android.R.attr.state_enabled}, activeDrawable);
        (this).addState(new int[]{android.R.attr.state_focused}, activeDrawable);

        // Create normal state
        Drawable defaultDrawable = createDefaultDrawable(bounds);
        (this).addState(StateSet.WILD_CARD, defaultDrawable);
    }

    private Drawable createDefaultDrawable(Rect bounds) {
        float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        // Vertical gradient from top (start) to bottom (end); a zero height at this point gives a
        // gradient of no extent.
        LinearGradient gradient = new LinearGradient(0, 0, 0, bounds.height(), gradientStart, gradientEnd, Shader.TileMode.CLAMP);
        backgroundDrawable.getPaint().setShader(gradient);

        ShapeDrawable strokeDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        strokeDrawable.getPaint().setColor(strokeColor);
        // The stroke is centered on the shape edge, so half the width lies outside the bounds and
        // can be clipped.
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);

        return new LayerDrawable(new Drawable[]{backgroundDrawable, strokeDrawable});
    }

    private Drawable createActiveDrawable(Rect bounds) {
        float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        LinearGradient gradient = new LinearGradient(0, 0, 0, bounds.height(), gradientStart, gradientEnd, Shader.TileMode.CLAMP);
        backgroundDrawable.getPaint().setShader(gradient);

        // An opaque fill over the gradient, so in active states the gradient is hidden unless
        // fillColor is translucent.
        ShapeDrawable insetDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        insetDrawable.getPaint().setColor(fillColor);

        ShapeDrawable strokeDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        strokeDrawable.getPaint().setColor(strokeColor);
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);

        return new LayerDrawable(new Drawable[]{backgroundDrawable, insetDrawable, strokeDrawable});
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        updateStates(bounds);
    }
}
