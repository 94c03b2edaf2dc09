/*
 * Supplies the gallery with thumbnail views for the names in the activity's photo list. Each view
 * comes from a cached thumbnail file, built from the full image when absent. The file is decoded
 * at reduced size, cropped to the activity's thumbnail size, and turned to suit both the EXIF
 * orientation of the full image and the current screen orientation. GIF files also get an icon
 * drawn on top. The photo list, folders, thumbnail size and orientation are read from the owning
 * activity and CameraCommon on every call.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsara.Common.ImageFileUtil;
import com.selsara.Common.ThumbnailView;

import java.io.File;

public class ImageGridAdapter extends BaseAdapter
{
    final CozyImgShare activity;
    
    public ImageGridAdapter(CozyImgShare owner, Context context)
    {
        activity = owner;
        // The adapter writes the context into the activity, and the ad and rating listeners read
        // it from there.
        activity.context = context;
    }

    @Override
    public int getCount()
    {
        // Throws if the photo list is null, so the list must be set before the gallery asks for a
        // count.
        return activity.photoList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The position itself serves as both item and id; views look up names by position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ThumbnailView imageView = null;

        // Recycled views are reused; only a missing one gets a new ThumbnailView.
        if (view == null)
        {
            imageView = new ThumbnailView(activity.context);
        }
        else
        {
            imageView = (ThumbnailView) view;
        }
        try
        {
            String fileName = activity.photoList.get(position);
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            try
            {
            	File thumbFile = new File(CameraCommon.thumbDir + "/" + fileName);
                if (!thumbFile.exists())
                {
                    // The thumbnail is built on first display and kept in thumbDir for later
                    // calls.
                    ImageFileUtil.createThumbnail(fileName, CameraCommon.baseDir, CameraCommon.thumbDir);
                }                       
            	
                imageView.setContentDescription(fileName + " file");
                // Resize Bitmap to the size of thumbnail image view
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(CameraCommon.thumbDir + "/" + fileName, options);
                options.inJustDecodeBounds = false;
                // The first decode only read the size; the sample size scales the file toward the
                // view width, e.g. a 400 pixel wide thumbnail and a thumbWidth of 100 give 4,
                // decoding a quarter-width bitmap.
                options.inSampleSize = Math.round(options.outWidth / activity.thumbWidth);
                bitmap = BitmapFactory.decodeFile(CameraCommon.thumbDir + "/" + fileName, options);
            }
            catch (Exception e)
            {
                // A failure while preparing or decoding returns the view cleared.
                imageView.setImageDrawable(null);
                return imageView;
            }

            int rotation;
            Bitmap thumbnail;
            // Center-crops and scales the decoded bitmap to exactly thumbWidth by thumbHeight.
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, activity.thumbWidth, activity.thumbHeight);

            ExifInterface exif = new ExifInterface(CameraCommon.baseDir + "/" + fileName);
            // Orientation is read from the full image in baseDir, not from the thumbnail; a
            // missing tag gives ORIENTATION_UNDEFINED and takes the else branch.
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            // Orientation 0 is landscape
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                // A 90-degree photo is turned 180 degrees in landscape and 90 in portrait; any
                // other tag is turned 90 in landscape and left as is in portrait.
                if (activity.orientation == 0)
                {
                    thumbnail = CameraCommon.rotateBitmap(thumbnail, 180);
                }
                else
                {
                    thumbnail = CameraCommon.rotateBitmap(thumbnail, 90);
                }
            }
            else
            {
                if (activity.orientation == 0)
                {
                    thumbnail = CameraCommon.rotateBitmap(thumbnail, 90);
                }
            }
            if (thumbnail != null)
            {
                Paint paint = new Paint();
                Canvas canvas = new Canvas(thumbnail);
                int size = thumbnail.getWidth();

                paint.setAntiAlias(true);
                // The extension is the text after the last dot, so "a.b.gif" gives "gif" and
                // gets the mark.
                if (fileName.substring(fileName.lastIndexOf(".") + 1).compareToIgnoreCase("GIF") == 0)
                {
            		Drawable markIcon;
                    markIcon = activity.getResources().getDrawable(R.drawable.img_btn_gif);
                	// The mark covers the middle half, measured by width on both axes, e.g. a
                	// width of 200 gives bounds 50 to 150.
                	markIcon.setBounds(size / 4, size / 4, size - size / 4, size - size / 4);
                	markIcon.draw(canvas);
                }
                imageView.setImageBitmap(thumbnail);
            }
            else
            {
                imageView.setImageBitmap(null);
            }
        }
        catch (final Throwable th)
        {
            // Any later failure, such as an unreadable EXIF file or a bitmap error, returns the
            // view with no image.
            imageView.setImageDrawable(null);
            return imageView;
        }

        return imageView;
    }
}
