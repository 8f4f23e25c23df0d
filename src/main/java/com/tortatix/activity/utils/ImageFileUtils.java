package com.tortatix.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.brimemex.tool.console.log.PLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images for the page: shrunk to fit maxWidth x maxHeight (a size below 1 sets no bound) and
 * written as JPEG at the given quality (80 when it is not 1..100).
 */
public class ImageFileUtils {

    /**
     * A new empty file for the camera to write to.
     */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        try {
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        } catch (IOException e) {
            PLog.e(e.toString());
            return null;
        }
    }

    /**
     * As scaleImage, with null for a failure.
     */
    public static File compressImage(Activity activity, String path, int maxWidth, int maxHeight, int quality) {
        try {
            return scaleImage(activity, path, maxWidth, maxHeight, quality);
        } catch (Exception e) {
            PLog.e(e.toString());
            return null;
        }
    }

    /**
     * The shrunk image in a new file of the cache folder, which the caller deletes.
     */
    public static File scaleImage(Activity activity, String path, int maxWidth, int maxHeight, int quality) throws IOException {
        byte[] jpeg = toJpeg(path, maxWidth, maxHeight, quality);
        File file = new File(activity.getCacheDir(), "pw_act_upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file;
    }

    /**
     * The shrunk image as Base64 (no line breaks).
     */
    public static String encodeImage(String path, int maxWidth, int maxHeight, int quality) throws IOException {
        return Base64.encodeToString(toJpeg(path, maxWidth, maxHeight, quality), Base64.NO_WRAP);
    }

    private static byte[] toJpeg(String path, int maxWidth, int maxHeight, int quality) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
        }
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality >= 1 && quality <= 100 ? quality : 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
