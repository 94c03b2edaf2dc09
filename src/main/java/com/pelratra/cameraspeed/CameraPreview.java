/*
 * A ViewGroup whose only child is a SurfaceView showing the camera preview. onLayout sizes that
 * child to the picture's aspect ratio and centres it. The SurfaceHolder callbacks bind the
 * controller's camera to the surface and restart the preview when the surface changes.
 * configureParameters reads the effects, scenes, flash modes, FPS ranges, zoom and exposure the
 * camera supports and publishes them into label arrays and CameraCommon flags, which setTorch
 * later reads. Every parameter write goes through applyParameters under CameraCommon.syncLock, and
 * the three preview callbacks share previewLock.
 */
package com.pelratra.cameraspeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
	
	public static String logTag = "selsara";
	
	static int counter = 0;
	public CameraCommon settings;
	public  CameraController cameraController = null;
	public  List sceneModes = new ArrayList();
	public  List colorEffects = new ArrayList();
	public List previewSizes = null;
	public int frameCount = 0;
	public String[] colorEffectLabels;
	public String[] sceneModeLabels;
	/**
	 * The manufacturer is lower-cased once here, so setTorch can match it with a plain contains
	 * check.
	 */
	String manufacturer = Build.MANUFACTURER.toLowerCase();
	/**
	 * BitmapPreviewCallback and FrameProcessCallback both synchronize on this lock, so at most one
	 * of them handles a frame at a time.
	 */
	public final Object previewLock = new Object();
	
	/**
	 * When this is true, BitmapPreviewCallback converts YUV frames natively into the existing
	 * scratchBitmap. When it is false, each frame takes the JPEG round trip in decodeYuvToBitmap.
	 */
	public static boolean useNativeConversion = true;

	FrameListener frameListener;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Each of the three callbacks is created once per view and keeps a reference back to it. This
	 * class registers none of them with the camera.
	 */
	Camera.PreviewCallback bufferedCallback = new BufferedPreviewCallback(this);
	Camera.PreviewCallback frameCallback = new FrameProcessCallback(this);
	Camera.PreviewCallback bitmapCallback = new BitmapPreviewCallback(this);
	Context context;

	/**
	 * The SurfaceView is added as the only child, which is why onLayout uses getChildAt(0).
	 * SURFACE_TYPE_PUSH_BUFFERS is the holder type that older Android releases need for camera
	 * preview; newer releases ignore it.
	 */
	public CameraPreview(Context context) {
		super(context);
		this.context = context;
		this.settings = CameraCommon.getInstance(context);
		surfaceView = new SurfaceView(context);
		this.addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}
	
	/**
	 * The layout is requested so that the child is sized again against the new controller's
	 * settings.
	 */
	public void setController(CameraController cameraController) {
	    this.cameraController = cameraController;
	    this.requestLayout();
    }
	
	public void setFrameListener(FrameListener frameListener) {
		this.frameListener = frameListener;
	}
	
	/**
	 * The surface is bound only when a controller exists. Any exception, including one from
	 * setPreviewDisplay, is ignored.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("selsara", "************* surfaceCreated ************");
		try {
			if (cameraController != null) {
				cameraController.camera.setPreviewDisplay(holder);
			}
			// forceLayout alone does not make onLayout resize the child, because changed may be
			// false. needsLayout makes it do so anyway.
			needsLayout = true;
			forceLayout();
		} catch (Exception exception) {
		}
	}

	/**
	 * The preview is stopped before the surface goes away. Any RuntimeException from stopping is
	 * ignored.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (cameraController != null)
			try {
				cameraController.stopPreviewWithRetry();
			} catch (RuntimeException runtimeException) {
			}
	}

	/**
	 * needsLayout is set by surfaceCreated and startPreview, and cleared by onLayout once it has
	 * laid out the child.
	 */
	boolean needsLayout;
	/**
	 * This runs only while CameraController.inUse is set and the surface exists. cameraController
	 * is used here without a null check, so inUse must be true only while a controller is set. The
	 * steps run in order: stop the preview, relayout, rebind the display, restart. Each failure is
	 * ignored separately.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (CameraController.inUse && holder.getSurface() != null) {
			try {
				cameraController.stopPreviewWithRetry();
			} catch (Exception e) {
			}
			requestLayout();
			try {
				cameraController.camera.setPreviewDisplay(surfaceHolder);
				cameraController.startPreviewWithRetry();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The frame size comes from params.getPreviewSize(), not from pic. The whole frame is encoded
	 * to JPEG at quality 90 and then decoded. For example, a 640x480 NV21 frame is 640*480*3/2 =
	 * 460800 bytes. BitmapFactory returns null if the decode fails.
	 */
	public static Bitmap decodeYuvToBitmap(Camera.Parameters params, Camera.Size pic, byte[] previewFrame) {
		int width = params.getPreviewSize().width;
		int height = params.getPreviewSize().height;
		YuvImage yuvimage = new YuvImage(previewFrame, params.getPreviewFormat(), width, height, null);
		Rect rect = new Rect(0, 0, width, height);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		yuvimage.compressToJpeg(rect, 90, baos);
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}

	/**
	 * This only swaps the camera held by the controller. With no controller it changes nothing and
	 * returns false.
	 */
	public boolean attachCamera(Camera cam) {
		if (cameraController != null) {
			cameraController.camera = cam;
	        requestLayout();
			return true;
		}
		return false;
	}

	/**
	 * This method does not call the camera's startPreview. It binds the display and marks the view
	 * for layout. The result of attachCamera is ignored, so cam gets the display even when no
	 * controller is set.
	 */
	public void startPreview(Camera cam) {
		attachCamera(cam);
		try {
			cam.setPreviewDisplay(surfaceHolder);
		} catch (IOException exception) {
		}
		needsLayout = true;
	    requestLayout();
	}

	
	/**
	 * Rebuilds the effect and scene lists and their labels, sets the capability flags in
	 * CameraCommon, and applies the FPS range and exposure. When basicOnly is true only the four
	 * basic effects and four basic scenes are listed. Returns false when no controller is set.
	 */
	boolean configureParameters(boolean basicOnly) {
        if (cameraController != null) {
            colorEffects.clear();
            List colorModes = cameraController.camera.getParameters().getSupportedColorEffects();
            // For the listed Build.DEVICE values color effects are treated as unsupported.
            // colorEffects then stays empty, and colorEffectLabels is not rebuilt and keeps its
            // previous array.
            if (Build.DEVICE.equalsIgnoreCase("deb") || Build.DEVICE.equalsIgnoreCase("bullhead") || Build.DEVICE.equalsIgnoreCase("angler") || Build.DEVICE.equalsIgnoreCase("shamu")
                || Build.DEVICE.equalsIgnoreCase("flo") || Build.DEVICE.equalsIgnoreCase("flounder") || Build.DEVICE.equalsIgnoreCase("flounder_lte")) {
                colorModes = null;
            }
            // Two passes put the four basic effects first, in the camera's order. The second pass
            // appends the rest, skipping whiteboard and blackboard. For example, supported [aqua,
            // mono, none, whiteboard] with basicOnly false gives [mono, none, aqua].
            if (colorModes != null) {
                for (Iterator iterator = colorModes.iterator(); iterator.hasNext();) {
                    String effect = (String) iterator.next();
                    if (effect.equalsIgnoreCase("NONE")) {
                        colorEffects.add(effect);
                    } else if (effect.equalsIgnoreCase("NEGATIVE")) {
                        colorEffects.add(effect);
                    } else if (effect.equalsIgnoreCase("SEPIA")) {
                        colorEffects.add(effect);
                    } else if (effect.equalsIgnoreCase("MONO")) {
                        colorEffects.add(effect);
                    }
                }
                if (!basicOnly) {
                    for (Iterator iterator = colorModes.iterator(); iterator.hasNext();) {
                        String effect = (String) iterator.next();
                        if (effect.equalsIgnoreCase("NONE")) {
                        } else if (effect.equalsIgnoreCase("NEGATIVE")) {
                        } else if (effect.equalsIgnoreCase("SEPIA")) {
                        } else if (effect.equalsIgnoreCase("MONO")) {
                        } else if (effect.equalsIgnoreCase("whiteboard")) {
                        } else if (effect.equalsIgnoreCase("blackboard")) {
                        } else {
                            colorEffects.add(effect);
                        }
                    }
                }
                // Each label sits at the same index as its effect. Basic effects use string
                // resources and the others are upper-cased, so the example gives the mono label,
                // the none label and "AQUA".
                colorEffectLabels = new String[colorEffects.size()];
                int index = 0;
                for (Iterator iterator2 = colorEffects.iterator(); iterator2.hasNext();) {
                    String effect = (String) iterator2.next();
                    if (effect.equalsIgnoreCase("NONE")) {
                        colorEffectLabels[index++] = getResources().getString(R.string.strEffectNone);
                    } else if (effect.equalsIgnoreCase("NEGATIVE")) {
                        colorEffectLabels[index++] = getResources().getString(R.string.strEffectNegative);
                    } else if (effect.equalsIgnoreCase("SEPIA")) {
                        colorEffectLabels[index++] = getResources().getString(R.string.strEffectSepia);
                    } else if (effect.equalsIgnoreCase("MONO")) {
                        colorEffectLabels[index++] = getResources().getString(R.string.strEffectMono);
                    } else {
                        colorEffectLabels[index++] = effect.toUpperCase();
                    }
                }
            }
			// The local sceneModes below shadows this field. The field is the output list and the
			// local is the camera's supported list.
			this.sceneModes.clear();
			List sceneModes = this.cameraController.camera.getParameters().getSupportedSceneModes();
			if (sceneModes != null) {
				for (Iterator iterator = sceneModes.iterator(); iterator.hasNext();) {
					String sceneMode = (String) iterator.next();
					if (sceneMode.equalsIgnoreCase("auto")) {
						this.sceneModes.add(sceneMode);
					} else if (sceneMode.equalsIgnoreCase("portrait")) {
						this.sceneModes.add(sceneMode);
					} else if (sceneMode.equalsIgnoreCase("landscape")) {
						this.sceneModes.add(sceneMode);
					} else if (sceneMode.equalsIgnoreCase("night")) {
						this.sceneModes.add(sceneMode);
					}
				}
				// This uses the same two-pass ordering as the effects, without exclusions: auto,
				// portrait, landscape and night first, then every other mode.
				if (!basicOnly) {
					for (Iterator iterator = sceneModes.iterator(); iterator
							.hasNext();) {
						String sceneMode = (String) iterator.next();
						if (sceneMode.equalsIgnoreCase("auto")) {
						} else if (sceneMode.equalsIgnoreCase("portrait")) {
						} else if (sceneMode.equalsIgnoreCase("landscape")) {
						} else if (sceneMode.equalsIgnoreCase("night")) {
						} else {
							this.sceneModes.add(sceneMode);
						}
					}
				}
				this.sceneModeLabels = new String[this.sceneModes.size()];
				int index = 0;
				for (Iterator iterator = this.sceneModes.iterator(); iterator
						.hasNext();) {
					String sceneMode = (String) iterator.next();
					if (sceneMode.equalsIgnoreCase("auto")) {
						this.sceneModeLabels[index++] = getResources()
								.getString(R.string.strModeAuto);
					} else if (sceneMode.equalsIgnoreCase("portrait")) {
						this.sceneModeLabels[index++] = getResources()
								.getString(R.string.strModePortrait);
					} else if (sceneMode.equalsIgnoreCase("landscape")) {
						this.sceneModeLabels[index++] = getResources()
								.getString(R.string.strModeLandscape);
					} else if (sceneMode.equalsIgnoreCase("night")) {
						this.sceneModeLabels[index++] = getResources()
								.getString(R.string.strModeNight);
					} else {
						this.sceneModeLabels[index++] = sceneMode.toUpperCase();
					}
				}
			}
			// Both flags are reset before the scan, so a camera that reports no flash modes (a
			// null list) ends with both false.
			CameraCommon.torchSupported = false;
			CameraCommon.autoFlashSupported = false;
			List flashModes = this.cameraController.camera.getParameters()
					.getSupportedFlashModes();
			if (flashModes != null) {
				for (Iterator iterator = flashModes.iterator(); iterator
						.hasNext();) {
					String flashMode = (String) iterator.next();
					// Torch support sets torchSupported, and setTorch returns early when it is
					// false.
					if (flashMode.compareTo(Camera.Parameters.FLASH_MODE_TORCH) == 0) {
						CameraCommon.torchSupported = true;
					} else if (flashMode.compareTo("auto") == 0) {
						CameraCommon.autoFlashSupported = true;
					}

				}
			}
			Camera.Parameters parameters = this.cameraController.camera
					.getParameters();
			// The FPS range is written only when not capturing. The range with the highest minimum
			// wins, and ties keep the earlier range. For example,
			// [[15000,15000],[7000,30000],[30000,30000]] gives 30000-30000. A RuntimeException
			// skips the write, the apply and the sleep.
			if (!CameraCommon.isCapturing) {
				try {
					List<int[]> fpsRanges = parameters
							.getSupportedPreviewFpsRange();
					if (fpsRanges != null) {
						int minFps = 0;
						int maxFps = 0;
						for (int j = 0; j < fpsRanges.size(); j++) {
							int[] curFpsRange = fpsRanges.get(j);
							if (curFpsRange[0] > minFps) {
								minFps = curFpsRange[0];
								maxFps = curFpsRange[1];
							}
						}
						parameters.setPreviewFpsRange(minFps, maxFps);
						Log.d("selsara", "Preview FPS Range = [" + minFps
								+ "-" + maxFps + "]");
					}
					applyParameters(parameters);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				} catch (RuntimeException e) {
				}
			}
			// A model whose name contains the checked string is marked as having no zoom, even
			// when the camera reports zoom support.
			if (this.cameraController.camera.getParameters().isZoomSupported()) {
				if (Build.MODEL.indexOf("YP-GB70") != -1) {
					Log.d("selsara",
							"[Galaxy Player 7] H/W Zoom is not supported.");
					CameraCommon.zoomSupported = false;
				} else {
					Log.d("selsara", "H/W Zoom is supported.");
					CameraCommon.zoomSupported = true;
				}
			} else {
				Log.d("selsara", "H/W Zoom is not supported.");
				CameraCommon.zoomSupported = false;
			}
			// The parameters are read again so the exposure write starts from what the camera
			// holds after the FPS write.
			parameters = this.cameraController.camera.getParameters();
			int maxExposure = parameters.getMaxExposureCompensation();
			int minExposure = parameters.getMinExposureCompensation();
			// CameraCommon.exposure is mapped linearly onto [min, max] using integer division.
			// With min -12 and max 12, a value of 50 gives -12 + 50*24/100 = 0, and 33 gives -12 +
			// 792/100 = -5.
			int ev = CameraCommon.exposure;
			parameters.setExposureCompensation(minExposure
					+ ev * (maxExposure - minExposure) / 100);
			applyParameters(parameters);

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			CameraCommon.exposureRangeSupported = hasExposureRange();
		}
		return cameraController != null;
	}

	/**
	 * This returns false when the parameters cannot be read. Otherwise it returns false only when
	 * both bounds are 0, which the Camera API uses to mean that exposure compensation is not
	 * supported.
	 */
	boolean hasExposureRange() {
		Camera.Parameters params;
		try {
			params = cameraController.camera.getParameters();
			if (params == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		int maxExp = params.getMaxExposureCompensation();
		int minExp = params.getMinExposureCompensation();
		return maxExp != 0 || minExp != 0;
	}
	
	/**
	 * Precondition: cameraController must be set. The macro or auto focus mode is applied, the
	 * method waits 100 ms, then starts the focus scan. The mode stays set afterwards, and
	 * resetFocus restores it only for a continuous-picture default.
	 */
	public void autoFocus(boolean macro, Camera.AutoFocusCallback listener) {
        Camera.Parameters params = cameraController.camera.getParameters();
        if (macro) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        } else {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        applyParameters(params);
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
        cameraController.camera.autoFocus(listener);
    }
	
	/**
	 * This acts only when the default mode is continuous-picture. It cancels any running focus
	 * scan, waits 100 ms, then restores that mode. With any other default, the mode set by
	 * autoFocus stays.
	 */
	public void resetFocus() {
        if (CameraCommon.defaultFocusMode != null && CameraCommon.defaultFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraController.camera.cancelAutoFocus();
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
            Camera.Parameters params = cameraController.camera.getParameters();
            params.setFocusMode(CameraCommon.defaultFocusMode);
            applyParameters(params);
        }
    }
	
	public static boolean isContinuousFocus() {
        return CameraCommon.defaultFocusMode != null && CameraCommon.defaultFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
	
	/**
	 * This does nothing without a controller, or when configureParameters found no torch mode. Any
	 * exception inside, such as a null flash mode list or a null sceneMode, is ignored.
	 */
	public void setTorch(boolean newValue) {
	    if (cameraController == null) {
		    return;
		}
	    if (!CameraCommon.torchSupported) return;
		try {
			Camera.Parameters params = cameraController.camera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			if (newValue) {
				// Motorola devices below GINGERBREAD_MR1 use LegacyTorch instead of parameters.
				// Other devices get torch mode only when it is not already set and is listed.
				if (manufacturer.contains("motorola") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				    LegacyTorch torch = new LegacyTorch(this);
				    torch.setEnabled(true);
		        } else if (!Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode()) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		            applyParameters(params);
		        }
		    } else {
		        if (manufacturer.contains("motorola")) {
		            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
		                LegacyTorch torch = new LegacyTorch(this);
	                    torch.setEnabled(false);
		            } else {
		                // On Motorola devices at GINGERBREAD_MR1 or later, flash is set off only
		                // for the auto and portrait scenes. Any other scene is switched to auto
		                // and then back to settings.sceneMode, and the flash mode is not written.
		                if (settings.sceneMode.equalsIgnoreCase("auto") || settings.sceneMode.equalsIgnoreCase("portrait")) {
		                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		                    applyParameters(params);
		                } else {
		                    Camera.Parameters sceneParams = cameraController.camera.getParameters();
		                    sceneParams.setSceneMode("auto");
		                    applyParameters(sceneParams);
		                    sceneParams = cameraController.camera.getParameters();
		                    sceneParams.setSceneMode(settings.sceneMode);
		                    applyParameters(sceneParams);
		                }
		            }
		        } else { 
		            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		            applyParameters(params);
		        }
		    }
		} catch (Exception e) {
		}
	}
	

	/**
	 * The three candidates are passed in the order auto, cloudy daylight, fluorescent. The result
	 * is stored in settings.whiteBalance even when it is null. It is applied to the camera only
	 * when it is not null.
	 */
	public void applyWhiteBalance() {
        if (cameraController == null) {
            return;
        }
		Camera.Parameters cParams = cameraController.camera.getParameters();
		if (cParams == null) {
			return;
		}
		settings.whiteBalance = CameraCommon.findSettableValue(cParams.getSupportedWhiteBalance(), 
		        Camera.Parameters.WHITE_BALANCE_AUTO, Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
		if (settings.whiteBalance != null) {
			cParams.setWhiteBalance(settings.whiteBalance);
			applyParameters(cParams);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only child 0 is laid out, and only when the bounds changed or needsLayout is set. The
		// child keeps the picture's aspect ratio and is centred. For example, a 4000x3000 picture
		// in a 1080x1920 view is wider, so its height is (int)(1080/1.333) = 810 and the child
		// spans 0,555 to 1080,1365.
		if (settings == null)
		    return;
		if (changed || needsLayout) {
			if (getChildCount() > 0) {
				final View child = getChildAt(0);
				// When requestCode is 1001 the box is settings.screenSize instead of the layout
				// bounds. The math is otherwise the same.
				if (CameraCommon.requestCode == 1001) {
					int srcWidth, srcHeight, dstWidth;
					int screenWidth = settings.screenSize.x;
					int screenHeight = settings.screenSize.y;
					int width = screenWidth;
					int height = screenHeight;
					if (settings.pictureSize != null) {
						srcWidth = settings.pictureSize.width;
						srcHeight = settings.pictureSize.height;
					} else {
						srcWidth = screenWidth;
						srcHeight = screenHeight;
					}
					double aspectRatio = (double) srcWidth / srcHeight;
					double viewRatio = (double) screenWidth / screenHeight;
					if (aspectRatio > viewRatio) {
						srcHeight = (int) ((double) width / aspectRatio);
						child.layout(0, (height - srcHeight) / 2,
								width, srcHeight + (height - srcHeight) / 2);
					} else {
						// This branch handles a picture that is narrower than the view. For
						// example, 1920x1080 in 2400x1080 gives dstWidth 1920 and leftMargin 240,
						// so the child spans 240 to 2160.
						dstWidth = (int) ((double) height * aspectRatio);
						int leftMargin = (width - dstWidth) / 2;
						if (leftMargin < 0)
							leftMargin = 0;
						child.layout(leftMargin, 0, dstWidth
								+ leftMargin, height);
					}
				} else {
					int srcWidth, srcHeight, dstWidth;
					int fullWidth = (r - l);
					int fullHeight = (b - t);
					int width = fullWidth;
					int height = fullHeight;
					if (settings.pictureSize != null) {
						srcWidth = settings.pictureSize.width;
						srcHeight = settings.pictureSize.height;
					} else {
						srcWidth = fullWidth;
						srcHeight = fullHeight;
					}
					double aspectRatio = (double) srcWidth / srcHeight;
					double viewRatio = (double) fullWidth / fullHeight;
					if (aspectRatio > viewRatio) {
						srcHeight = (int) ((double) width / aspectRatio);
						child.layout(0, (height - srcHeight) / 2,
								width, srcHeight + (height - srcHeight) / 2);
					} else {
						dstWidth = (int) ((double) height * aspectRatio);
						int leftMargin = (width - dstWidth) / 2;
						if (leftMargin < 0)
							leftMargin = 0;
						child.layout(leftMargin, 0, dstWidth
								+ leftMargin, height);
					}
				}
				// needsLayout is cleared only when a child was laid out. With no child it stays
				// set.
				needsLayout = false;
			}
		}
	}
	
	/**
	 * setParameters is serialized on CameraCommon.syncLock. Failures are ignored, so callers cannot
	 * tell whether the values were applied.
	 */
	void applyParameters(Camera.Parameters params) {
	    synchronized (CameraCommon.syncLock) {
    		try {
    			cameraController.camera.setParameters(params);
    		} catch (Exception e) {
    		}
	    }
	}
}
