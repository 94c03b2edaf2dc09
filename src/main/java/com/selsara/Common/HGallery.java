/*
 * A Gallery whose horizontal fling speed is capped at 6000 in either direction before the normal
 * fling handling runs, so a hard swipe scrolls no faster than that cap.
 */
package com.selsara.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class HGallery extends Gallery {

	public HGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		final float MAX_VELOCITY = 6000f;
		if (velocityX > MAX_VELOCITY) velocityX = MAX_VELOCITY;
		else if (velocityX < -MAX_VELOCITY) velocityX = -MAX_VELOCITY;
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
