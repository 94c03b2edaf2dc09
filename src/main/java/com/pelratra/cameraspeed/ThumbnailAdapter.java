/*
 * Supplies the thumbnail strip with one item per converted frame. Each item is a square bitmap
 * made from CameraCommon.thumbCache, turned by the frame's metaCache orientation and scaled to 45
 * dp, capped at 200 pixels.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsara.Common.ThumbnailView;

public class ThumbnailAdapter extends BaseAdapter
{
    final BurstShotViewer viewer;

    private Context context;

    public ThumbnailAdapter(BurstShotViewer v, Context context)
    {
        viewer = v;

        this.context = context;
    }

    @Override
    public int getCount()
    {
        // The item count comes from CameraCommon.convertedFrameCount, so thumbCache and metaCache must hold
        // at least that many entries.
        return CameraCommon.convertedFrameCount;
    }

    @Override
    public Object getItem(int position)
    {
        // Items are just their positions; getView reads the caches directly by position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ThumbnailView thumbView;

        // A recycled view is reused when the list supplies one.
        if (convertView == null)
        {
            thumbView = new ThumbnailView(context);
        }
        else
        {
            thumbView = (ThumbnailView) convertView;
        }

        try
        {
            int maxSize = CameraCommon.dpToPx(context, 45.0f);

            if (maxSize > 200)
            {
                maxSize = 200;
            }

            // The scale maps the thumbnail's unturned height to maxSize: with maxSize 135 and a
            // 480-pixel-high thumbnail, scaleV is 0.28125.
            float scaleV = (float) maxSize / CameraCommon.thumbCache[position].getHeight();

            Matrix matrix = new Matrix();
            switch (CameraCommon.metaCache[position].getOrientation())
            {
                case 1:
                    matrix.postRotate(90);
                    break;
                case 3:
                    matrix.postRotate(270);
                    break;
                case 8:
                    matrix.postRotate(180);
                    break;
            }
            matrix.postScale(scaleV, scaleV);
            Bitmap bmp = Bitmap.createBitmap(CameraCommon.thumbCache[position], 0, 0, CameraCommon.thumbCache[position].getWidth(), CameraCommon.thumbCache[position]
                    .getHeight(), matrix, true);

            // extractThumbnail centre-crops the scaled bitmap to maxSize by maxSize.
            bmp = ThumbnailUtils.extractThumbnail(bmp, maxSize, maxSize);

            // Any failure, such as a null cache entry, leaves the view cleared rather than
            // showing another slot's image.
            thumbView.setImageBitmap(bmp);
        }
        catch (Throwable th)
        {
            thumbView.setImageDrawable(null);
        }

        return thumbView;
    }
}
