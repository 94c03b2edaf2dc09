/*
 * Lists effect previews for the freeze viewer. Each position is a preset effect number, and its
 * view shows the viewer's thumbnail rendered by EffectThumbnail with that effect. The constructor
 * also sets the viewer's context, which getView uses.
 */
package com.pelratra.cameraspeed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsara.Common.EffectThumbnail;

//-----------------------------------------------------------------------------------------
//Effect thumbnail adapter
//-----------------------------------------------------------------------------------------
public class FreezeEffectAdapter extends BaseAdapter {
	final FreezeViewer viewer;

	public FreezeEffectAdapter(FreezeViewer target, Context c) {
		super();
		this.viewer = target;
		this.viewer.context = c;
	}

	public int getCount() {
		// Fixed count of 86, so effect positions run from 0 to 85.
		return 86;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		com.selsara.Common.ThumbnailView imageView;
		if (convertView == null) {
			imageView = new com.selsara.Common.ThumbnailView(viewer.context);
		} else {
			imageView = (com.selsara.Common.ThumbnailView) convertView;
		}
		try {
			imageView.setContentDescription("effect number " + position);
			imageView.setImageBitmap(EffectThumbnail.create(viewer.context, viewer.thumbnail, position));
		} catch (Throwable ex) {
			// A failed render leaves the view blank instead of showing the image it last held.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
