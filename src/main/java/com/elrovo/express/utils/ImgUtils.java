package com.elrovo.express.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers for graphics.AutoScaleDrawable.
 */
public class ImgUtils {

    /**
     * Rewrites a photo whose EXIF orientation says it is turned so that its pixels stand upright.
     * The rewritten JPEG has no EXIF, so a second call leaves it alone.
     */
    public static void rotateImageToNormal(String path) {
        try {
            int degrees;
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
            Bitmap src = BitmapFactory.decodeFile(path);
            if (src == null) return;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh stream over the file (without mark support, so callers reopen it for a second
     * pass), or null when it cannot be opened.
     */
    public static InputStream getFallbackImageStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The largest power of two that keeps the decoded image at least as big as the request.
     */
    public static int calculateSampleSizeLocked(int reqWidth, int reqHeight, int srcWidth, int srcHeight) {
        int sampleSize = 1;
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Sets matrix to scale the bitmap so it covers bounds, centred, with the overflow cut off by
     * the caller's clip (like ImageView's CENTER_CROP).
     */
    public static void updateDrawMatrixLocked(Rect bounds, Bitmap bitmap, Matrix matrix) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int vw = bounds.width();
        int vh = bounds.height();
        float scale;
        float dx = 0;
        float dy = 0;
        if (bw * vh > vw * bh) {
            scale = (float) vh / (float) bh;
            dx = (vw - bw * scale) * 0.5f;
        } else {
            scale = (float) vw / (float) bw;
            dy = (vh - bh * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx) + bounds.left, Math.round(dy) + bounds.top);
    }
}
