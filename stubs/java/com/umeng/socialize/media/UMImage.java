// Stand-in for the Umeng share SDK: an image to share. No sharing app is here to receive it.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, Bitmap bitmap) {
    }
}
