/*
 * Draws a rounded button background with two looks chosen by view state. Normally it shows a
 * gradient under a stroke; when the button is pressed, focused or disabled, a fill colour covers
 * the gradient under the same stroke. Both looks share gradientFactory, so their gradients are
 * recomputed for each layer height.
 */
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
 * Button background whose layers are built once bounds are first known; the gradient spans the
 * height in pixels and follows later bounds.
 */
public class GradientButtonDrawable extends StateListDrawable {

    private int gradientStart;
    private int gradientEnd;
    private int cornerRadius;
    private int strokeColor;
    private int strokeWidth;
    private int fillColor;
    /**
     * Guards addStates, so the state entries are added only once however often the bounds change.
     */
    private boolean statesAdded;
    /** Sizes the vertical gradient, top (start) to bottom (end), to the layer's current height. */
    private final ShapeDrawable.ShaderFactory gradientFactory = new ShapeDrawable.ShaderFactory() {
        @Override
        public Shader resize(int width, int height) {
            return new LinearGradient(0, 0, 0, height, gradientStart, gradientEnd, Shader.TileMode.CLAMP);
        }
    };

    public GradientButtonDrawable(int cornerRadius, int strokeWidth, int gradientStart, int gradientEnd, int strokeColor, int fillColor) {
        this.strokeColor = strokeColor;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        this.fillColor = fillColor;
    }

    private void addStates() {
        // Create active state
        Drawable activeDrawable = createActiveDrawable();
        // StateListDrawable uses the first entry whose states match, so the wildcard default has
        // to be added last. The three active states share one drawable, so pressed and focused
        // together look the same as either state alone.
        addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
        addState(new int[]{-android.R.attr.state_enabled}, activeDrawable);
        addState(new int[]{android.R.attr.state_focused}, activeDrawable);

        // Create normal state
        Drawable defaultDrawable = createDefaultDrawable();
        addState(StateSet.WILD_CARD, defaultDrawable);
    }

    private Drawable createDefaultDrawable() {
        // Eight values give the x and y radius of each of the four corners, all equal here; the
        // null inset makes the shape solid.
        float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        // The factory gives the gradient each new height of the layer, so a zero height at first
        // does not stay.
        backgroundDrawable.setShaderFactory(gradientFactory);

        ShapeDrawable strokeDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        strokeDrawable.getPaint().setColor(strokeColor);
        // Drawn as an outline only, on top of the background layer.
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);

        return new LayerDrawable(new Drawable[]{backgroundDrawable, strokeDrawable});
    }

    private Drawable createActiveDrawable() {
        float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        backgroundDrawable.setShaderFactory(gradientFactory);

        ShapeDrawable fillDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        // Painted over the gradient, so an opaque fillColor hides the gradient in the active
        // states and a translucent one tints it.
        fillDrawable.getPaint().setColor(fillColor);

        ShapeDrawable strokeDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
        strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
        strokeDrawable.getPaint().setColor(strokeColor);
        strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);

        return new LayerDrawable(new Drawable[]{backgroundDrawable, fillDrawable, strokeDrawable});
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The states are added once; later bounds reach their layers, whose gradients follow them.
        if (!statesAdded) {
            addStates();
            statesAdded = true;
        }
    }
}
