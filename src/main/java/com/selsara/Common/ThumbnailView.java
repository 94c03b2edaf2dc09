package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {

    public ThumbnailView(Context context) {
        super(context);
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap clears the view; the rounded drawable needs a bitmap.
        setImageDrawable(bitmap == null ? null : new RoundedBitmapDrawable(
                getContext().getResources(), bitmap));
    }
}
