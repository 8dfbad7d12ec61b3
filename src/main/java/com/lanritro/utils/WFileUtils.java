package com.lanritro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage and turning picked content into local file paths.
 * DIR_IMAGE holds camera captures and compressed pictures, DIR_TEMP cached responses; both are set
 * by createApplicationFolder.
 */
public class WFileUtils {
    public static File DIR_IMAGE;
    public static File DIR_TEMP;

    private static File appFolder(String folderName) {
        return new File(Environment.getExternalStorageDirectory(), folderName);
    }

    public static boolean isSdPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean directoryExist(String folderName) {
        File folder = appFolder(folderName);
        return folder.isDirectory() && DIR_IMAGE != null && DIR_IMAGE.isDirectory();
    }

    public static void createApplicationFolder(String folderName) {
        File folder = appFolder(folderName);
        DIR_IMAGE = new File(folder, "Images");
        DIR_TEMP = new File(folder, "Temp");
        DIR_IMAGE.mkdirs();
        DIR_TEMP.mkdirs();
    }

    /**
     * True for a path to a file on this device; false for a server path such as "uploads/a.png".
     */
    public static boolean isFilePath(String path) {
        return path != null && path.length() > 0 && new File(path).isAbsolute() && new File(path).isFile();
    }

    /**
     * A file Uri gives its path. A content Uri gives the MediaStore file it names or, when there is
     * none, a copy of its content in the app's cache folder. Null when it can't be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                if (isFilePath(path)) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
