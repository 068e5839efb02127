package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A bottom-anchored panel that slides up when shown and slides down while fading when hidden.
 * Visibility becomes GONE only after the hide animation ends.
 */
public class SlidingPanel extends LinearLayout
{
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
        // Keep track of specified animation duration.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // Index 0 of the styleable is the duration attribute. 300 ms is used when it is absent,
        // the same as the field default.
        animDuration = array.getInt(0, 300);
        array.recycle();
        
        // Lookup the animations for later.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	public final void setPanelShown(boolean bShown, boolean animate)
	{
		// Do nothing if we are not changing state.
        if (bShown == panelShown)
        	return;
        
        // Only animate a hide if we are currently being shown.
        boolean bVisibleNow = getLocalVisibleRect(new Rect());
  
        // Prepare the animation.
        AnimationSet asSlideFade = new AnimationSet(true);
        // This stays null when hiding without animation or while off screen. In that case no
        // animation starts and the view goes GONE at once.
        TranslateAnimation anima = null;
        
        // State flips before any animation runs. A repeated call with the same value returns
        // early, even while a slide is still playing.
        panelShown = bShown;
        if(panelShown)
        {
        	// Make sure we sit at the bottom.
        	int mask = RelativeLayout.ALIGN_PARENT_BOTTOM;
            
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(mask);
            // Showing always replaces the current layout params with full-width, bottom-aligned
            // RelativeLayout params.
            setLayoutParams(lp);

            // Animate showing ourselves if requested.
            setVisibility(VISIBLE);
            // getHeight() is the height from the last layout. A 120 px panel starts 120 px below
            // its resting place and slides up to 0. Before the first layout it is 0, so nothing
            // visibly moves.
            if(animate)
            	anima = new TranslateAnimation(0, 0, getHeight(), 0);
        }
        else
        {
        	// We should animate only if we're displaying it.
        	if(animate && bVisibleNow)
        	{
        		// ...animating opacity and sliding down, and hiding on complete.
        		anima = new TranslateAnimation(0, 0, 0, getHeight());
                // The view stays VISIBLE during the slide-down. The listener sets GONE when it
                // ends.
                anima.setAnimationListener(hideListener);
                
                // Add in the opacity animation params
                asSlideFade.addAnimation(fadeAnimation);
        	}
        	else
        		setVisibility(GONE);
        }
        
        // Perform animation if required.
        if(animate && anima != null)
        {
            asSlideFade.addAnimation(anima);
            
	        // The duration set on the group applies to both the slide and the fade, so it
	        // overrides whatever the fade resource specifies.
	        asSlideFade.setDuration(animDuration);
	        asSlideFade.setInterpolator(new AccelerateInterpolator(1.0f));

	        startAnimation(asSlideFade 	);
        }
	}
	
	/// Animation listener for when sliding down is complete so the view can be
	/// hidden.
	Animation.AnimationListener hideListener = new Animation.AnimationListener()
	{
	    public void onAnimationStart(Animation animation) 
	    {
	    }

	    public void onAnimationRepeat(Animation animation) 
	    {
	    }

	    public void onAnimationEnd(Animation animation) 
	    {
	    	setVisibility(GONE);
	    }
	};

	private int animDuration = 300;
	private boolean panelShown = false;
	private Animation fadeAnimation = null;
	
	// Saved state of the panel.
	static class SavedState extends View.BaseSavedState 
	{
		/**
		 * The base state is written before this int. The read order in the constructor must match
		 * the write order in writeToParcel.
		 */
		int savedVisibility;
		
		private SavedState(Parcel in) 
		{
			super(in);
			savedVisibility = in.readInt();
		}

		public void writeToParcel(Parcel out, int flags) 
		{
			super.writeToParcel(out, flags);
			out.writeInt(savedVisibility);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() 
		{
			public SavedState createFromParcel(Parcel in) 
			{
				return new SavedState(in);
			}
    		
			public SavedState[] newArray(int size) 
			{
				return new SavedState[size];
			}
		};
	}
}
