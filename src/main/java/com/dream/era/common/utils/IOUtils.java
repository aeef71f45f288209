package com.dream.era.common.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.dream.era.common.manager.CommonManager;

import java.io.File;

public final class IOUtils {

  /**
   * The last path segment, or a content Uri's display name, with or without its extension; "" for
   * an empty path.
   */
  public static String getFileName(String path, boolean withExtension) {
    if (TextUtils.isEmpty(path)) {
      return "";
    }
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (path.startsWith("content://") && CommonManager.application != null) {
      try (Cursor cursor = CommonManager.application.getContentResolver().query(Uri.parse(path),
          new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
        if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
          name = cursor.getString(0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (withExtension) {
      return name;
    }
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /**
   * The extension of the file name, with or without its dot; "" when it has none.
   */
  public static String getExtension(String path, boolean withDot) {
    String name = getFileName(path, true);
    int dot = name.lastIndexOf('.');
    if (dot <= 0) {
      return "";
    }
    return withDot ? name.substring(dot) : name.substring(dot + 1);
  }

  public static long getFileSize(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }
    return file.length();
  }

  /**
   * The size of the file at a path or behind a content Uri; 0 when it can't be read.
   */
  public static long getFileSize(String path) {
    if (path != null && path.startsWith("content://") && CommonManager.application != null) {
      try (ParcelFileDescriptor pfd =
          CommonManager.application.getContentResolver().openFileDescriptor(Uri.parse(path), "r")) {
        return pfd == null ? 0 : Math.max(0, pfd.getStatSize());
      } catch (Exception e) {
        e.printStackTrace();
        return 0;
      }
    }
    return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
  }

  public static String getParentPath(String path) {
    if (TextUtils.isEmpty(path)) {
      return "";
    }
    String parent = new File(path).getParent();
    return parent == null ? "" : parent;
  }

  /**
   * The path itself when nothing exists there, else the first free "name (n).ext" beside it.
   */
  public static String getAvailablePath(String path) {
    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
      return path;
    }
    String parent = getParentPath(path);
    String base = getFileName(path, false);
    String ext = getExtension(path, true);
    String candidate;
    int i = 1;
    do {
      candidate = new File(parent, base + " (" + i + ")" + ext).getAbsolutePath();
      i++;
    } while (new File(candidate).exists());
    return candidate;
  }

  /**
   * Deletes a file, or a folder with everything in it.
   */
  public static boolean delete(File file) {
    if (file == null || !file.exists()) {
      return false;
    }
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    return file.delete();
  }
}
