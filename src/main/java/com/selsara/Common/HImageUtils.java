/*
 * Static helpers around bitmaps and image files: they decode, flip, scale and free bitmaps, write
 * them to storage with a thumbnail and a media-scan broadcast, and pick image files out of a
 * directory. Flips run through the RenderScript flip wrappers with one temporary context per call,
 * and the native methods come from the yuv2rgb library loaded once in the static block. Failures
 * are swallowed and surface only as null, false or an unchanged bitmap.
 */
package com.selsara.Common;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import com.pelratra.cameraspeed.FileNameComparator;

public class HImageUtils {
	/**
	 * Any native method below throws UnsatisfiedLinkError when this is false, because the library
	 * failed to load.
	 */
	public static boolean libraryLoaded = false;
    static {
    	try {
			System.loadLibrary("yuv2rgb");
			libraryLoaded = true;
		} catch (Throwable e) {
			libraryLoaded = false; //failed to load
		}
    }
	
	public static native Bitmap BmpRotateLeft(Bitmap in);
	public static native Bitmap BmpRotateRight(Bitmap in);
	public static native void ROTATERIGHT(Bitmap in, Bitmap out);
	public static native void ROTATE180(Bitmap in);
	public static native void YUV2RGBRHV(Bitmap out, byte[] frame, boolean hflip, boolean vflip);
	public static native void YUV2RGBHV(Bitmap out, byte[] frame, boolean hflip, boolean vflip);

	public static void releaseImage(ImageView view) {
		if (view == null) return;
	    Drawable drawable = view.getDrawable();
	    if (drawable == null) return;
	    if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        Bitmap bitmap = bitmapDrawable.getBitmap();
	        if(bitmap != null) {
	            // Recycling frees the pixels at once, so the view and any other holder must not
	            // draw this bitmap again; drawables that are not BitmapDrawables only lose their
	            // callback.
	            bitmap.recycle();
	        }
	    }
	    drawable.setCallback(null);
	}

	public static boolean saveBitmapWithThumbnail(Context context, String filename, String saveDir, String thumbDir, Bitmap btmp) {
		boolean result = false;
		String fn = saveDir + "/" + filename;
		String tname = thumbDir + "/" + filename;

		if (btmp != null) {
			File file = new File(fn);
			// Writes a quality 100 JPEG at saveDir/filename; a failure here returns false before
			// the scan or the thumbnail.
			try (FileOutputStream out = new FileOutputStream(file)) {
				btmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				return false;
			}
			scanMediaFile(context, fn);

			// ThumbnailUtils crops and scales to 200 x 200, and the thumbnail keeps the file name
			// under thumbDir. result becomes true only if this second write also succeeds, so a
			// false return can still leave the full image saved and scanned.
			Bitmap btnail = ThumbnailUtils.extractThumbnail(btmp, 200, 200);

			file = new File(tname);
			try (FileOutputStream out = new FileOutputStream(file)) {
				btnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				result = true;
			} catch (Exception e) {	}
		}

		return result;
	}

    public static void scanMediaFile(Context context, String path){
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        Log.i("imgviewer", "Scanned uri  = "+contentUri);
        intent.setData(contentUri);
        // Without a context the URI is only logged.
        if (context != null)
            context.sendBroadcast(intent);
    }

	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	static public Bitmap loadAssetBitmap(Context context, String fname) {
		 AssetManager am = context.getAssets();
		 InputStream is;
		 Bitmap b = null;
		 try {
			is = am.open(fname);
			b = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e1) {	}
		 return b;
	}

    public static Bitmap flipHorizontal(Context context, Bitmap src, boolean copy) {
        Bitmap result;
        // With copy, the flip lands in a mutable copy and src stays intact; without it, src itself
        // receives the output. A failed copy returns null.
        if (copy)
            result = src.copy(src.getConfig(), true);
        else
            result = src;
        if (result == null) return null;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, src, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT );
            Allocation output = Allocation.createTyped(rs, input.getType());

            FlipHorizontalScript script = new FlipHorizontalScript(rs);
            script.setBindingAllocation(input);
            script.setWidth(src.getWidth());
            // Width is rounded up to a multiple of 8, so 100 gives 104.
            script.setStride((src.getWidth() + 7) / 8 * 8);
            script.setHeight(src.getHeight());
            script.apply(input, output);

            output.copyTo(result);

            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
        } catch (Exception e) { }
        return result;
    }

	public static Bitmap flipVertical(Context context, Bitmap src, boolean copy) {
        Bitmap result;
        if (copy)
            result = src.copy(src.getConfig(), true);
        else
            result = src;
        if (result == null) return null;

		try {
            RenderScript rs = RenderScript.create(context);
			Allocation input = Allocation.createFromBitmap(rs, src, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT );
			Allocation output = Allocation.createTyped(rs, input.getType());

			FlipVerticalScript script = new FlipVerticalScript(rs);
			script.setBindingAllocation(input);
			script.setWidth(src.getWidth());
			script.setStride((src.getWidth() + 7) / 8 * 8);
			script.setHeight(src.getHeight());
			script.apply(input, output);

			output.copyTo(result);

            rs.destroy();
			input.destroy();
			output.destroy();
			script.destroy();
		} catch (Exception e) { }
        return result;
	}

    static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Pixel counts of the image and of the requested size
        int inSampleSize = 1;
        int imagePixels = options.outWidth * options.outHeight;
        int requestedPixels = reqWidth * reqHeight;

        // A pixel ratio between 1 and 4 stays 1: 2000 x 1500 against 1000 x 1000 is ratio 3, sqrt
        // 1.73, so there is no subsampling. 4000 x 3000 against 1000 x 750 is ratio 16, which
        // gives 4.
        if (imagePixels > requestedPixels) {
            // Scale by the square root of the pixel count ratio; 3 is rounded up to 4.
            inSampleSize = (int) Math.sqrt( (double)imagePixels / requestedPixels );
            if (inSampleSize == 1 && inSampleSize > (int)(requestedPixels * 1.5)) {
                inSampleSize = 2;
            }
            if (inSampleSize == 3) {
                inSampleSize = 4;
            }
        }

        return inSampleSize;
    }


	static public ArrayList listImageFiles(String path) {
		ArrayList filelist = new ArrayList();
		File dir = new File(path);
		// File.list returns null when path is not a readable directory, and this method then
		// returns null too.
		String[] lst = dir.list();
			
		if (lst == null) return null;

		if (lst.length > 1) {
			Arrays.sort(lst, new FileNameComparator());
		}
        filelist = new ArrayList(Arrays.asList(lst));
		
		int cnt = filelist.size();
		int i;
		ArrayList resultlist = new ArrayList();
		for (i=0; i<cnt; i++) {
			String s = (String)(filelist.get(i));
			String su = s.toUpperCase();
			// The suffix test ignores case and has no dot, so any name ending in jpg, gif or png
			// is kept; the list holds bare names, not paths.
			if ( (su.endsWith("JPG")==false) && (su.endsWith("GIF")==false) && (su.endsWith("PNG")==false) ) {
				resultlist.add(filelist.get(i));
			}
		}
		
		for (i=0; i<resultlist.size(); i++) {
			try {
				// indexOf finds the first copy of each rejected name; a missing one throws, and
				// the exception is ignored.
				filelist.remove( filelist.indexOf(resultlist.get(i)) );
			} catch (Exception e) {
			}
		}
		
		// An empty result is reported as null, like an unreadable directory.
		if (filelist.size()==0) {
			return null;
		}
		
		
		return filelist;
	}

	static public Bitmap scaleBitmap(Bitmap in, int size) {
		
		int w = in.getWidth();
		int h = in.getHeight();
		
		int nw = 0;
		int nh = 0;
		
		// The longer side is capped at size while keeping the aspect ratio: 4000 x 3000 with size
		// 1000 gives 1000 x 750. A square image takes the height branch, and smaller images keep
		// their size.
		if (w > h) {
			if (w < size) {
				nw = w;
				nh = h;
			} else {
				nw = size;
				nh = h * size / w;
			}
		} else {
			if (h < size) {
				nw = w;
				nh = h;
			} else {
				nw = w * size / h;
				nh = size;
			}
		}
		
		return Bitmap.createScaledBitmap(in, nw, nh, false);
	}
}
