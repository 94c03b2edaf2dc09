package com.pelratra.cameraspeed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.selsara.Common.AnimatedGifThread;
import com.selsara.Common.HGallery;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.ImageFileUtil;
import com.selsara.Common.MemoryCleaner;
import com.selsara.Common.PreviewLoader;

import java.io.File;
import java.util.ArrayList;

public class CozyImgViewer extends Activity implements AdapterView.OnItemSelectedListener {
	
	static Bitmap currentBitmap = null;
	static Bitmap previousBitmap = null;
	static Bitmap olderBitmap = null;
	static Bitmap decodedBitmap = null;
	static boolean enabled = true;
	
	LinearLayout viewerLayout;
	LinearLayout bottomLayout;
	FrameLayout buttonFrame;
	LinearLayout buttonLayout;
	
	ImageButton deleteButton;
	ImageButton shareButton;
	ImageButton effectButton;	
	ImageButton gifButton;
	ImageButton cropButton;
	ImageButton fullscreenButton;
	TextView positionText;
	TextView positionTextAlt;
	String cropFileName;
	
	int thumbWidth;
	int thumbHeight;

	int lastSequenceStart = -1;
	int lastSequenceEnd = -1;
	int selectedIndex;
	
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* No title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.activity_image_viewer );
		viewerLayout = (LinearLayout) findViewById(R.id.layoutViewer);
		viewerImage = (ImageView) findViewById(R.id.imgViewer);
		
		/* Turn on Full-Screen mode */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		/* Get application info */
		appConfig = CameraCommon.getInstance(this);
		
		/* Determine how big we really are */
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// The area is int; it overflows only beyond about 46340 by 46340 pixels.
		screenArea = screenWidth * screenHeight;
		
		setRequestedOrientation ( orientation );
		CameraCommon.rotationMode = orientation;
		handler = new CozyHandler( this );		 
		
		ensureDirectories();
		
		MemoryCleaner.clean();
		System.gc();		
		System.gc();
		
		orientationListener = new CozyOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
		
		bottomLayout = (LinearLayout) findViewById(R.id.LayoutBottom);
		buttonFrame = (FrameLayout) findViewById(R.id.LayoutBtnFrame);
		buttonLayout = (LinearLayout) findViewById(R.id.LayoutBtn);
		deleteButton = (ImageButton) findViewById(R.id.BtnDelete);
		shareButton = (ImageButton) findViewById(R.id.BtnShare);
		effectButton = (ImageButton) findViewById(R.id.BtnEffect);
		gifButton = (ImageButton) findViewById(R.id.BtnGIF);
		cropButton = (ImageButton) findViewById(R.id.BtnCrop);
		fullscreenButton = (ImageButton) findViewById(R.id.BtnFullscreen);
		
		Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		positionTextAlt = (TextView) findViewById (R.id.textPostionR);
		positionTextAlt.setTypeface( light );
		positionText = (TextView) findViewById (R.id.textPosition);
		positionText.setTypeface( light );
		
		deleteButton.setOnClickListener( clickListener );
		shareButton.setOnClickListener( clickListener );
		effectButton.setOnClickListener( clickListener );
		gifButton.setOnClickListener( clickListener );		
		gifButton.setOnLongClickListener(longClickListener);
		cropButton.setOnClickListener( clickListener );
		fullscreenButton.setOnClickListener( clickListener );
		findViewById(R.id.BtnSave).setOnClickListener( clickListener );
		
		deleteButton.setOnTouchListener( touchListener );
		shareButton.setOnTouchListener( touchListener );
		effectButton.setOnTouchListener( touchListener );
		gifButton.setOnTouchListener( touchListener );
		cropButton.setOnTouchListener( touchListener );
		fullscreenButton.setOnTouchListener( touchListener );
		findViewById(R.id.BtnSave).setOnTouchListener( touchListener );
		
		thumbWidth = 45;
		thumbWidth = CameraCommon.dpToPx(context, thumbWidth);
		thumbHeight = thumbWidth;
		
		if( imageController == null ) {
			/* New image loading and editing toolbox */
			imageController = new PreviewLoader( this, viewerImage );
			imageController.setScaleListener(handler, 2);
			imageController.setTapListener(handler, 3);
			imageController.setFlingListener(handler, 12, 13, 15, 14);
		}
	}
	
	/* Create the output directories */
	void ensureDirectories() {
		
		String state = Environment.getExternalStorageState();
		
		if( state.equals( Environment.MEDIA_MOUNTED) ) {			
			try {
				File base = new File( CameraCommon.baseDir );
				if( !base.exists() )
					base.mkdirs();
				}
			catch( Exception e ) {
				storageError = true;	
				return;
			}
			try {
				File thumbs = new File( CameraCommon.thumbDir );			
				if( !thumbs.exists() )
					thumbs.mkdirs();
			}
			catch( Exception e ) {
			}
				
		}
		else {
			storageError = true;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		CameraCommon.isStopped = false;		
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* Select the cropped picture, saved under the name given to the crop request */
		if( requestCode == 2 && resultCode == RESULT_OK && new File( CameraCommon.baseDir + "/" + cropFileName ).exists() )
			appConfig.selectedFileName = cropFileName;
	}
	
	View.OnTouchListener touchListener = new ViewerTouchListener(this);
	View.OnClickListener clickListener = new ViewerClickListener(this);
	View.OnLongClickListener longClickListener = new ViewerLongClickListener(this);

	
	@Override
	public void onDestroy() {
		// The listener was disabled in onPause, so here it is only released.
		orientationListener = null;
		
		if( imageController != null ) {
			imageController.releaseImage();
			imageController = null;
		}
		
		if( currentBitmap != null ) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
		
		CameraCommon.recycleImageView(viewerImage);
		super.onDestroy();
		appConfig = null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key is always passed on first. The method then reports camera, focus and zoom key
		// downs as handled so they have no other effect.
		super.dispatchKeyEvent(event);
		
		boolean handled = true;
		int keyCode;

		if (event.getAction() != KeyEvent.ACTION_UP) {
			/* Consume the camera, focus and zoom keys */
			keyCode = event.getKeyCode();

			switch (keyCode) {
				
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_FOCUS:
				case KeyEvent.KEYCODE_ZOOM_IN:
				case KeyEvent.KEYCODE_ZOOM_OUT: {
					break;
				}
				default: {
					handled = false;
					break;
				}

			}
		} 
		return handled;
	}
	
	/* Function to pass the bitmap to be displayed to the loader */
	void loadCurrentBitmap() {
		if( null != imageController ) {
			// The value -2 and the numbers passed here are the loader's own parameters. The same
			// call in rotateCurrentImage passes 70 where this one passes zoomPercent.
			imageController.setBitmap(currentBitmap,
					-2,
					CameraCommon.zoomPercent,
					50, 1600);
		}
	}
	
	void rotateCurrentImage() {
		
		if( imageController == null )
			return;
		
		if( AnimatedGifThread.frame == null)
			return;
		
		Bitmap oldBitmap = currentBitmap;
		
		/* Create a new empty bitmap */
		currentBitmap = Bitmap.createBitmap(AnimatedGifThread.frame.getHeight(), AnimatedGifThread.frame.getWidth(), Bitmap.Config.ARGB_8888);
		
		/* Guard-code */
		if( currentBitmap == null )
			return;
		
		HImageUtils.ROTATERIGHT(AnimatedGifThread.frame, currentBitmap);
		
		imageController.setBitmap(currentBitmap,
				-2,
				70,
				50, 1600);
		
		// The old bitmap is recycled only after the loader holds the new one.
		if( oldBitmap != null )
			oldBitmap.recycle();
	}
	
	synchronized void saveEditedImage() {
		
		Bitmap bitmapToSave = imageController.getBitmap();
		if( bitmapToSave != null ) {
			CameraCommon.metadataHolder.setOrientation(CameraCommon.exifOrientation);
			CameraCommon.metadataHolder.update();
			
			Bitmap thumb = CameraCommon.saveBitmapWithThumb(
					CameraCommon.baseDir,
					CameraCommon.thumbDir,
					bitmapToSave,
					270,
					CameraCommon.metadataHolder
			);
			
			if( thumb != null ) {
				Toast.makeText(this,
					"[CozyCamera] " + getString(R.string.strSuccessSave),
					Toast.LENGTH_SHORT).show();
												
				/* Update file names array and adapter */
				fileNames = HImageUtils.listImageFiles( CameraCommon.baseDir );
				
				if (fileNames != null) {
					adapter = new CozyImgAdapter(this, this);
					gallery.setAdapter(adapter);
					gallery.setOnItemSelectedListener(this);
					// The saved image is not selected here; the selection goes back to the file
					// last chosen (selectedFileName). indexOfFile returns -1 when that file is not found.
					gallery.setSelection(indexOfFile( appConfig.selectedFileName ) );
					gallery.invalidate();
				}

			}
			else {
				
				Toast.makeText(this, getString(R.string.strErrSave), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		
		ImageFileUtil.start(CameraCommon.baseDir, CameraCommon.thumbDir);
		
		fileNames = HImageUtils.listImageFiles( CameraCommon.baseDir );
		
		// A null list means there are no photos. In that case the gallery and adapter are not set
		// up, and later code checks adapter for null.
		if( fileNames == null )
			/* Show the "No Photos" image view */
			((ImageView)findViewById(R.id.imgNoPhoto)).setVisibility(View.VISIBLE);
		else
			((ImageView)findViewById(R.id.imgNoPhoto)).setVisibility(View.INVISIBLE);
		
		if (fileNames != null) {
			gallery = (HGallery)findViewById(R.id.gallery);
			adapter = new CozyImgAdapter( this, this );
			gallery.setAdapter( adapter );
			gallery.setOnItemSelectedListener( this );
		}
		
		lastSequenceStart = -1;
		lastSequenceEnd = -1;
			
		// The current default handler is kept so onPause can put it back. This pairs every
		// onResume with one onPause.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler( new CozyUncaughtHandler( this ) );
		
		// A requested exit closes the viewer before any thread or listener is started.
		if( CameraCommon.exitRequested )
			finish();

		/* Only continue if the storage is usable */
		else if( storageError == false ) {
			
			if( appConfig.outputUri != null ) {
				shareButton.setImageResource(R.drawable.img_btn_upload);
			}
			else {
				shareButton.setImageResource(R.drawable.img_btn_share);
			}
			
			if( imageController == null ) {
				/* New image loading and editing toolbox */
				imageController = new PreviewLoader( this, viewerImage );
				/* Event listener */
				imageController.setScaleListener(handler, 2);
			}
			
			if( adapter != null )
				 if( appConfig.selectedFileName.length() > 0 ) {
						/* Jump back to the selected image */
						gallery.setAdapter( adapter );
						gallery.setSelection( indexOfFile( appConfig.selectedFileName ) );
				 }
				
			// The zoomPercent of 100 is read by loadCurrentBitmap just below.
			CameraCommon.zoomPercent = 100;
			
			/* Reset the path of the preview image */
			lastPath = "";
			/* Clear out the indicator */
			setPositionText("");
			
			orientationListener.enable();
			
			/* Create a new background thread */
			loaderThread = new ImageUpdateThread2(this);
			loaderThread.start();
			
			loadCurrentBitmap();
			
			CameraCommon.setBrightnessLevel( this, CameraCommon.brightness );
			handler.sendEmptyMessageDelayed(11, 1000);
			
			applyOrientationToButtons( orientation, false /* no animation */ );
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Thread.setDefaultUncaughtExceptionHandler( defaultExceptionHandler );
		orientationListener.disable();
		
		ImageFileUtil.stop();
		
		/* No memory card available; Can't do anything */
		if( storageError ) {
			// Without storage, the process ends when the viewer pauses.
			System.exit(1);
		}
		
		if( scanThread != null ) {
			scanThread.stopRequested = true;
			scanThread = null;
		}
		
		if( loaderThread != null ) {
			// The loader must stop before the shared GIF frame below is recycled. Otherwise it
			// could still be reading that frame.
			loaderThread.waitUntilStopped();
			loaderThread = null;
		}
		
		if( AnimatedGifThread.frame != null ) {
			AnimatedGifThread.frame.recycle();
			AnimatedGifThread.frame = null;
		}	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean handled = false;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			
			// Back first leaves full-screen mode by restoring the bars; it closes the viewer only
			// from the normal view.
			if( fullscreenButton.getVisibility() == View.GONE ) {
				bottomLayout.setVisibility( View.VISIBLE );
				buttonLayout.setVisibility( View.VISIBLE );
				fullscreenButton.setVisibility( View.VISIBLE );
				applyOrientationToButtons( orientation, false /* no animation */ );
			}
			else
				finish();
			handled = true;
			break;
		}
		case KeyEvent.KEYCODE_MENU: {
			
			// Menu hides the bars. clearAnimation comes first because a view with a fill-after
			// animation can stay drawn after GONE.
			if( fullscreenButton.getVisibility() != View.GONE ) {

				bottomLayout.setVisibility( View.GONE );
				
				buttonLayout.clearAnimation();
				buttonLayout.setVisibility( View.GONE );
				
				fullscreenButton.clearAnimation();
				fullscreenButton.setVisibility( View.GONE );
			}
			handled = true;
			break;
		}

		default:
			break;
		}
				
		return handled;
	}

	int screenWidth;
	int screenHeight;
	int screenArea;
	int orientation = Configuration.ORIENTATION_PORTRAIT;
	int rotation;
	public CameraCommon appConfig;
	ArrayList fileNames;
	SpinnerAdapter adapter;
	HGallery gallery;
	PreviewLoader imageController;
	
	ImageView viewerImage;
	
	String currentPath = "";
	String lastPath = "";
	String snapshotPath = "";
	public boolean storageError = false;
	
	int sequenceStart = -1;
	int sequenceEnd = -1;
	
	ImageUpdateThread2 loaderThread;
	AnimatedGifThread scanThread;
	public CozyHandler handler;
	
	OrientationEventListener orientationListener = null;
	
	boolean rotating = false;
	Object syncLock = new Object();
	Object syncLockAlt = new Object();
	
	/* Get a reference to this - we need it in numerous places */
	Context context = this;
	
	Activity activity = this;
	
	boolean resumedFlag = false;
	
	@Override
	public void onItemSelected(AdapterView list, View v, int index, long l ) {
		
		try {
			/* Update indicator */
			setPositionText( "" + (index+1) + "/" + list.getCount() );
			
			/* Guard-code */
			if( appConfig == null) {
				gifButton.clearAnimation();
				gifButton.setVisibility(View.GONE);
				return;
			}
				
			appConfig.selectedFileName = (String) fileNames.get(index);
			currentPath = CameraCommon.baseDir + "/" + fileNames.get(index);
			rotation = 0;
			selectedIndex = index;
			
			try {
				sequenceStart = findSequenceStart( index );
				sequenceEnd = findSequenceEnd( index );
			} catch( Exception e ) {
				gifButton.clearAnimation();
				gifButton.setVisibility(View.GONE);
				return;
			}
			
			/* Update the gif generator -- but only if the list boundaries really changed */
			if( sequenceStart != lastSequenceStart || sequenceEnd != lastSequenceEnd ) {
				
				lastSequenceStart = sequenceStart;
				lastSequenceEnd = sequenceEnd;
				
				/* Hide the button */
				gifButton.clearAnimation();
				gifButton.setVisibility(View.GONE);
				
				/* Update the data source */
				((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
			}
		} catch( NullPointerException e ) {
			if( appConfig == null )
				return;
			appConfig.selectedFileName = "";
			currentPath = "";
		}

		/* Enable the "Create GIF" button if necessary */
		if( Math.abs( sequenceStart - sequenceEnd ) + 1 >= 2 ) {
			// The first index is the higher one, so this checks that index lies inside the run.
			// isShown() keeps the zero-length rotate from being restarted on every selection
			// inside the same run.
			if( index <= sequenceStart && index >= sequenceEnd && gifButton.isShown() == false ) {
				
				Animation animation;
				gifButton.setVisibility(View.VISIBLE);
				
				if( orientation == 0 ) {
					// A zero-duration rotate with fillAfter holds the button turned 90 degrees,
					// matching the other buttons in orientation 0.
					animation = new RotateAnimation(90, 90, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
				}
				else {
					animation = new RotateAnimation(0, 0, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5, RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
				}
				
				animation.setFillAfter(true);
				animation.setDuration(0);
				gifButton.startAnimation(animation);
			}
		}
		else {
			/* Too little images - hide it */
			gifButton.clearAnimation();
			gifButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView arg0) {
		/* We have nothing to do here */
	}
	
	/* Decodes the selected image, or schedules a scan for gif files */
	synchronized void decodeCurrentImage() {
		
		/* Get the path so that we make sure it does not change
		 * while we are decoding the image
		 */
		snapshotPath = new String(currentPath);
		if (snapshotPath.equalsIgnoreCase("")) {
			return;
		}
		/* The sample size is taken from the view, so wait until it has been laid out */
		if( viewerImage.getWidth() == 0 || viewerImage.getHeight() == 0 )
			return;
		
		/* Skip decoding when the path has not changed */
		if ( !snapshotPath.equalsIgnoreCase(lastPath) ) {
			
			/* Get rid of any running scans */
			handler.removeMessages(7);
			if (CozyImgViewer.this.scanThread != null) {
				CozyImgViewer.this.scanThread.stopRequested = true;
				CozyImgViewer.this.scanThread = null;
			}
			
			// GIF files are not decoded here. Message 7 is sent 200 ms later and lastPath is set
			// first, so repeated calls do not schedule it again.
			if (snapshotPath.contains(".gif")) {
				lastPath = snapshotPath;
				handler.sendEmptyMessageDelayed(7, 200);
				return;
			}
			
			try {
				
				BitmapFactory.Options dimensions = new BitmapFactory.Options();
				
				long fileSize = new File(snapshotPath).length();
				
				// An empty file is marked as handled, but decoding still goes on. decodeFile then
				// returns null and no bitmap changes.
				if( fileSize == 0 ) {
					lastPath = snapshotPath;
				}
				
				dimensions.inJustDecodeBounds = true;
				dimensions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				
				try {					
					BitmapFactory.decodeFile( snapshotPath, dimensions );
					// The first decode reads only the bounds. The sample size reduces the image
					// toward the ImageView size, so a large photo is not decoded at full
					// resolution.
					int factor = HImageUtils.calculateInSampleSize(dimensions, viewerImage.getWidth(), viewerImage.getHeight());
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = factor;
					decodedBitmap = BitmapFactory.decodeFile(snapshotPath, options);
						
					if( decodedBitmap != null ) {
						/* Recycle the oldest bitmap unless it is still in use */						
						if( olderBitmap  != null )
							if( olderBitmap != previousBitmap )
								 if( !decodedBitmap.equals(previousBitmap) ) {
									olderBitmap.recycle();
									olderBitmap = null;
								 }
						olderBitmap = previousBitmap;		
						previousBitmap = currentBitmap;
						// Adding 90 to the rotation means a freshly selected image (rotation 0) is
						// shown turned 90 degrees.
						currentBitmap = CameraCommon.rotateBitmap(decodedBitmap, ( rotation + 90 ) % 360 );   
							
						// When rotateBitmap returns no new bitmap, or returns one of the held
						// bitmaps, the decoded bitmap is shown itself. It must not be recycled in
						// that case. Message 1 is sent on both branches.
						if( currentBitmap == null || decodedBitmap.equals(currentBitmap) || decodedBitmap.equals(previousBitmap) ) {
							/* No separate rotated copy; show the decoded bitmap itself */
							currentBitmap = decodedBitmap;
							handler.sendEmptyMessage(1);
						}
						else {
							// The rotated copy has replaced the decoded bitmap here, so the source
							// is no longer needed.
							decodedBitmap.recycle();
							decodedBitmap = null;
							handler.sendEmptyMessage(1);
						}
					}
				} catch( Throwable outOfMemory ) {
					System.gc();
					System.gc();
					
					/* Give up */
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						
					}
					return;
				}
			}
			catch( Exception e ) {
				System.gc();
				System.gc();
				
				/* Give up */
				try {
					Thread.sleep(400);
				} catch (InterruptedException interrupted) {
					
				}
				return;
			}
		}
		
		lastPath = snapshotPath;
	}
	
	/* Ask the user to confirm deleting the current photo */
	void showDeleteHint() {
		/* Hide the bottom button bar while the popup is shown */
		buttonFrame.setVisibility(View.GONE);
		Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_btn_delete)).getBitmap();
		CameraCommon.showPopup( viewerLayout, icon, getResources().getString(R.string.strDeleteImage), handler, 4, 5, 6, false);
	}
	
	/* Deletes the selected file, its thumbnail and its media provider entries */
	public void deleteCurrentFile(){
		try {
			// selectedFileName is empty when nothing is selected or
			// after a failed selection.
			if (appConfig.selectedFileName.isEmpty() || appConfig.selectedFileName.length() < 1) {
				/* Nothing selected, nothing to delete */
				return; 
			}
			// The index is read before removal, so the selection can stay at the same position
			// afterwards.
			int i = indexOfFile( appConfig.selectedFileName );
			
			/* Find the id from the media provider */		
			String mediaId = findMediaIdByPath(CameraCommon.baseDir + "/" + appConfig.selectedFileName);
			
			File file = new File(CameraCommon.baseDir + "/" + appConfig.selectedFileName);
		
			if (file.delete()) {
				/* Remove the file from storage */
				if( file.exists() )
					file.delete();
	
				/* Remove the thumbnail from storage */
				File thumb = new File( CameraCommon.thumbDir + "/" + appConfig.selectedFileName );
				thumb.delete();
				
				if( thumb.exists() )
					thumb.delete();
	
				/* If an id is available, delete the entry from the media provider */
				if( mediaId.length() > 0 ) {
					deleteMediaEntry( mediaId );
					deleteThumbnailEntry( mediaId );
				}
				
				fileNames.remove( appConfig.selectedFileName );
				fileNames.trimToSize();
	
				/* Refresh list */
				((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
				
				if (fileNames.size() > 0) {
					// When the last item was deleted, the new last item is selected.
					if( i >= fileNames.size() ) {
						gallery.setSelection( fileNames.size() - 1 );				
					}
					else if ( i >= 0) {
						gallery.setAdapter( adapter );
						gallery.setSelection( i );
					}
				} else
					/* Or it will get stuck on last loaded image */
					imageController.clear();
				
				gallery.invalidate();
				
			}
		} catch( Exception e ) {
			/* Is not a big deal */
		}
	}
	
	/* Returns a media ID or empty string if the media provider has no information on a file */
	String findMediaIdByPath(String path) {
		
		String where = "";
		String projection[] = new String[] { MediaStore.Images.Media._ID };
		
		where = MediaStore.Images.Media.DATA + "=?";
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, new String[] { path }, null);
		
		String mediaId = "";
		if ((cursor != null) && (cursor.moveToFirst()))
			mediaId = cursor.getString(cursor.getColumnIndex(projection[0]));
		
		// This throws when the query returns null. deleteCurrentFile catches it before anything is
		// deleted.
		cursor.close();
		
		return mediaId;
	}
	
	public void deleteMediaEntry(String mediaId) {
		getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " = ?", new String[] { "" + mediaId });
	}
	
	public void deleteThumbnailEntry(String mediaId) {
		getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[] { "" + mediaId });
	}
	
	/* Function to find the position of a particular file in the gallery */
	int indexOfFile( String name ) {
		
		int result = -1;
		
		for( int i = 0; i < fileNames.size(); i++ ) {
			// Names are matched without regard to case, and the first match wins.
			if( ((String) fileNames.get(i)).equalsIgnoreCase(name) ) {
				/* Found */
				result = i;
				break;
			}
		}
		
		return result;
	}
		
	/* Rotates the action bar buttons according to the given orientation */
	void applyOrientationToButtons( int orientation, boolean animate ) {
		
		/* Apply to all */
		if( deleteButton.isShown() ) CameraCommon.rotateViewAnimated(deleteButton, orientation, animate);
		if( shareButton.isShown() ) CameraCommon.rotateViewAnimated(shareButton, orientation, animate);
		if( effectButton.isShown() ) CameraCommon.rotateViewAnimated(effectButton, orientation, animate);
		if( cropButton.isShown() ) CameraCommon.rotateViewAnimated(cropButton, orientation, animate);
		if( fullscreenButton.isShown() ) CameraCommon.rotateViewAnimated(fullscreenButton, orientation, animate);
		if( gifButton.isShown() ) CameraCommon.rotateViewAnimated(gifButton, orientation, animate);
		if( findViewById(R.id.BtnSave).isShown() ) CameraCommon.rotateViewAnimated(findViewById(R.id.BtnSave), orientation, animate);
		
		if( orientation == 0 ) {
			positionText.setVisibility(View.GONE);
			positionTextAlt.setVisibility(View.VISIBLE);
		} else {
			positionTextAlt.setVisibility(View.GONE);
			positionText.setVisibility(View.VISIBLE);
		}
		
		if( adapter != null )
			/* Enforce a refresh of the current item */
			((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
	}
	
	public void startFileScan() {
		/* A scan in progress? */
		if (scanThread != null) {
			scanThread.stopRequested = true;
			scanThread = null;
		}
		/* Create a new background scan thread */
		scanThread = new AnimatedGifThread(context, lastPath, handler, 8);
		scanThread.start();
	}

	/* Walks forward from the given index while the timestamps in the
	 * file names follow each other; returns the last index of that run
	 */
	private int findSequenceStart( int index ) {
		String current = (String) fileNames.get(index);
		
		if (isJpegFile(current) == false)
			return index;
		
		int last = index;
		long previousNumber;
		
		try {
			// Digits 6-7 and 9-14 of the name are joined into one number, so neighbouring shots
			// differ by 1. For example "IMG_2014_123045.jpg" gives "14" + "123045" = 14123045. A
			// name shorter than 15 characters throws here and the run is just this index.
			previousNumber = Integer.valueOf( current.substring(6, 8) + current.substring(9, 15 ) );
		}
		catch( Exception e ) {
			/* The name carries no timestamp */
			return index;
		}
		
		// The walk runs toward higher indices. A file stays in the run while it is a JPG and its
		// number is within 1 of the last member's. The first file that breaks either rule ends the
		// walk, so the run is always contiguous.
		for (int i = index; i < fileNames.size(); i++ ) {
			
			String name = (String) fileNames.get(i);
			// This substring is outside the try, so a name shorter than 15 characters throws out
			// of the method. onItemSelected catches that and hides the GIF button.
			String stamp = name.substring(6, 8) + name.substring(9, 15 );
			long number;
			
			try {
				// Integer.valueOf caps the number at 2147483647. Eight digits such as 14123045
				// fit, and anything that does not parse is skipped rather than ending the run.
				number = Integer.valueOf( stamp );
			}
			catch( NumberFormatException e ) {
				/* Skip names without a numeric timestamp */
				continue;
			}
			
			if (isJpegFile(name) == false || Math.abs( number - previousNumber ) > 1)
				break;
			
			last = i;
			previousNumber = number;
		}
		
		return last;
	}
	
	/*
	 * As opposed to the "start" function,
	 * this walks backwards and returns the first index of the run
	 */
	private int findSequenceEnd(int index) {
		int first = index; /* Init index to the file that was passed */
		String current = (String) fileNames.get(first);
		
		if (isJpegFile(current) == false)
			return first;
		
		int currentNumber;
		
		try {
			currentNumber = Integer.valueOf( current.substring(6, 8) + current.substring(9, 15 ) );
		}
		catch( Exception e ) {
			return index;
		}		

		int previous;
		
		// This mirrors findSequenceStart but walks toward index 0, so the value returned is never
		// greater than index. Callers rely on sequenceEnd <= index <= sequenceStart.
		for (int i = index - 1; i >= 0; i-- ) {
			
			String name = (String) fileNames.get(i);
			String stamp = name.substring(6, 8) + name.substring(9, 15 );
			
			try {
				previous = Integer.valueOf( stamp );
			}
			catch( NumberFormatException e ) {
				/* Skip names without a numeric timestamp */
				continue;
			}
			
			if (isJpegFile(name) == false || Math.abs( previous - currentNumber ) > 1 ) {
				/* No valid file, or not part of the sequence anymore */
				break;
			}
			
			/* This one is a member of the sequence */
			first = i;
			currentNumber = previous;
		}
		
		/* Return the position of the topmost member of the sequence */
		return first;
	}
	
	void setPositionText( String position ) {
		positionTextAlt.setText( position );
		positionText.setText( position );	
	}
	
	final boolean isJpegFile( String fileName ) {
		// Everything after the first dot is compared. So "a.b.jpg" gives "b.jpg", which does not
		// count, and a name with no dot is compared as a whole.
		return fileName.substring(fileName.indexOf(".") + 1).compareToIgnoreCase("JPG") == 0;
	}
}
