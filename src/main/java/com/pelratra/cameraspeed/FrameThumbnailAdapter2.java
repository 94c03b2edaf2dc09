/*
 * Supplies the gallery strip with thumbnails of the cached frames, one per burst file, marking the
 * long-pressed frame with an outline and the start and end frames with corner icons. It reads
 * frame bitmaps from CameraCommon.thumbCache and the marks from the creator's longPressPosition,
 * startIndex and endIndex. Callers must call notifyDataSetChanged after changing any of those for
 * the marks to update.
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

import com.selsara.Common.ThumbnailView;

public class FrameThumbnailAdapter2 extends BaseAdapter {
	final GIFCreatorFromFiles creator;
	private Context context;

	public FrameThumbnailAdapter2(GIFCreatorFromFiles instance, Context context) {
		super();
		creator = instance;
		this.context = context;
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			// Any runtime failure here, such as appState being null, counts as an empty gallery.
			count = GIFCreatorFromFiles.appState.burstFiles.size();
		} catch (RuntimeException e) {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Items are known by position alone; the frame data lives in thumbCache.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbnailView img = null;
		if (convertView == null) {
			img = new ThumbnailView(context);
		} else {
			img = (ThumbnailView) convertView;
		}
		try {
			// Height is 60 dp capped at 150 px, and width keeps the frame's aspect ratio, e.g. a
			// 400x300 frame at 150 px high comes out 200 px wide.
			int height = CameraCommon.dpToPx(context, 60f);
			if (height > 150) {
				height = 150;
			}
			int width = (int) (height * ((float) CameraCommon.thumbCache[position]
					.getWidth() / CameraCommon.thumbCache[position].getHeight()));
			Bitmap imgThumb = ThumbnailUtils.extractThumbnail(
					CameraCommon.thumbCache[position], width, height);
			img.setImageBitmap(imgThumb);
			Canvas c = new Canvas(imgThumb);
			if (position == creator.longPressPosition) {
				Paint p = new Paint();
				p.setColor(0xFF50A000);
				p.setStrokeWidth(2f);
				p.setStyle(Paint.Style.STROKE);
				c.drawRect(0, 0, imgThumb.getWidth() - 1,
						imgThumb.getHeight() - 1, p);
			}
			// Corner icons are squares as large as the thumbnail's shorter side, start at top-left
			// and end at bottom-right; a single frame can carry both.
			int zoneSize = 0;
			if (imgThumb.getWidth() < imgThumb.getHeight())
				zoneSize = imgThumb.getWidth();
			else
				zoneSize = imgThumb.getHeight();
			if (position == creator.startIndex) {
				Drawable d = creator.getResources().getDrawable(
						R.drawable.img_start);
				d.setBounds(0, 0, zoneSize, zoneSize);
				d.draw(c);
			}
			if (position == creator.endIndex) {
				Drawable d = creator.getResources().getDrawable(
						R.drawable.img_end);
				d.setBounds(imgThumb.getWidth() - zoneSize, imgThumb.getHeight()
						- zoneSize, imgThumb.getWidth(), imgThumb.getHeight());
				d.draw(c);
			}
			img.setImageBitmap(imgThumb);
		} catch (Throwable th) {
			// Any failure, including a frame not yet in the cache or running out of memory, leaves
			// the cell blank instead of crashing.
			img.setImageDrawable(null);
		}
		return img;
	}
}
