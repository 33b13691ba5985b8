package com.quanetia.android.biometric.liveface56;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a JPEG face image; null when the data is not an image.
 */
final class ImageDecoder {
    static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
