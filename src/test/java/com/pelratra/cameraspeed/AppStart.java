package com.pelratra.cameraspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the host's part of launching the app as a phone would (a back and a front camera,
 * mounted external storage, the launcher activity from the manifest, the preview surface) and writes a picture of the screen.
 * Run it with the command in README.md; tests use its steps too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Camera 0 faces back with sensor orientation 90, and camera 1 faces front at 270.
	 */
	public static void registerCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Starts the manifest's launcher activity with the given intent extras, as the home screen does. */
	public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		registerCameras();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first launcher match is used; a manifest without one makes get(0) throw.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls,
				intent != null ? intent : main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		controller.setup();
		// This runs after setup, so the preview's holder callbacks are already registered.
		emitSurface(controller.get().getWindow().getDecorView());
		return controller;
	}

	/** Robolectric never creates a surface: hand the preview's holder callbacks one, as the system would. */
	public static void emitSurface(View root) {
		if (root instanceof SurfaceView) {
			SurfaceView view = (SurfaceView) root;
			// Layout may leave the view at 0 by 0, so at least 480 by 640 is reported.
			int w = Math.max(view.getWidth(), 480), h = Math.max(view.getHeight(), 640);
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(view.getHolder());
				callback.surfaceChanged(view.getHolder(), android.graphics.PixelFormat.OPAQUE, w, h);
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				emitSurface(((ViewGroup) root).getChildAt(i));
			}
		}
		// Runs the work the callbacks posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the window into a PNG file. */
	public static File screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap refuses a zero side, so a window with no size yet gives a 1 by 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> controller = launch(null);
		// Made absolute so getParentFile is not null in screenshot; the screenFile property
		// overrides the path.
		File file = screenshot(controller.get(), new File(System.getProperty("screenFile", "target/screen.png")).getAbsoluteFile());
		System.out.println("Screen of " + controller.get().getClass().getSimpleName() + " written to " + file);
	}
}
