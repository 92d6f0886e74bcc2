/*
 * Pairs an image file path with its loaded Bitmap.
 */
package com.elrovo.express.data;

import android.graphics.Bitmap;

public class MImage {
    public String mImgPath;
    public Bitmap mBitmap;
}
