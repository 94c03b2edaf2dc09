/*
 * Closes the burst-shot viewer activity when its dialog is cancelled, for example with the back
 * key.
 */
package com.pelratra.cameraspeed;

import android.content.DialogInterface;

class ViewerCancelListener implements DialogInterface.OnCancelListener
{
  final BurstShotViewer viewer;

  ViewerCancelListener(BurstShotViewer viewer)
  {
    this.viewer = viewer;
  }

  public void onCancel(DialogInterface dialog)
  {
    viewer.finish();
  }
}
