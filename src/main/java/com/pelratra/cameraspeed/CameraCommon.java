/*
 * Keeps the camera app's process-wide state in static fields and one lazily built instance, and
 * gathers the helpers that act on it: preference loading and saving, burst frame caches, JPEG and
 * thumbnail writing with EXIF tags, bitmap rotation, popups, screen brightness, sound volume and
 * choice of storage folder. getInstance has to run first, because its constructor sets the static
 * appContext and allocates the caches that scanMediaFile, savePreferences, ensureCacheSlot and the
 * volume helpers rely on. Saved pictures go from saveWithExif or saveBitmapAt into baseDir, with a
 * 200-pixel thumbnail of the same name under thumbDir, and each saved file is announced to the
 * media scanner. destroyAll stops the worker threads, drops the caches and clears the singleton,
 * so the next getInstance starts over.
 */
package com.pelratra.cameraspeed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.selsara.Common.FrameBuffers;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.SaveCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class CameraCommon {
	public static boolean isBusy = false;
	public static Object syncLock = new Object();
	public static Bitmap cachedBitmap;	
	// Popup OK/Cancel
	static Context appContext;
	static PopupWindow popupWindow;
	static Bitmap popupBitmap;
	static View popupView;
	static Animation popupAnimation;	
	static ImageView popupLogoView;
	static ImageView popupOkView;	
	static ImageView popupCancelView;
	static int popupOkMessage;
	static int popupCancelMessage;
	static int popupBackMessage;
	static Handler handler;
	
	public static boolean flagAa = true;
	public static boolean flagAb = false;
	public static boolean flagAc = false;
	public static boolean flagAe = false;
	public static boolean flagAf = false;
	
	public static int rotationMode = 0; // 0:portait, 1:landscape.
	public static int screenOrientation = 1;
	

	/**
	 * Computed once at class load from the primary external storage root; setStorageLocation
	 * replaces it and rebuilds thumbDir and cacheDir, which otherwise stay derived from this
	 * initial value.
	 */
	public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "CozyCamera";
	public static String thumbDir = baseDir + "/.thumbnails";
	public static String cacheDir = baseDir + "/.cache";
	public static int requestCode = 1001;
	/**
	 * Slot arrays are allocated with cacheSize + 1 entries, and calcMaxBufferCount caps its result
	 * at cacheSize, so any count it returns indexes within them.
	 */
	public static int cacheSize = 101;
	public static int defaultCacheSize = 51;
	/**
	 * ensureCacheSlot allocates each frame slot with exactly this many bytes, so it has to hold
	 * the frame size before slots are filled; at zero every slot becomes an empty array.
	 */
	public static int cacheEntrySize = 0;
	public static int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;
	public static SaveCallback metadataHolder = null;
	
	public static boolean frontCamera = false;
	public static boolean isTakingPicture=false;
	public static boolean zoomSupported = false;
	public static boolean exposureRangeSupported = false;
	public static boolean isFocusing = false;
	public static boolean isCapturing = false;
	public static boolean torchSupported = false;
	public static boolean autoFlashSupported=false;
	public static String defaultFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
	public static boolean autoFocus = true;
	
	public static boolean isStopped = false;
	
	public static int zoomPercent = -2;
	
	/**
	 * The constructor stores the context in a static field shared by all static helpers, replaces
	 * the static buffers and caches each time it runs, and starts the orientation listener at
	 * once. getInstance passes the application context, so no activity is held by the static
	 * field.
	 */
	public CameraCommon(Context context) {
		appContext = context;
		primaryBuffers = new FrameBuffers();
		secondaryBuffers = new FrameBuffers();
		frameCache = new byte[cacheSize + 1][];
		metaCache = new SaveCallback[cacheSize + 1];
		thumbCache = new Bitmap[cacheSize + 1];
		jpegCache = new byte[cacheSize + 1][];
		metadataHolder = new SaveCallback();
		exposure = 50;
		zoom = 0;     
		// Device-specific flag taken only from Build.DEVICE.
		if (Build.DEVICE.equalsIgnoreCase("bullhead")) {
			isBullhead= true;
		} 
		
		initOrientationListener();
		
		// Only a SUCCESS result sets the flag; every other status leaves it false.
		if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
			playServicesAvailable = true;
		}
	}

	public static boolean nativeLoaded = false;
	public static int imageEffect = 0; // three options. no effect, negative, mono
	public static int startupScreen = 1;
	public static int exposure = 50;
	public static int zoom = 0;
	public static int previewWidth = 0;
	public static int previewHeight = 0;
	public static int runCount = 0;
	public static boolean gaveStar = false;
	public static int burstDelay = 0;
	public static float savedBrightness = -0.5f;
	public static int brightness = 0;
	public static boolean soundOn = false;
	public static boolean hdVolumeUp = true;
	public static boolean showGrid = false;
	public static int shutterMode = 1;
	public static boolean centerHd = false; 
	public static int picsStorage = 0;  
	public static int storageOverride = 0;  
	public static int hsShutter = 1;
	public static boolean needFirstHelp = false;
	public List previewSizes;
	public ArrayList burstFiles;
	static int fileCounter = 0;
	public boolean isBullhead = false;
	
	public static boolean playServicesAvailable = false;
	
	public static boolean optionsShown =false;
	public static boolean isPaused = false;
	public static boolean isShowingHelp = false;
	
	public static boolean exitRequested = false;
	public BurstShotAutoSaveThread autoSaveThread = null;
	public BurstShotConverterThread converterThread = null;
	public Object saveLock = new Object();
	
	public Uri outputUri;
	public String sceneMode;
	public String whiteBalance;
	public String colorEffect = "none";
	public Point screenSize = new Point();
	public Camera.Size pictureSize=null;
	public boolean isBlocked =false;
	
	static {
		// Any Throwable, a missing or incompatible library included, leaves nativeLoaded false
		// instead of failing class loading, so the class still loads and the flag tells whether
		// native code is available.
		try {
			System.loadLibrary("yuv2rgb");
			nativeLoaded = true;
		} catch (Throwable t) {
			nativeLoaded = false;
		}
	}
	
	private static CameraCommon instance = null;
	/**
	 * Synchronized so two threads asking at once cannot build two instances; the context given is
	 * used only on the first call, and later calls return the same object until destroyAll clears
	 * it.
	 */
	public static synchronized CameraCommon getInstance(Context context){
		if(instance == null){
			instance = new CameraCommon(context.getApplicationContext());
		}
		return instance;
	}	
	
	@Override
	public void finalize(){
		// A dropped instance leaves the shared bitmaps alone while a newer one is in use.
		if (instance != null) return;
		if(scratchBitmap!=null){
			scratchBitmap.recycle();
			scratchBitmap=null;
		}
		if(cachedBitmap!=null){
			cachedBitmap.recycle();
			cachedBitmap=null;
		}
		if(popupBitmap!=null){
			popupBitmap.recycle();
			popupBitmap=null;
		}		
	}
	/**
	 * Worker threads are stopped before the caches they read are released. After this call
	 * appContext is null, so scanMediaFile and savePreferences do nothing and getInstance builds a
	 * fresh instance.
	 */
	public void destroyAll(){
		
		stopConverterThread();
		stopAutoSave();
		appContext=null;
		activity = null;
		
		if(orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		try{
			for(int i =0;i<1000;i++){
				frameCache[i]=null;
				metaCache[i]=null;
				jpegCache[i]=null;
				// Thumbnails are recycled as well as dropped, so their pixel memory is released
				// now rather than at a later collection.
				if(thumbCache[i]!=null){
					thumbCache[i].recycle();
					thumbCache[i]=null;
				}				
			}
		}
		catch(Exception e){
		}
		
		frameCache=null;
		metaCache=null;
		jpegCache=null;
		thumbCache=null;
		
		primaryBuffers=null;
		secondaryBuffers=null;
		
		instance = null;
		Log.d("CameraCommon", "CozyCommon destroyAll() has finished");
	}
	
	public Activity activity;
	public void  setActivity(Activity ctx){
		activity =ctx;
	}
	
	/**
	 * Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback; a null
	 * view or missing drawable returns early, and other drawable types only lose their callback.
	 */
	public static void recycleImageView(ImageView iv){
		if(iv==null) return;
		
		Drawable d = iv.getDrawable();
		if(d==null) return;		
		
		if(d instanceof BitmapDrawable){ 
		   Bitmap b = ((BitmapDrawable)d).getBitmap();
		   if(b!=null) b.recycle();
		}
		d.setCallback(null);		
	}
	

	public static FrameBuffers primaryBuffers = null;
	public static FrameBuffers secondaryBuffers = null;
	public static boolean autoSave = true;
	public static byte[][] frameCache = null;		
	public static SaveCallback[]  metaCache = null;
	public static Bitmap scratchBitmap = null;
	public static Bitmap[] thumbCache = null;
	public static boolean burstEnabled = true;
	public static byte[][] jpegCache = null;
	public static int frameIndex = 0;
	public static int burstIndex = 0;
	
	public static boolean useTimer = true;
	public static int timerSec = 10;
	public static boolean imageSaved = false;
	public static int savedVolume = 0;
	public static int burstCount = 10;
	public static int timerAction = 1;
	public static int compensationValue = 0;
	public static int convertedFrameCount = -1;
	public static int selectedIndex = -1;
	public static boolean shutterEnabled = true;
	public static int timerSecondsLeft = 0;
	public static int burstFramesLeft = -1; // -1 when no burst is running
	public static boolean burstRunning = false;
	public static boolean enabled = true;
	public static boolean clearSaveState = false;
	public static boolean captureActive = false;
	public static boolean bufferedPreviewOk = false;
	public static boolean abortRequested = false;
	
	
	public static String newJpegFileName() {
		return newFileName("jpg");
	}
	
	/**
	 * Uses the current local time; the counter added by newFileNameAt keeps names made within the
	 * same second apart, for up to 1000 names.
	 */
	public static String newFileName(String ext) {
		Time now = new Time();
		now.setToNow();
		return newFileNameAt(now, ext);
	}
	
	public static String newFileNameAt(Time timeStamp, String ext) {
		// The counter is bumped before use and wraps from 999 to 0, so after resetFileCounter the
		// first name ends in 001. Time.month counts from 0, hence the + 1; for example month 2,
		// second 5 and counter 7 put the digits 03, 05 and 007 in their places.
		fileCounter = (fileCounter + 1) % 1000;
		return String.format(Locale.getDefault(), 
				"CM%02d%02d%02d-%02d%02d%02d%03d." + ext, 
				timeStamp.year % 100, 
				timeStamp.month + 1, 
				timeStamp.monthDay, 
				timeStamp.hour, 
				timeStamp.minute, 
				timeStamp.second, 
				fileCounter);
	}
	
	/**
	 * Writes the JPEG bytes as they are, then stamps orientation and date-time from meta into the
	 * file's EXIF and builds a thumbnail from the written file. Returns null when jpegData is
	 * null, the write fails or EXIF tagging throws (a null meta included), and then no thumbnail
	 * is made; a file written before an EXIF failure stays on disk.
	 */
	public static Bitmap saveWithExif(String dirPath, String thumbDirPath, byte[] jpegData, SaveCallback meta)
	{
		Bitmap bmThumb = null;
		if (jpegData != null) {
			String name = saveBytesToFile(dirPath, jpegData);
			if (name != null) {
				try {
					ExifInterface exif = new ExifInterface(dirPath + "/" + name);
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + meta.getOrientation());
					exif.setAttribute(ExifInterface.TAG_DATETIME, meta.getExifDateTime());
					exif.saveAttributes();
				} catch (Exception e) {
					return bmThumb;
				}
				bmThumb = makeThumbnailFile(dirPath, name, thumbDirPath);
			}
		}
		return bmThumb;
	}	
	
	/**
	 * Returns only the bare file name, not the path, or null when the write throws. The stream is
	 * closed by try-with-resources before the media scan is requested, so the scanner sees the
	 * complete file.
	 */
	public static String saveBytesToFile(String dirPath, byte[] jpegData) {
		String name = newJpegFileName();
		String path = dirPath + "/" + name;
		File file = new File(path);
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
			os.write(jpegData);
			os.flush();
		} catch (Exception e) {
			return null;
		}		
		scanMediaFile(path);
		return name;
	}
	
	/**
	 * The thumbnail file takes the picture's name inside thumbDirPath. When the picture cannot be
	 * decoded nothing is written and null comes back; a failed thumbnail write also returns null.
	 */
	public static Bitmap makeThumbnailFile(String dirPath, String name, String thumbDirPath) {
		String thumbPath = thumbDirPath + "/" + name;
		Bitmap thumb = loadThumbnail(dirPath + "/" + name);
		if (thumb != null) {
			File thumbFile = new File(thumbPath);
			try (FileOutputStream fos = new FileOutputStream(thumbFile)) {
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				return null;
			}
		}
		return thumb;
	}	

	
	public static Bitmap saveBitmapWithThumb(String dirPath, String thumbDirPath, Bitmap bitmap, int rotation, SaveCallback meta)
	{
		Time now = new Time();
		now.setToNow();
		return saveBitmapAt(now, dirPath, thumbDirPath, bitmap, rotation, meta);
	}	
	
	/**
	 * Unlike saveWithExif, this re-encodes the bitmap at JPEG quality 100 after rotating it.
	 * Returns null when the main file cannot be written; an EXIF failure is only logged, and a
	 * failed thumbnail write leaves the picture saved but returns null.
	 */
	public static Bitmap saveBitmapAt(Time timeStamp, String dirPath, String thumbDirPath, Bitmap bitmap, int rotation, SaveCallback meta)
	{
		Bitmap thumb = null;
		String name = newFileNameAt(timeStamp, "jpg");
		String path = dirPath + "/" + name;
		String thumbPath = thumbDirPath + "/" + name;
		
		if (bitmap != null) {
			// rotateBitmap returns a new bitmap, or null if it runs out of memory, and the
			// caller's bitmap is not recycled here. With null, compress throws inside the try
			// below and the method returns null.
			if (rotation != 0) {
				bitmap = rotateBitmap(bitmap, rotation);
			}
			File file = new File(path);
			try (FileOutputStream fos = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();				
			} catch (Exception e) {
				return thumb;
			}
			try {
				ExifInterface exif = new ExifInterface(path);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + meta.getOrientation());
				exif.setAttribute(ExifInterface.TAG_DATETIME, meta.getExifDateTime());
				exif.saveAttributes();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			scanMediaFile(path);
			
			// The thumbnail is cut from the rotated bitmap, so it matches the saved orientation;
			// extractThumbnail center-crops it to 200 by 200.
			Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
			File thumbFile = new File(thumbPath);
			try (FileOutputStream fos2 = new FileOutputStream(thumbFile)) {
				thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos2);
				fos2.flush();
				fos2.close();
				thumb = thumbBitmap;
			} catch (Exception e) {
			}
		}
		return thumb;
	}
	
	/**
	 * Sends the media scanner broadcast for a file URI so galleries pick up the new file; without
	 * appContext, before getInstance or after destroyAll, nothing is sent.
	 */
	public static void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        Log.i("CameraCommon", "Scanned uri  = " + contentUri);
        mediaScanIntent.setData(contentUri);
        if (appContext != null) {
        	appContext.sendBroadcast(mediaScanIntent);
        }
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to nearest: at density 1.5, 15 dp gives 22.5 + 0.5 =
	 * 23 pixels.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * A rotation of 0 yields an immutable ARGB_8888 copy rather than the same object; any
	 * Throwable, such as running out of memory, yields null.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotated;
		try {
			rotated = rotation == 0 ? bitmap.copy(Bitmap.Config.ARGB_8888, false)
					: Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Throwable t) {
			System.gc();
			rotated = null;
			System.gc();
		}
		return rotated;
	}
	
	/**
	 * Returns the first of the desired values that the supported values contain, or null.
	 */
	public static String findSettableValue(Collection supportedValues, String... desiredValues) {
		Log.i("CameraCommon", "Supported values: " + supportedValues);
		String result = null;
		// A null collection gives null; only the order of desiredValues sets priority, the order
		// inside supportedValues does not matter.
		if (supportedValues != null) {
			for (String desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					result = desiredValue;
					break;
				}
			}
		}
		Log.i("CameraCommon", "Settable value: " + result);
		return result;
	}
	
	/**
	 * The defaults given here, not the field initializers, apply once this runs, so for example
	 * autoSave becomes false if it was never saved; shutterMode and hsShutter fall back to their
	 * current field values. Needs appContext, so getInstance must have run.
	 */
	public void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		brightness = prefs.getInt("BRIGHT", 0);
		runCount = prefs.getInt("RUN_COUNT", 0);
		gaveStar = prefs.getBoolean("GAVE_STAR", false);
		previewWidth = prefs.getInt("PREVIEW_WIDTH", 0);
		previewHeight = prefs.getInt("PREVIEW_HEIGHT", 0);
		autoSave = prefs.getBoolean("AUTO_SAVE", false);
		autoFocus = prefs.getBoolean("AUTO_FOCUS", false);
		burstDelay = prefs.getInt("BURST_DELAY", 0);
		frontCamera = prefs.getBoolean("FRONT_CAMERA", false);
		timerSec = prefs.getInt("TIMER_SEC", 5);
		soundOn = prefs.getBoolean("SOUND", false);
		hdVolumeUp = prefs.getBoolean("HD_VOLUME_UP", true);
		showGrid = prefs.getBoolean("SHOW_GRID", false);
		shutterMode = prefs.getInt("SHUTTER_MODE", shutterMode);
		needFirstHelp = prefs.getBoolean("NEED_FIRST_HELP", true);
		centerHd = prefs.getBoolean("CENTER_HD", false);
		imageEffect = prefs.getInt("IMG_EFFECT", 3);
		hsShutter = prefs.getInt("HS_SHUTTER", hsShutter);
		// older versions stored these settings as booleans
		if (prefs.contains("START_WITH_CAMERA")) {
			if (prefs.getBoolean("START_WITH_CAMERA", false)) {
				startupScreen = 1;
			}
		} else {
			startupScreen = prefs.getInt("STARTUP_SCREEN", 1);
		}
		if (prefs.contains("INTERNAL_STORAGE")) {
			// Legacy true maps to 1 and false to 2, the same codes setStorageLocation reads as
			// primary storage root and SD card.
			if (prefs.getBoolean("INTERNAL_STORAGE", true)) {
				picsStorage = 1;
			} else {
				picsStorage = 2;
			}
		} else {
			picsStorage = prefs.getInt("PICS_STORAGE", 0);
		}
	}
	
	/**
	 * editor.commit writes synchronously on the calling thread.
	 */
	public static void savePreferences() {
		// Nothing is written when appContext is null, for example after destroyAll.
		if (appContext != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("BRIGHT", brightness);
			editor.putInt("ZOOM", zoom);
			editor.putInt("EXPOSURE", exposure);
			editor.putInt("RUN_COUNT", runCount);
			editor.putBoolean("GAVE_STAR", gaveStar);
			editor.putInt("PREVIEW_WIDTH", previewWidth);
			editor.putInt("PREVIEW_HEIGHT", previewHeight);
			editor.putBoolean("AUTO_SAVE", autoSave);
			editor.putBoolean("AUTO_FOCUS", autoFocus);
			editor.putInt("BURST_DELAY", burstDelay);
			editor.putBoolean("FRONT_CAMERA", frontCamera);
			editor.putInt("TIMER_SEC", timerSec);
			editor.putBoolean("SOUND", soundOn);
			editor.putBoolean("HD_VOLUME_UP", hdVolumeUp);
			editor.putBoolean("SHOW_GRID", showGrid);
			editor.putInt("SHUTTER_MODE", shutterMode);
			editor.putBoolean("NEED_FIRST_HELP", needFirstHelp);
			editor.putBoolean("CENTER_HD", centerHd);
			editor.putInt("IMG_EFFECT", imageEffect);
			editor.putInt("PICS_STORAGE", picsStorage);
			// Removing the old boolean keys here is what ends the legacy branches in
			// loadPreferences.
			if (prefs.contains("INTERNAL_STORAGE")) {
				editor.remove("INTERNAL_STORAGE");
			}
			editor.putInt("STARTUP_SCREEN", startupScreen);
			if (prefs.contains("START_WITH_CAMERA")) {
				editor.remove("START_WITH_CAMERA");
			}
			editor.putInt("HS_SHUTTER", hsShutter);
			editor.commit();
		}
	}
	
	/**
	 * Decodes a downsampled copy about 200 pixels wide, then crops it to a 200 by 200 square and
	 * recycles the larger source.
	 */
	public static Bitmap loadThumbnail(String path) {
		Bitmap source = decodeSampledBitmap(path, 200);
		Bitmap thumb = null;
		try {
			thumb = ThumbnailUtils.extractThumbnail(source, 200, 200);
		} catch (Exception e) {
			return thumb;
		}
		if (source != null) {
			source.recycle();
		}
		return thumb;
	}
	
	/**
	 * Reads only the image bounds first, then decodes with inSampleSize = width / targetWidth: a
	 * 4000-pixel-wide photo with a target of 200 gives 20, which BitmapFactory rounds down to a
	 * power of two, 16. Widths below the target give 0, which decodes at full size. A missing or
	 * empty file reports length 0 and, like any failure, returns null.
	 */
	public static Bitmap decodeSampledBitmap(String path, int targetWidth) {
		Bitmap bitmap = null;
		try {
			if (new File(path).length() != 0L) {
				BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
				boundsOptions.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeFile(path, boundsOptions);
					int sampleSize = boundsOptions.outWidth / targetWidth;
					BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
					decodeOptions.inJustDecodeBounds = false;
					decodeOptions.inSampleSize = sampleSize;
					decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap decoded = BitmapFactory.decodeFile(path, decodeOptions);
					if (decoded != null) {
						bitmap = decoded;
					}
				} catch (Throwable t) {
					System.gc();
					System.gc();
				}
			}
		} catch (Exception e) {
			System.gc();
			System.gc();
		}
		return bitmap;
	}
	
	/**
	 * Lists every entry under baseDir, hidden folders included, and loads the one that sorts first
	 * under FileNameComparator; returns null when the folder is empty or cannot be listed.
	 */
	public static Bitmap loadLatestThumbnail() {
		Bitmap thumb = null;
		String[] names = new File(baseDir).list();
		if (names != null && names.length >= 1) {
			Arrays.sort(names, new FileNameComparator());
			thumb = loadThumbnail(baseDir + "/" + names[0]);
		}
		return thumb;
	}
	
	public OrientationEventListener orientationListener;
	
	/**
	 * The listener gets this instance and starts receiving sensor updates once enabled; destroyAll
	 * disables it.
	 */
	public void initOrientationListener() {
		orientationListener = new DeviceOrientationListener(this, appContext, SensorManager.SENSOR_DELAY_NORMAL);
		if(orientationListener != null) {
			orientationListener.enable();
		}
	}

	/**
	 * check available resources and calculate number of frames
	 * @param width
	 * @param height
	 * @return available number of buffers
	 */
	public int calcMaxBufferCount(int width, int height) {
		System.gc();
		System.gc();
		
		// Ten million bytes of heap are held back, eight million from ICE_CREAM_SANDWICH on.
		int margin = 10000000; // heap size adjust margin
		// Each cached frame costs one and a half bytes per pixel for the frame, half a byte per
		// pixel for the mask and a fixed JPEG estimate.
		int onePageSize = width * height * 3 / 2 ;
		int maskSize = width * height / 2 ;
		int oneJpegSize = 384000;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			margin = 8000000;
		}
		long heapSize = Runtime.getRuntime().maxMemory() - margin;
		// Example, 640 by 480 with 268435456 bytes of heap after ICE_CREAM_SANDWICH: 260435456
		// minus five ARGB frames (640*480*4*5 = 6144000) leaves 254291456; each frame costs 460800
		// + 153600 + 384000 = 998400, giving 254. The excess over 50 is cut to 80 percent, 204 *
		// 0.8 = 163, plus 50 is 213; rounding down to a multiple of 5 plus one gives 211, which is
		// then capped to cacheSize, 101.
		int size =(int) ((heapSize - width * height * 4 * 5) / (onePageSize + maskSize + oneJpegSize));
		if (size > 50) {  	
			size -= 50; 
			size = (int)((double)size*0.8) + 50; 					
		} 
		size = (size / 5) * 5 + 1;  
		if (size > cacheSize) {
			size = cacheSize;		
		}
		
		return size;		
	}

	/**
	 * The handler and the three message codes go into static fields, so one popup is tracked at a
	 * time and a new call overwrites the previous popup's values. The popup covers mainView's full
	 * size and is focusable, so it takes key input.
	 */
	public static void showPopup( LinearLayout mainView , Bitmap bitmap, 
			                      String question, Handler handler,int okMessage, int cancelMessage, int backMessage, boolean isOk){

		CameraCommon.handler = handler;
		popupOkMessage= okMessage;
		popupCancelMessage = cancelMessage;
		popupBackMessage = backMessage;
		
		popupAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		
		
        popupAnimation.setDuration(200);		
        
		// In landscape (rotationMode 1) the layout and a mutable copy of the bitmap are used as
		// they are; otherwise the rotated layout variant and a bitmap turned 90 degrees are used.
		// Both branches make a new bitmap, so the caller's one is left alone and popupBitmap can
		// be recycled by dismissPopup.
		if(CameraCommon.rotationMode== 1) {
			popupView = View.inflate( appContext ,  R.layout.popup_ok_cancel, null  );
			popupBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}else{
			popupView = View.inflate( appContext ,  R.layout.popup_ok_cancel_r, null  );
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			popupBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, false);
		}
		
		popupWindow = new PopupWindow(popupView, mainView.getWidth(), mainView.getHeight(),true);
		popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);

		final View container = popupWindow.getContentView();
		// Focusable in touch mode lets the content view receive key events, so the
		// BackKeyListener3 key listener sees Back; the same class also handles dismissal.
		container.setFocusableInTouchMode(true);
		container.setOnKeyListener(new BackKeyListener3());
		popupWindow.setOnDismissListener(new BackKeyListener3());
		
		TextView text = (TextView)popupView.findViewById(R.id.TextOXQuestion);
		text.setText(question);	       
    	popupLogoView = (ImageView)popupView.findViewById(R.id.imgLogo);
		popupLogoView.setImageBitmap(popupBitmap);
		popupLogoView.setBackgroundColor(0);
		popupOkView = (ImageView)popupView.findViewById(R.id.BtnOk);
		popupOkView.setOnClickListener(new ViewClickListener(isOk));        
		popupCancelView = (ImageView)popupView.findViewById(R.id.BtnCancel);
		popupCancelView.setOnClickListener(new WidgetClickListener(isOk));
	}

	// 必要な資源をPopupから解除するメソード
	public static void dismissPopup() {
	    if (popupWindow!= null) {
	        // The dismiss listener is removed first so a dismiss made from code does not also fire
	        // it.
	        popupWindow.setOnDismissListener(null);
	        popupWindow.dismiss();
	        if(popupBitmap!=null){
	        	popupBitmap.recycle();
	    		popupBitmap=null;
	    	}	                 
	    }
	}
	
    public static Bitmap rotateCounterClockwise(Bitmap bitmap){
    	return rotateBy(bitmap,-90);
    }	
	
	/**
	 * Returns a new rotated bitmap and recycles the input; when createBitmap throws, the input
	 * comes back unchanged and not recycled.
	 */
	public static Bitmap rotateBy( Bitmap bitmap, int rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		try{
			Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				 bitmap.getWidth(), bitmap.getHeight(),
				 matrix, true);		 
		 
			if(bitmap!=null){
				bitmap.recycle();
			}			
		bitmap = tempBitmap;
		}
		catch(Throwable t){}
		return bitmap ;	
    }
    
    
	/**
	 * A bitmap in another config is replaced by a mutable ARGB_8888 copy and the original is
	 * recycled; if copying fails the original is returned as it is.
	 */
	public static Bitmap toArgb8888(Bitmap bitmap) {
		if(bitmap==null) return null;
		
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			try{
				Bitmap convertedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				if(bitmap!=null){
					bitmap.recycle();
				}
				bitmap=convertedBitmap;
			}
			catch(Throwable t){}
		}
		return bitmap;
	}	

	public void saveResult(Activity activity, Bitmap bitmap) {
		setResultImage(activity, bitmap, true);
	}
	
	/**
	 * Acts only when outputUri is set. A null bitmap or a failed write reports RESULT_CANCELED, a
	 * completed write RESULT_OK, and the bitmap is recycled afterwards only when recycle is true,
	 * as saveResult always asks.
	 */
	public void setResultImage(Activity activity, Bitmap bitmap, boolean recycle) {
		if (outputUri != null) {
			if (bitmap == null) {
				activity.setResult(Activity.RESULT_CANCELED);
			} else {
				try (OutputStream os = appContext.getContentResolver().openOutputStream(outputUri)) {
					os.write(bitmapToJpegBytes(bitmap));
					activity.setResult(Activity.RESULT_OK);
				} catch (IOException e) {
					activity.setResult(Activity.RESULT_CANCELED);
				}
				if (bitmap != null && recycle) {
					bitmap.recycle();
				}
			}
		}
	}
	
    public byte[] bitmapToJpegBytes(Bitmap bitmap) {
    	ByteArrayOutputStream jpegBytesStream = new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegBytesStream);
    	return jpegBytesStream.toByteArray();
    }

	/**
	 * Any running converter is asked to stop before the reference is replaced; the new thread is a
	 * daemon, so it does not keep the process alive.
	 */
	public void startConverterThread() {
		stopConverterThread();    	// if already running, just stop it.
		converterThread = new BurstShotConverterThread(this);

		converterThread.setName("burstShotConverterThread");   
		converterThread.setDaemon(true);
	
	}    
    
	public void stopConverterThread() {	
		if (converterThread != null) {
			converterThread.requestStop();
			converterThread = null;
		}
	}    
	
    
    /**
     * Same replacement rule as the converter: the old auto-save thread is stopped first and the
     * new one is a daemon.
     */
    public void startAutoSaveThread() {
    	stopAutoSave();
    	autoSaveThread = new BurstShotAutoSaveThread(this);
    	autoSaveThread.setName("burstShotAutoSaveThread");
    	autoSaveThread.setDaemon(true);
    }
    
    /**
     * Does nothing when no auto-save thread exists.
     */
    public void queueAutoSave(Handler handler, int arg1, int arg2) {
    	if (autoSaveThread != null) {
    		autoSaveThread.scheduleMessages(handler, arg1, arg2);
    	}
    }
    
    /**
     * With no thread, a new one is created and started.
     */
    public void resumeAutoSave() {
    	if (autoSaveThread != null) {
    		autoSaveThread.start();
    	} else {
    		startAutoSaveThread();
        	autoSaveThread.start();
    	}
    }
    
    /**
     * Unlike stopAutoSave, the thread reference is kept.
     */
    public void pauseAutoSave() {
    	if (autoSaveThread != null) {
    		autoSaveThread.stopSaving();
    	}
    }
    
    public void stopAutoSave() {
    	if (autoSaveThread != null) {
    		autoSaveThread.stopSaving();
    		autoSaveThread = null;
    	}
    }	

   
    /**
     * Levels 0, 1 and 2 map to window brightness 1.0, 0.6 and 0.2; any other level gives -0.5, and
     * a negative window brightness means the system brightness setting applies.
     */
    public static void setBrightnessLevel(Activity context, int level) {
    	float lightLevel = -0.5f;
    	switch (level) {
    	case 0:
    		lightLevel = 1.f;
    		break;
    	case 1:
    		lightLevel = 0.6f;
    		break;
    	case 2:
    		lightLevel = 0.2f;
    		break;
    	default:
    		break;
    	}
    	CameraCommon.setScreenBrightness(context, lightLevel);
    }
    
    public static void setScreenBrightness(Activity context, float lightLevel) {
		Window window = context.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = lightLevel;
		window.setAttributes(lp);
    }
	
    /**
     * Records the window's current override, which is negative when none is set, so it can later
     * be handed back to setScreenBrightness.
     */
    public static void saveScreenBrightness(Activity context) {
		Window window = context.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		savedBrightness = lp.screenBrightness;  

    }

    
	/**
	 * Synchronized on the instance so concurrent callers cannot allocate one slot twice. Returns
	 * false when the caches are gone after destroyAll, the index is past the array, or allocation
	 * fails; a metadata slot is created only together with a new frame slot.
	 */
	public synchronized boolean ensureCacheSlot(int index) {    	
    	if(frameCache      == null)    return false;
    	if(frameCache!=null && frameCache.length <=index) return false;
				
		if (frameCache[index] == null) {
			try {
				frameCache[index] = new byte[cacheEntrySize];
			} catch (Throwable e) {
			}
			if (frameCache[index] == null) {
				System.gc();
				System.gc();
				return false;
			}
			metaCache[index] = new SaveCallback();
			Log.d("CameraCommon", "Cache[" + index + "]");
		}
		return true;
    }


    public static void rotateView(View target , int orientation ) {
		rotateViewAnimated(target, orientation,true);
    }
    
	/**
	 * Orientation 0 turns the view from 0 to 90 degrees, any other value from 90 back to 0;
	 * fillAfter keeps the end angle after the animation, and a zero duration applies it at once.
	 */
	public static void rotateViewAnimated(View target, int orientation, boolean animated) {
		RotateAnimation rotAnim = null;
		if (orientation == 0) {
			rotAnim = new RotateAnimation(0, 90, ScaleAnimation.RELATIVE_TO_SELF,
					0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotAnim = new RotateAnimation(90, 0, ScaleAnimation.RELATIVE_TO_SELF,
					0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		rotAnim.setFillAfter(true);
		if (animated) {
			rotAnim.setDuration(400);
		} else {
			rotAnim.setDuration(0);
		}
		target.startAnimation(rotAnim);
	}    
    
	/**
	 * Mirrors rotateViewAnimated with -90 degrees. When not animated, start and end angles are
	 * equal, so the view jumps straight to 0 or -90.
	 */
	public static void rotateViewBack(View target, int orientation, boolean animated) {
		RotateAnimation rotAnim = null;
		if (animated) {
			if (orientation == 0) {
				rotAnim = new RotateAnimation(-90, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			} else {
				rotAnim = new RotateAnimation(0, -90, ScaleAnimation.RELATIVE_TO_SELF,
						0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			}
			rotAnim.setDuration(400);
		} else {
			if (orientation == 0) {
				rotAnim = new RotateAnimation(0, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			} else {
				rotAnim = new RotateAnimation(-90, -90, ScaleAnimation.RELATIVE_TO_SELF,
						0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			}			
			rotAnim.setDuration(0);		
		}
		rotAnim.setFillAfter(true);
		target.startAnimation(rotAnim);
	}

	private static Scanner mountScanner;
	
	/**
	 * Returns the only vold volume that is mounted, usable and large enough, or null.
	 */
	public static String findExternalSdCard() {
		List mounts = getMountedVolumes();
		List volds = getVoldVolumes();
		String externalStoragePath = null;
		try {
			for (int i = 0; i < volds.size(); i++) {
				String voldVolume = (String) volds.get(i);
				String subVoldpath = voldVolume.substring(voldVolume.lastIndexOf('/') + 1);
				boolean found = false;
				for (int j = 0; j < mounts.size(); j++) {
					if (((String) mounts.get(j)).contains(subVoldpath)) {
						found = true;
						break;
					}
				}
				if (!found) {
					// Decrementing i after a removal makes the loop revisit the index the next
					// entry has moved into.
					volds.remove(i--);
				} else {
					File directory = new File(voldVolume);
					if (directory.exists() && directory.isDirectory()) {
						if (!isUsableStorage(voldVolume)) {
							volds.remove(i--);
						} else if (!hasEnoughSpace(voldVolume)) {
							volds.remove(i--);
						}
					} else {
						volds.remove(i--);
					}
				}
			}
	        if (volds.size() == 1) {
				externalStoragePath = (String) volds.get(0);
	        }
		} catch (Exception e) {
		} 
			
		return externalStoragePath;
	}
	
	/**
	 * Collects the mount point, the second whitespace-separated field, from each line of
	 * /proc/mounts whose device starts with /dev/block/vold/. Errors are logged and whatever was
	 * collected so far is returned.
	 */
	private static List getMountedVolumes() {
		List mounted = new ArrayList();
		try {
			mountScanner = new Scanner(new File("/proc/mounts"));
			while (mountScanner.hasNext()) {
				String line = mountScanner.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					String[] lineElements = line.split("[ \t]+");
					String mountPoint = lineElements[1];
					mounted.add(mountPoint);
				}
			}
			mountScanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mounted;
	}

	/**
	 * Takes the third field of each dev_mount line in vold.fstab and drops everything from the
	 * first colon on. A missing file gives an empty list.
	 */
	private static List getVoldVolumes() {
		List volds = new ArrayList();
		try {
			mountScanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (mountScanner.hasNext()) {
				String line = mountScanner.nextLine();
				if (line.startsWith("dev_mount")) {
					String[] lineElements = line.split("[ \t]+");
					String mountPoint = lineElements[2];
					if (mountPoint.contains(":")) {
						mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
					}
					volds.add(mountPoint);
				}
			}
			mountScanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return volds;
	}

	/**
	 * Compares total capacity, not free space, against 10^9 bytes; block count and size are
	 * multiplied as longs.
	 */
	private static boolean hasEnoughSpace(String voldVolume) {
		StatFs statFs  =  new StatFs(voldVolume);
		long totalBlocks = statFs.getBlockCount();
		long blockSize = statFs.getBlockSize();
		return (totalBlocks * blockSize) >= 1000000000L;
	}

	/**
	 * Matching is by substring, so a reserved name anywhere in the path rejects it; the primary
	 * external storage root itself is rejected too.
	 */
	private static boolean isUsableStorage(String voldVolume) {
		final String[] reservedPaths = {
			"/dev",
			"/mnt/asec",
			"/mnt/obb",
			"/system",
			"/data",
			"/cache",
			"/efs",
			"/firmware"
		};
		for (String reserved : reservedPaths) {
			if (voldVolume.contains(reserved)) {
				return false;
			}
		}
		return !Environment.getExternalStorageDirectory().getAbsolutePath().equals(voldVolume);
	}

    /**
	 * 	get Stream current volume
	 */
	public static int getVolume(){
		// Reads the media stream volume; appContext has to be set.
		AudioManager am= (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);		
	}
	/**
	 *	set Stream volume
	 */
	public static void setVolume(int volume){
		AudioManager am= (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,volume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	/**
	 *	play a sound at maximum media volume
	 */
	public static void playSound(final int resource) {
		// The media stream is raised to its maximum before playback, and the completion listener
		// is given the AudioManager; appContext has to be set.
		AudioManager am= (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		MediaPlayer mp = MediaPlayer.create(appContext,resource);
		mp.setOnCompletionListener(new VolumeRestoreListener(am));
		mp.start();
	}
	
	public static void resetFileCounter() {
		fileCounter = 0;
	}
	

	public String selectedFileName = "";
	public String lastMessage = "";
	public static void showToast(Context context,String msg,int length){
		Toast toast = Toast.makeText(context, msg, length );
		toast.setGravity(Gravity.CENTER,0, 300);
		toast.show();
	}	

	public static boolean isTablet(Context context) {
		// Large or xlarge counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 *  Opens an e-mail chooser for sending feedback.
	 */
	public static void sendFeedbackEmail(Context context,String versionName) {
		// The subject joins the caller's versionName with the installed version name, which stays
		// empty if the lookup fails, and the body carries the device code. The message/rfc822 type
		// asks for apps that handle mail, and a toast reports when none is installed.
		String versionStr = "";
		try {
		  versionStr = context.getPackageManager().getPackageInfo(context.getPackageName(),
		  0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String appName = context.getString(R.string.app_name);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		String emailAddress = "feedback@example.com";
		emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {emailAddress});
		String str = 
				"[" + versionName + ":" + versionStr + "] " + appName;
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, str);
		// 단말기의 정보를 추가해 에러 발생과 디바이스를 알수 있도록 한다.
		String AdditionalInfo = "[Device: " + Build.DEVICE + "]" + "\n";
		emailIntent.putExtra(Intent.EXTRA_TEXT, AdditionalInfo );
		try {
			context.startActivity(Intent.createChooser(emailIntent, "E-Mail"));
			
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "No E-Mail clients.",	Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Code 0 picks the public DCIM folder, 1 the primary external storage root, 2 a single usable
	 * SD card; other codes keep the current baseDir but still rebuild the derived folders.
	 */
	public void setStorageLocation(int storage) {
		switch (storage) {
		case 0:
			baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CozyCamera";
			break;
		case 1:
			baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "CozyCamera";
			break;
		case 2:
			// Without a single usable SD card the pictures go to DCIM, where the storage button falls back too.
			String sdCard = findExternalSdCard();
			baseDir = (sdCard != null ? sdCard : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()) + "/" + "CozyCamera";
			break;
		default:
			break;
		}
		// thumbDir and cacheDir are rebuilt from the new baseDir every time, so they never point
		// at the previous location.
		com.pelratra.cameraspeed.CameraCommon.thumbDir = com.pelratra.cameraspeed.CameraCommon.baseDir + "/.thumbnails";
		com.pelratra.cameraspeed.CameraCommon.cacheDir = com.pelratra.cameraspeed.CameraCommon.baseDir + "/.cache";

		
		try {
			File baseFile = new File(com.pelratra.cameraspeed.CameraCommon.baseDir);
			if (!baseFile.exists()) {
				baseFile.mkdirs();
			}
		}catch(Exception ex){
			// If creating the base folder throws, the subfolders and marker files are not
			// attempted.
			return;
		}

		try {
			File thumbFile = new File(com.pelratra.cameraspeed.CameraCommon.thumbDir);
			if (!thumbFile.exists()) {
				thumbFile.mkdirs();
			}
		}catch(Exception ex){

		}

		try {
	        // An empty .nomedia file keeps the media scanner from indexing the thumbnails; the
	        // cache folder gets one below for the same reason.
	        File f = new File(com.pelratra.cameraspeed.CameraCommon.thumbDir + "/" + ".nomedia");
			if (!f.exists()) {
	        	f.createNewFile();
			}
		}catch(Exception ex){
		}

		try {
			File cacheFile = new File(com.pelratra.cameraspeed.CameraCommon.cacheDir);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
		}catch(Exception ex){

		}

		try {
	        File f = new File(com.pelratra.cameraspeed.CameraCommon.cacheDir + "/" + ".nomedia");
			if (!f.exists()) {
	        	f.createNewFile();
			}
		}catch(Exception ex){
		}		
	}

	/**
	 * Each call runs a BitmapCaptureTask, given this instance and the button, on a new plain
	 * thread.
	 */
	public void loadThumbnailAsync(ImageButton thumbBtn){
		new Thread(new BitmapCaptureTask(this, thumbBtn)).start();	
		
	}

	/**
	 * Produces lowercase hex with two digits per byte, so the result is 32 characters; a byte 0x0A
	 * gives "a", padded to "0a". getBytes uses the platform default charset. Returns an empty
	 * string only if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
			// Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	        	String h = Integer.toHexString(0xFF & aMessageDigest);
	        	while (h.length() < 2) {
	        		h = "0" + h;
	        	}
	        	hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	// Saves the bitmap into the cache directory and opens a chooser to share it
	public boolean shareImage(Context context,Bitmap bitmap){
		// The shared file is always cacheDir/share.jpg, overwritten on each call; in portrait
		// (rotationMode 0) a mutable copy goes through HImageUtils.BmpRotateLeft first, leaving
		// the caller's bitmap as it is. A failed write shows an error toast and returns false.
		String PATH; boolean flag = true;
		PATH = cacheDir + "/share.jpg";
	    if(com.pelratra.cameraspeed.CameraCommon.rotationMode==0){
		 bitmap = HImageUtils.BmpRotateLeft(bitmap.copy(Bitmap.Config.ARGB_8888, true));
		}
	    File file = new File(PATH);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			
		} catch (Exception e) {
			showToast(context, context.getString(R.string.strErrSave),Toast.LENGTH_SHORT );
			return false;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		// The stream is passed as a raw file URI built from the path.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + PATH));
		context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
		return flag;
	}
	
	/**
	 * Compares whole-hour indices since the epoch: installed in hour 100, the app counts as recent
	 * through hour 123 and not from hour 124. A failed lookup gives an install time of 0, far
	 * outside the window.
	 */
	public static boolean isRecentlyInstalled(Context context) {
		long firstInstallTime= getFirstInstallTime(context) ;
		long curTime = System.currentTimeMillis();
		long t= 3600000;
		return  (Math.abs( (curTime/t ) - (firstInstallTime/t ))  < 24);
	}
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static long getFirstInstallTime(Context context) {
		long firstInstalledTime = 0L;
		try {
			firstInstalledTime = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), 0).firstInstallTime;

		} catch (PackageManager.NameNotFoundException e) {	}
		return firstInstalledTime;
	}
}
