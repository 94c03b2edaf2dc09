/*
 * Long-pressing the GIF button collects a run of JPEG files starting at the selected index and
 * hands them to the GIF creator screen through appConfig.burstFiles. Any other view is left
 * unhandled and the method returns false.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ViewerLongClickListener implements View.OnLongClickListener
{
	final CozyImgViewer viewer;
	
	ViewerLongClickListener(CozyImgViewer owner)
	{
		viewer = owner;
	}
	
    @Override
    public boolean onLongClick(View v)
    {
        boolean ret = false;
        switch (v.getId())
        {
            case R.id.BtnGIF:
            {
                // Prepare file list
                viewer.appConfig.burstFiles = new ArrayList<String>();
                int last = viewer.fileNames.size() - 1;
                int first = 0;
                int count = 0;
                // Scans upward from selectedIndex counting JPEGs and remembers the last one still
                // within the limit; e.g. with ten JPEGs, selectedIndex 2 and defaultCacheSize 5,
                // the fifth JPEG at index 6 stops the scan with first at 5. Running off the end
                // sets first to the final index.
                for (int i = viewer.selectedIndex; ; i++)
                {
                    if (i >= viewer.fileNames.size())
                    {
                        first = last;
                        break;
                    }
                    if (viewer.isJpegFile((String) viewer.fileNames.get(i)))
                    {
                        count++;
                        if (count > CameraCommon.defaultCacheSize-1 || count >= 50)
                        {
                            break;
                        }
                        first = i;
                    }
                }

                // Adds JPEGs from first down to selectedIndex, so the example above yields indexes
                // 5, 4, 3 and 2 in that order.
                for (int i = first; i >= viewer.selectedIndex; i--)
                {
                    if (viewer.isJpegFile((String) viewer.fileNames.get(i)))
                    {
                        viewer.appConfig.burstFiles.add(viewer.fileNames.get(i));
                    }
                }

            	Intent intent = new Intent(viewer.context, GIFCreatorFromFiles.class);
                if (intent != null)
                {
                    viewer.startActivity(intent);
                    viewer.overridePendingTransition(0, 0);               
                }
                // Returning true consumes the long press, so no click follows it.
                ret = true;
            }
            	break;

            default:
                break;
        }

        return ret;
    }
}
