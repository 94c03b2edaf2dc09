/*
 * Keeps the activity's selection in step with the gallery: each selected position updates the
 * chosen file name, the full path later shared, the position label and the index used by the
 * step-back and step-forward messages.
 */
package com.pelratra.cameraspeed;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    final CozyImgShare activity;
            
    GalleryItemSelectedListener(CozyImgShare owner)
    {
        activity = owner;
    }
    
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long rowid)
    {
        try
        {
            activity.appState.selectedFileName = activity.photoList.get(position);
            activity.pendingPath = CameraCommon.baseDir + "/" + activity.photoList.get(position);
            // Positions are zero-based but the label is one-based, so position 2 in a five-item
            // gallery shows 3/5.
            activity.setPositionText(String.valueOf(position + 1) + "/" + parent.getCount());
            activity.selectedIndex = position;
        }
        catch (final NullPointerException e)
        {
            // A null photo list or app state lands here; the selection is blanked only when the
            // app state exists to hold it.
            if (activity.appState != null)
            {
                activity.appState.selectedFileName = "";
                activity.pendingPath = "";
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
}
