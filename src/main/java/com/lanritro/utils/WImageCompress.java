package com.lanritro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down so neither side exceeds MAX_SIDE pixels and saves it as a JPEG beside the
 * original, for upload.
 */
public class WImageCompress {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Returns the compressed copy's path, or the original path when the picture can't be decoded
     * or written.
     */
    public static String compressImage(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        File source = new File(imagePath);
        File folder = WFileUtils.DIR_IMAGE != null && WFileUtils.DIR_IMAGE.isDirectory() ? WFileUtils.DIR_IMAGE : source.getParentFile();
        File target = new File(folder, "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return imagePath;
        } finally {
            bitmap.recycle();
        }
    }
}
