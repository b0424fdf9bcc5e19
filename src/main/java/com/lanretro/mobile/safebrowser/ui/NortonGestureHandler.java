/*
 * Classifies where a touch lands horizontally, so callers can tell whether a gesture began within
 * 50 pixels of the screen's left or right edge. onDown and onShowPress each recompute two flags
 * from the event's x position and the current display width, and the two getters report whichever
 * of those methods ran last.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class NortonGestureHandler extends GestureDetector.SimpleOnGestureListener {
	private Context context;
	
	private boolean bezelLeft;
	private boolean bezelRight;
	
	public NortonGestureHandler(Context context) { 
		this.context = context;
    }
	
	public boolean isBezelLeft() 
	{
		return bezelLeft;
	}

	public boolean isBezelRight() 
	{
		return bezelRight;
	}
	
	@Override
	public boolean onDown (MotionEvent e) 
	{
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The left band is x below 50, and the right band starts at width minus 50. With a width
		// of 1080, a touch at 1030 sets the right flag, and a touch at 600 clears both flags.
		if(e.getX() < 50) 
		{
			Log.v("NortonGestureHandler", "onDown we are flinging from left side less than 50");
			bezelRight = false;
			bezelLeft = true;
		}
		else if((width - 50) <= e.getX()) 
		{
			Log.d("NortonGestureHandler", "onDown we are flinging from right side less than 50");
			bezelRight = true;
			bezelLeft = false;
		}
		else 
		{
			bezelRight = false;
			bezelLeft = false;
		}
		
		return super.onDown(e);
    }
	
	@Override
	public void onShowPress (MotionEvent e) 
	{
		int width = context.getResources().getDisplayMetrics().widthPixels;
		if(e.getX() < 50) 
		{
			Log.d("NortonGestureHandler", "onshowpress we are flinging from left side less than 50");
			bezelRight = false;
			bezelLeft = true;
		}
		else if((width - 50) <= e.getX()) 
		{
			Log.d("NortonGestureHandler", "onshowpress we are flinging from right side less than 50");
			bezelRight = true;
			bezelLeft = false;
		}
		else 
		{
			bezelRight = false;
			bezelLeft = false;
		}
	}
}
