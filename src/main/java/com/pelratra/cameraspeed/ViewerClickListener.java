/*
 * Dispatches clicks on the image viewer's buttons: share or return the edited image, save, open
 * the effect screen, crop, build a GIF from a marked range, delete, and hide the controls for full
 * screen. Any click first checks that the gallery adapter has items and shows a warning popup
 * instead when it does not. The cases read and write the viewer's paths, file list and sequence
 * bounds. They pass data to the screens they start through static CameraCommon fields and
 * appConfig.
 */
package com.pelratra.cameraspeed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;

import java.util.ArrayList;

class ViewerClickListener implements View.OnClickListener
{
	final CozyImgViewer viewer;
	
	ViewerClickListener(CozyImgViewer owner)
	{
		viewer = owner;
	}
	
    @Override
    public void onClick(View v)
    {
        // A null or empty adapter shows the empty-gallery popup and stops, so no case below runs
        // without items.
        if (viewer.adapter == null || viewer.adapter != null && viewer.adapter.getCount() <= 0)
        {
            Resources resources = viewer.getResources();
            Bitmap bitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.img_warning)).getBitmap();
            CameraCommon.showPopup(
                viewer.viewerLayout,
                bitmap,
                viewer.getResources().getString(R.string.strEmptyGallery),
                viewer.handler, 9, 10, 10, true);
            return;
        }

        switch (v.getId())
        {
            case R.id.BtnShare:
                // When an output URI was supplied, the image is returned rather than shared: an
                // immutable ARGB_8888 copy, turned counterclockwise, is saved and the whole app is
                // asked to exit. With no bitmap, nothing happens.
                if (viewer.appConfig.outputUri != null)
                {
                    Bitmap bitmap = viewer.imageController.getBitmap();
                    if (bitmap != null)
                    {
                        viewer.appConfig.saveResult(viewer.appConfig.activity, CameraCommon.rotateCounterClockwise(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
                        CameraCommon.exitRequested = true;
                        viewer.finish();
                    }
                }
                else
                {
                	Intent intent = new Intent(Intent.ACTION_SEND);
                    // A path containing .gif anywhere is sent as image/gif; everything else is
                    // sent as image/jpeg.
                    if (viewer.lastPath.contains(".gif"))
                    {
                    	intent.setType("image/gif");
                    }
                    else
                    {
                    	intent.setType("image/jpeg");
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + viewer.currentPath));
                    viewer.startActivity(Intent.createChooser(intent, "Share Image"));
                }
                break;

            case R.id.BtnSave:
                viewer.saveEditedImage();
                break;

            case R.id.BtnEffect:
            	// GIF files skip the effect screen; other images are handed over through
            	// CameraCommon.scratchBitmap, made from the viewer's current bitmap, and
            	// FreezeViewer starts with CALLED set and no transition animation.
            	if (viewer.lastPath.contains(".gif"))
            	{
            		break;
            	}
            	
            	CameraCommon.scratchBitmap = Bitmap.createBitmap(CozyImgViewer.currentBitmap);
            	Intent intent = new Intent(viewer.context, FreezeViewer.class);
                if (intent != null)
                {
                	intent.putExtra("CALLED", true);
                    viewer.startActivity(intent);
                    viewer.overridePendingTransition(0, 0);
                }
            	break;

            case R.id.BtnCrop:
                // The crop result goes to a fresh JPEG name in baseDir, remembered in
                // cropFileName; request code 2 marks the result when the crop activity returns.
                viewer.cropFileName = CameraCommon.newJpegFileName();
                Uri uri = Uri.parse("file://" + CameraCommon.baseDir + "/" + viewer.cropFileName);
                CropImageIntentBuilder builder = new CropImageIntentBuilder(0, 0, 0, 0, uri);
                builder.setSourceImage(Uri.parse("file://" + viewer.currentPath));
                builder.setScale(true);
                builder.setDoFaceDetection(false);
                builder.setOutlineColor(100);
                Intent cropIntent = builder.getIntent(viewer.context);
                viewer.startActivityForResult(cropIntent, 2);
                break;

            case R.id.BtnGIF:
                // Prepare file list
                viewer.appConfig.burstFiles = new ArrayList<String>();
                // Both sequence bounds must be non-negative, and the walk runs from sequenceStart
                // down to sequenceEnd; e.g. start 7, end 3, all JPEGs and defaultCacheSize 4
                // collect 7, 6 and 5, then stop at three files.
                if (viewer.sequenceStart >= 0 && viewer.sequenceEnd >= 0)
                {
                    int selected = 0;
                    try
                    {
                        // Start from the last
                        for (int i = viewer.sequenceStart; i >= viewer.sequenceEnd; i--)
                        {
                            if (viewer.isJpegFile((String) viewer.fileNames.get(i)))
                            {
                                viewer.appConfig.burstFiles.add((String) viewer.fileNames.get(i));
                                selected++;
                                if (selected >= CameraCommon.defaultCacheSize-1)
                                {
                                    break;
                                }
                            }
                        }
                    }
                    catch (final Exception e)
                    {
                        // An index outside fileNames ends the case here without starting the GIF
                        // screen, leaving any names already added in burstFiles.
                        break;
                    }

                    // At least two frames are needed before the GIF creator opens.
                    if (selected >= 2)
                    {
                    	intent = new Intent(viewer.context, GIFCreatorFromFiles.class);
                        if (intent != null)
                        {
                            viewer.startActivity(intent);
                            viewer.overridePendingTransition(0, 0);               
                        }
                    }
                }
                break;

            case R.id.BtnDelete:
            	// The last path is moved to snapshotPath and cleared before the checks, so it is
            	// cleared even when deletion is refused.
            	viewer.snapshotPath = viewer.lastPath;
            	viewer.lastPath = "";
                if (viewer.fileNames != null)
                {
                    // The delete hint appears only when the gallery has items and a current path
                    // exists; otherwise a toast reports there is no gallery.
                    if (viewer.gallery.getCount() < 1 || viewer.currentPath.length() == 0)
                    {
                        Toast.makeText(viewer.context, viewer.getString(R.string.strNoGallery), Toast.LENGTH_LONG).show();
                        break;
                    }
                    viewer.showDeleteHint();
                }
                else
                {
                    Toast.makeText(viewer.context, viewer.getString(R.string.strNoGallery), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.BtnFullscreen:
                // Turn off buttons
            	viewer.bottomLayout.setVisibility(View.GONE);
            	// Animations are cleared before hiding, since a filled-after press animation can
            	// keep a view drawn after it is set to GONE.
            	viewer.buttonLayout.clearAnimation();
            	viewer.buttonLayout.setVisibility(View.GONE);
            	viewer.fullscreenButton.clearAnimation();
            	viewer.fullscreenButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
