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
        setImageDrawable(new RoundedBitmapDrawable(
                getContext().getResources(), bitmap));
    }
}
