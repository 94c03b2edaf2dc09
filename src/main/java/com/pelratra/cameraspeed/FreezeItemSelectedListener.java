/*
 * Records the chosen effect position in CameraCommon.imageEffect; the delay thread renders it once
 * the choice stays put. Clearing the selection leaves the last value in place.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.AdapterView;

//-----------------------------------------------------------------------------------------
//Effect selection listener
//-----------------------------------------------------------------------------------------
class FreezeItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final FreezeViewer viewer;
	
	FreezeItemSelectedListener(FreezeViewer target){
		this.viewer = target;
	}
	
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
    	CameraCommon.imageEffect = pos;
    }

    public void onNothingSelected(AdapterView parent) {
      // Do nothing.
    }
}
