/*
 * Animates views open and closed. collapse and expand change a view's layout height over 300 ms,
 * and they request layout each frame so the parent re-measures the view. slideToBottom slides a
 * hidden view down into place over 500 ms, then schedules slideToTop, which slides it back up and
 * hides it 1500 ms later.
 */
package com.lanretro.mobile.safebrowser.util;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class DropDownAnimation
{
	public final static long HIDE_NOTIFICATIONS_BAR_AFTER_MILLISECONDS = 1500;
	public final static long HIDE_NOTIFICATIONS_BAR_AFTER_MILLISECONDS_LONG = 3000;
	public final static long HIDE_NOTIFICATIONS_BAR_AFTER_MILLISECONDS_X_LONG = 6000;
	
	public static void collapse(final View v, View anchor, Animation.AnimationListener listener) 
	{
		   // Height captured before the animation starts; each frame shrinks the view from this
		   // value.
		   final int initialHeight = v.getMeasuredHeight();
		  
		   
		   Animation anim = new Animation() 
		   {
			   @Override
				protected void applyTransformation(float interpolatedTime, Transformation t) 
			   {
			       if(interpolatedTime == 1)
			       {
			            // At the end the view is hidden rather than given zero height, so its
			            // layout height keeps the last value written.
			            v.setVisibility(View.GONE);
			       }
			       else
			       {
			           // Example: with initialHeight 200 and interpolatedTime 0.25, the height is
			           // 200 - 50 = 150 pixels.
			           v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
			           v.requestLayout();
			       }
			   }

			   @Override
			   public boolean willChangeBounds() 
			   {
			           return true;
			   }
			};
		
		if(listener != null)
			anim.setAnimationListener(listener);
		
		anim.setDuration(300);
		v.startAnimation(anim);
	}

	
	public static void expand(final View v, View anchor, boolean fillParent, Animation.AnimationListener listener) 
	{
		
		if(fillParent)
			v.measure(ViewGroup.LayoutParams.FILL_PARENT, 
		                ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			v.measure(ViewGroup.LayoutParams.FILL_PARENT, 
		                ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		// Natural height from the measure call above; the animation grows toward it.
		final int targtetHeight = v.getMeasuredHeight();
		

		
		// The height is set to 0 and the view made visible before the animation starts, so the
		// view grows from nothing.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation anim = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) 
			{
			   // Example: with target 120 and interpolatedTime 0.5, the height is 60. At the end
			   // it becomes WRAP_CONTENT, so the view can still resize to later content.
			   v.getLayoutParams().height = interpolatedTime == 1
			           ? ViewGroup.LayoutParams.WRAP_CONTENT
			           : (int)(targtetHeight * interpolatedTime);
			   v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() 
			{
	            return true;
	        }
		};
		
		
	
		
		if(listener != null)
			anim.setAnimationListener(listener);
		
		anim.setDuration(300);
		if(anchor != null)
		    anchor.invalidate();
		v.startAnimation(anim);
	}
	
	public static void slideToBottom(final View v)
    {
        // Already-visible views are left alone, so repeated calls while shown neither restart the
        // slide nor schedule a second hide.
        if(v.getVisibility() != View.VISIBLE)
        {
            v.setVisibility(View.VISIBLE);
            // Starts one full view height above its place and moves down to its laid-out position.
            Animation anim = new TranslateAnimation(0, 0, -v.getHeight(), 0);
            anim.setDuration(500);
            // After the slide starts, a Handler on the calling thread's Looper schedules
            // slideToTop 1500 ms later. The calling thread therefore needs a Looper, normally the
            // UI thread.
            v.startAnimation(anim);
            
            (new Handler()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					slideToTop(v);
				}
			}, DropDownAnimation.HIDE_NOTIFICATIONS_BAR_AFTER_MILLISECONDS);
                    
        }
    }
 
    public static void slideToTop(final View v)
    {
        Animation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // GONE is set only when the slide finishes, so the view stays visible while it
                // moves out.
                v.setVisibility(View.GONE);
            }
        });
        v.startAnimation(anim);
    }
}
