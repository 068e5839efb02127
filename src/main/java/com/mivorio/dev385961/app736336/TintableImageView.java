/*
 * Tints the image by turning a ColorStateList into a single colour filter. The list is read at
 * construction from the first attribute of the TintableImageView styleable, or set later through
 * setTint. Each time the drawable state changes, the colour for the current state is picked again.
 * The blend mode starts as SRC_IN and is replaced only by setTint.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    private ColorStateList tintList;
    /**
     * Used by applyTint; setTint overwrites it together with the list.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTint(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTint(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list can yield a different colour after a state change, so non-stateful
        // tints are not re-applied.
        if (tintList != null && tintList.isStateful()) {
            applyTint();
        }
    }

    
    private void applyTint() {
        if (tintList != null) {
            // If no entry matches the current drawable state, the colour falls back to 0.
            setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
        }
    }

    private void initTint(Context context, AttributeSet attrs, int defStyleAttr) {
        if (context != null) {
            try {
                // Load the ImageView's tint using the normal approach
                final TintTypedArray array = TintTypedArray.obtainStyledAttributes(
                        context, attrs,
                        R.styleable.TintableImageView, defStyleAttr, 0);
                // A value that names a colour resource is resolved through AppCompatResources;
                // otherwise the attribute is read as an inline colour or colour list.
                final int tintResId = array.getResourceId(0, 0);
                if(tintResId != 0)
                	tintList = AppCompatResources.getColorStateList(context, tintResId);
                else
                	tintList = array.getColorStateList(0);
                array.recycle();
                
                // If we have something, apply the tint.
                applyTint();
            } catch (Resources.NotFoundException e) {
                // A missing tint resource is ignored.
            }
        }
    }

    
    /**
     * A null list removes the colour filter entirely; any other list applies its colour for the
     * current state straight away.
     */
    public final void setTint(ColorStateList tintList, PorterDuff.Mode mode) {
        this.tintList = tintList;
        tintMode = mode;
        if (tintList != null) {
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), mode);
            invalidate();
        } else {
        	super.clearColorFilter();
        }
    }
}
