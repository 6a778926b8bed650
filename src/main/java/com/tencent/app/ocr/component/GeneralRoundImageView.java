/*
 * Image view that hands corner rounding to a RoundViewHelper built from the corner_radius
 * styleable attribute. The constructor creates the helper, and draw, onLayout and setCornerRadius
 * forward to it, so the helper must exist before any of them runs.
 */
package com.tencent.app.ocr.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.app.ocr.R;

import app.view.round.RoundViewHelper;

public class GeneralRoundImageView extends AppCompatImageView {
    public RoundViewHelper helper;

    public GeneralRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHelper(this, context, attrs);
    }

    /**
     * Public and final; calling it again replaces the helper with a new one built from the given
     * attributes.
     */
    public final void initHelper(GeneralRoundImageView view, Context context, AttributeSet attrs) {
        helper = new RoundViewHelper(view, context, attrs,
                R.styleable.GeneralRoundImageView,
                R.styleable.GeneralRoundImageView_corner_radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper brackets the whole drawing, the image of onDraw included, so keep the before,
        // super, after order.
        helper.beforeDispatchDraw(canvas);
        super.draw(canvas);
        helper.afterDispatchDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper receives the layout bounds only after the superclass has laid out the view.
        helper.onLayout(changed, left, top, right, bottom);
    }

    public void setCornerRadius(float radius) {
        helper.setCornerRadius(radius);
    }
}
