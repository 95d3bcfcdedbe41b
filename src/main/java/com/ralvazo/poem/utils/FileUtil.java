package com.ralvazo.poem.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage: ShiYuan/ holds recordings and downloads until they are
 * moved to data/com.ralvazo.poem/local/, where played and kept media live; data/com.ralvazo.poem/
 * also holds the cache/ and photo/ work folders. Paths written "sdcard/..." name the same storage.
 */
public class FileUtil {
    private static final String DOWNLOAD_DIR = "/ShiYuan/";
    private static final String LOCAL_DIR = "/data/com.ralvazo.poem/local/";
    private static final String CACHE_DIR = "/data/com.ralvazo.poem/cache/";

    private static String root() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The external storage's path, or null when it is not mounted. */
    public static String getSDPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return root();
    }

    /** Where a recording or download of that name is written: ShiYuan/name. */
    public static String getRealName(String name) {
        new File(root() + DOWNLOAD_DIR).mkdirs();
        return root() + DOWNLOAD_DIR + name;
    }

    /** Where the kept copy of that name lives: data/com.ralvazo.poem/local/name. */
    public static String getLocalFile(String name) {
        return root() + LOCAL_DIR + name;
    }

    public static boolean isFileExist(String name) {
        return !TextUtils.isEmpty(name) && new File(getLocalFile(name)).exists();
    }

    public static boolean isDownloadFileExist(String name) {
        return !TextUtils.isEmpty(name) && new File(getRealName(name)).exists();
    }

    /** The camera and crop work folder, made when missing. */
    public static String getCacheDir(Context context) {
        new File(root() + CACHE_DIR).mkdirs();
        return root() + CACHE_DIR;
    }

    /** Copies from to to, making to's folder; a failure is only logged. */
    public static void copyFile(Context context, String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            target.getParentFile().mkdirs();
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.e(e, e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Deletes ShiYuan/name. */
    public static boolean delFile(String name) {
        return new File(getRealName(name)).delete();
    }

    /**
     * Deletes everything in the folder, and the folder itself when deleteSelf; "sdcard/..." is read
     * on the external storage.
     */
    public static boolean deleteDirectory(String path, boolean deleteSelf) {
        File dir = new File(resolve(path));
        if (!dir.isDirectory()) {
            return false;
        }
        boolean ok = deleteContents(dir);
        return deleteSelf ? dir.delete() && ok : ok;
    }

    private static boolean deleteContents(File dir) {
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    ok &= deleteContents(f);
                }
                ok &= f.delete();
            }
        }
        return ok;
    }

    private static String resolve(String path) {
        for (String prefix : new String[]{"/sdcard/", "sdcard/"}) {
            if (path.startsWith(prefix)) {
                return root() + "/" + path.substring(prefix.length());
            }
        }
        return path;
    }

    /** The file path behind a file:// or media content:// Uri. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            LogUtil.d(e, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }
}
