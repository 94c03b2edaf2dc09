/*
 * Supplies the gallery of frame thumbnails from CameraCommon.thumbCache, with one item per
 * converted frame. getView scales each cached frame to a height of 60 dp, capped at 150 px. It
 * then draws onto the scaled copy a green outline for the long-pressed frame and flag images for
 * the startIndex and endIndex frames. The start/end listeners call notifyDataSetChanged after
 * changing those indices, so the marks are redrawn.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class FrameThumbnailAdapter extends BaseAdapter {
	final GIFCreatorFromBuffer owner;
	private Context context;
    
	public FrameThumbnailAdapter(final GIFCreatorFromBuffer owner, Context context){
		this.owner = owner;
		this.context = context;
    }
	
	@Override
	public int getCount() {
		return CameraCommon.convertedFrameCount;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by their position; the adapter keeps no separate item objects.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		com.selsara.Common.ThumbnailView thumbnailView;
		// Recycled views are cast to ThumbnailView, which assumes they came from this adapter.
		if(convertView == null) {
			thumbnailView = new com.selsara.Common.ThumbnailView(context);
		} else {
			thumbnailView = (com.selsara.Common.ThumbnailView) convertView;
		}
		try {
			int destHeight = CameraCommon.dpToPx(context, 60.0f);
			// Width keeps the frame's aspect ratio: a 640x480 frame at height 150 gives 150 *
			// 1.333 = 200.
			if (destHeight > 150) destHeight = 150;
			int destWidth = (int)(destHeight * ((float)CameraCommon.thumbCache[position].getWidth()/CameraCommon.thumbCache[position].getHeight()));
			Bitmap dispBitmap = ThumbnailUtils.extractThumbnail(CameraCommon.thumbCache[position], destWidth, destHeight);
		
			thumbnailView.setImageBitmap(dispBitmap);
			
			Canvas canvas = new Canvas(dispBitmap);
			if (position == owner.longPressIndex) {
				Paint boxPainter = new Paint();

				boxPainter.setColor(0xFF50A000);
				boxPainter.setStrokeWidth(2.0f);
				boxPainter.setStyle(Paint.Style.STROKE);
				// The right and bottom edges are inset by one pixel so the stroke stays inside the
				// bitmap.
				canvas.drawRect(0f, 0f, dispBitmap.getWidth()-1, dispBitmap.getHeight()-1, boxPainter);
			}
			
			int boxSize;

			// Flags are square and sized to the shorter side: a 200x150 thumbnail gives 150.
			if (dispBitmap.getWidth() < dispBitmap.getHeight()) {
				boxSize = dispBitmap.getWidth();
			} else {
				boxSize = dispBitmap.getHeight();
			}
			
			if (position == owner.startIndex) {
				Drawable flagDrawable = owner.getResources().getDrawable(R.drawable.img_start);
				flagDrawable.setBounds(0, 0, boxSize, boxSize);
				flagDrawable.draw(canvas);
			}
			if (position == owner.endIndex) {
				Drawable flagDrawable2 = owner.getResources().getDrawable(R.drawable.img_end);
				// The end flag sits in the bottom-right corner and the start flag in the top-left,
				// so one frame can show both.
				flagDrawable2.setBounds(dispBitmap.getWidth()-boxSize, dispBitmap.getHeight()-boxSize, dispBitmap.getWidth(), dispBitmap.getHeight());
				flagDrawable2.draw(canvas);
			}
			// Set again after drawing so the view shows the marked bitmap.
			thumbnailView.setImageBitmap(dispBitmap);
		} catch (Throwable e) {
			// A failure, such as a frame that did not convert, leaves the view cleared.
			thumbnailView.setImageDrawable(null);
		}
		
		return thumbnailView;
	}
}
