package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Thumbnail of one effect preset for the effect list.
 */
public class EffectThumbnail {

	/** Returns a copy of the small source bitmap with the preset applied. */
	public static Bitmap create(Context context, Bitmap source, int effect) {
		return ImageEffects.applyPresetFilter(context, source, effect, true);
	}
}
