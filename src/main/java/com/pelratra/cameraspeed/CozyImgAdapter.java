/*
 * Supplies gallery thumbnails for the viewer's file list, one view per file name. For each
 * position it creates the thumbnail file if it is absent, decodes it subsampled, crops it to the
 * viewer's thumbnail size and turns it 90 degrees. It then draws a badge: a GIF icon for GIF files
 * outside the selected sequence, or a sequence number plus start and end marks inside it. The
 * count is read from viewer.fileNames on every call, so the adapter follows whatever that list
 * holds.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsara.Common.ImageFileUtil;

import java.io.File;

//-----------------------------------------------------------------------------------------
//Image Gallery adapter
//-----------------------------------------------------------------------------------------
public class CozyImgAdapter extends BaseAdapter {
    /**
     * Context used to build new thumbnail views and to convert dp text sizes.
     */
    private Context context;
	final CozyImgViewer viewer;

	public CozyImgAdapter(CozyImgViewer target, Context c) {
		super();
		this.viewer = target;
		context = c;
	}

	public int getCount() {
		return viewer.fileNames.size();
	}

	public Object getItem(int position) {
		// Items and ids are just the position; the data itself lives in viewer.fileNames.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		com.selsara.Common.ThumbnailView imageView;
		// A recycled view is reused and its image is replaced below.
		if (convertView == null) {
			imageView = new com.selsara.Common.ThumbnailView(context);

		} else {
			imageView = (com.selsara.Common.ThumbnailView) convertView;
		}

		try {
			String fileName = (String) viewer.fileNames.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap;
			try {
				// Thumbnails are cached in thumbDir under the same file name and are created from
				// the image in baseDir the first time they are needed.
				File thumbFile = new File(CameraCommon.thumbDir + "/" + fileName);
				if (!thumbFile.exists()) {
					ImageFileUtil.createThumbnail(fileName, CameraCommon.baseDir, CameraCommon.thumbDir);
				}
				imageView.setContentDescription(fileName + " file");
				// The first decode reads only the size so the second decode can subsample. A width
				// of 480 with thumbWidth 120 gives a sample size of 4.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(CameraCommon.thumbDir + "/" + fileName, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = Math.round(options.outWidth / viewer.thumbWidth);	
				bitmap = BitmapFactory.decodeFile(CameraCommon.thumbDir + "/" + fileName, options);
			} catch (Exception ex) {
				// A decode failure returns the view cleared.
				imageView.setImageDrawable(null);
				return imageView;
			}
			
			// The thumbnail is cropped to thumbWidth by thumbHeight and then turned 90 degrees.
			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, viewer.thumbWidth, viewer.thumbHeight);
			// If extraction gives null the view is cleared; if rotation gives null the unrotated
			// crop is shown.
			if (thumbnail != null) {
				bitmap = CameraCommon.rotateBitmap(thumbnail, 90);
				if (bitmap != null) {
					Paint tPaint = new Paint();
					Canvas tCanvas = new Canvas(bitmap);
					// The width serves as both dimensions for icon bounds and text placement.
					int iconSize = bitmap.getWidth();
					tPaint.setAntiAlias(true);
					// A sequence counts only when sequenceStart and sequenceEnd span at least two
					// positions. Positions below sequenceEnd or above sequenceStart take this
					// plain branch, so the code treats sequenceStart as the higher index.
					if (Math.abs(viewer.sequenceStart - viewer.sequenceEnd) + 1 < 2 || position < viewer.sequenceEnd || position > viewer.sequenceStart) {
						// Takes the extension after the last dot, so "a.b.gif" gives "gif".
						String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
						if (fileExt.compareToIgnoreCase("GIF") == 0) {
							// In rotation mode 0 the canvas is turned 90 degrees about its centre
							// before drawing. The icon fills the middle half, for example 30 to 90
							// on a 120-pixel square.
							if (CameraCommon.rotationMode == 0) {
								tCanvas.save();
								tCanvas.rotate(90, iconSize / 2, iconSize / 2);
								Drawable gifIcon = viewer.getResources().getDrawable(R.drawable.img_btn_gif);
								gifIcon.setBounds(iconSize / 4, iconSize / 4, iconSize - iconSize / 4, iconSize - iconSize / 4);
								gifIcon.draw(tCanvas);
								tCanvas.restore();
							} else {
								Drawable gifIcon = viewer.getResources().getDrawable(R.drawable.img_btn_gif);
								gifIcon.setBounds(iconSize / 4, iconSize / 4, iconSize - iconSize / 4, iconSize - iconSize / 4);
								gifIcon.draw(tCanvas);
							}
						}
					} else {
						tPaint.setStrokeWidth(2.0f);
						tPaint.setStyle(Paint.Style.FILL);
						tPaint.setTextSize(CameraCommon.dpToPx(context, 20.0f));
						tPaint.setColor(Color.BLACK);

						if (CameraCommon.rotationMode == 0) {
							tCanvas.save();
							tCanvas.rotate(90, iconSize / 2, iconSize / 2);
							// Numbers count from sequenceStart, so with sequenceStart 10 position
							// 8 is labelled 3. Black is drawn one pixel down and right first, then
							// light grey on top, giving a shadow.
							tCanvas.drawText(String.valueOf(viewer.sequenceStart - position + 1), 11, iconSize - 7, tPaint);
							tPaint.setColor(0xFFD0D0D0);
							tCanvas.drawText(String.valueOf(viewer.sequenceStart - position + 1), 10, iconSize - 8, tPaint);
							tCanvas.restore();
						} else {
							// Without the canvas rotation the text sits two pixels lower than in
							// mode 0.
							tCanvas.drawText(String.valueOf(viewer.sequenceStart - position +1), 11, iconSize - 5, tPaint);
							tPaint.setColor(0xFFD0D0D0);
							tCanvas.drawText(String.valueOf( viewer.sequenceStart - position + 1), 10, iconSize - 6, tPaint);
						}
						if (Math.abs(viewer.sequenceStart - viewer.sequenceEnd) + 1 >= 2)
                        {
                            tPaint.setColor(0xFFFFA000);
                            tPaint.setStrokeWidth(10.0f);
                            tPaint.setStyle(Paint.Style.FILL);
                            // The lowest index, sequenceEnd, gets the start mark and the highest,
                            // sequenceStart, gets the end mark; each mark covers the whole
                            // thumbnail.
                            if (position == viewer.sequenceEnd) {
                                Drawable markIcon = viewer.getResources().getDrawable(R.drawable.img_start);
                                markIcon.setBounds(0, 0, iconSize, iconSize);
                                markIcon.draw(tCanvas);
                            } else if (position == viewer.sequenceStart) {
                                Drawable markIcon = viewer.getResources().getDrawable(R.drawable.img_end);
                                markIcon.setBounds(0, 0, iconSize, iconSize);
                                markIcon.draw(tCanvas);
                            }
                        }
					}

					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageBitmap(thumbnail);
				}
			} else {
				imageView.setImageBitmap(null);
			}
		} catch (Throwable ex) {
			// A failure leaves the view cleared, not showing the item it last held.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
