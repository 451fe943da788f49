/*
 * Helpers for the large-image viewer: cache keys, URL handling, a scale that fills the screen,
 * local path detection, device and OS checks, hiding WebView zoom controls, the status bar height,
 * and image sizes. An image size comes either from a local file or from a "_size" suffix in a URL.
 * For a local file, getImageSizeByPath combines the EXIF rotation from readPictureDegree with the
 * header-only decode in getBitmapSize.
 */
package com.zallarix.lib.showlargeimage.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 *
 * 和本框架相关的工具类
 */

public class Utils {

  /**
   * Fills in URL, width and height. For example, "img/a.jpg" with 200 and 300 gives
   * "img/a.jpg_200x300", while a null url gives "".
   */
  static String CacheImageKeyFormat = "%s_%dx%d";

  public static String getCacheImageKey(String url, boolean isOrigin, int w, int h) {
    if (url == null) return "";
    return String.format(CacheImageKeyFormat, handleUrl(url, isOrigin ? 1 : 0), w, h);
  }

  public static String handleUrl(String originUrl, int imageType) {
    // Returns the URL unchanged for every type, so isOrigin has no effect on the cache key.
    return originUrl;
  }

  /**
   * Scales along the longer side to fill the screen: portrait images use screen width over w, all
   * others use screen height over h. For example, 540x960 on a 1080-wide screen gives 2.0.
   */
  public static float getScaleToScreenSize(int w, int h) {
    if (w == 0 || h == 0) return 1.0f;
    int cw = ScreenManager.getScreenWidth();
    int ch = ScreenManager.getScreenHeight();
    if (w < h) return cw * 1.0f / w;
    return ch * 1.0f / h;
  }


  /**
   * 判断给定是否为本地路径的简单判断
   *
   * @param path 图片路径，可能是本地路径，可能是远程路径
   * @return boolean 当本地路径时返回true, 否则返回false
   */
  public static boolean isLocalPath(String path) {
    if (TextUtils.isEmpty(path) || !path.startsWith(File.separator)) {
      return false;
    }

    // Paths starting with "/group" count as remote even though they begin with the separator,
    // which is stricter than ImageLoaderHelper.isLocalImagePath.
    if (path.startsWith("/group")) {
      return false;
    }

    return true;
  }

  public static boolean isSamsung() {
      return "samsung".equals(android.os.Build.MANUFACTURER.toLowerCase());
  }

  public static boolean isLowerVersion() {
      // API level 11 is where WebSettings.setDisplayZoomControls became available, so older
      // versions take the reflection path.
      return android.os.Build.VERSION.SDK_INT < 11;
  }

  @SuppressLint("NewApi")
  public static void setWebViewZoomControlHide(WebView webview) {
      // On old versions, the private zoom controller field is replaced by one whose controls are
      // hidden. Any reflection failure is only printed, and the controls then stay as they were.
      if (isLowerVersion()) {
          try {
              Field sZoomControlField = WebView.class.getDeclaredField("mZoomButtonsController"); //低版本
              sZoomControlField.setAccessible(true);
              ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webview);
              zoomButtonsController.getZoomControls().setVisibility(View.GONE);

              // 尝试进行强制的反射调用
              try {
                  sZoomControlField.set(webview, zoomButtonsController);
              } catch (Exception e) {
                  e.printStackTrace();
              }
          } catch (Exception e) {
              e.printStackTrace();
          }
      } else {
          webview.getSettings().setDisplayZoomControls(false);
      }
  }

  public static int getStatusHeight(Activity activity) {
      if (activity == null) {
          return 0;
      }
      Rect rectgle = new Rect();
      Window window = activity.getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
      // The top of the visible display frame is taken as the status bar height. When it is 0, the
      // internal dimen resource is read by reflection. If that reflection fails, 0 is returned.
      int statusHeight = rectgle.top;
      if (statusHeight == 0) {
          try {
              Class<?> c = Class.forName("com.android.internal.R$dimen");  
              Object o = c.newInstance();  
              Field field = c.getField("status_bar_height");  
              statusHeight = Integer.parseInt(field.get(o).toString()); 
              statusHeight = activity.getResources().getDimensionPixelSize(statusHeight);  
          } catch (ClassNotFoundException e) {
              e.printStackTrace();
          } catch (IllegalAccessException e) {
              e.printStackTrace();
          } catch (InstantiationException e) {
              e.printStackTrace();
          } catch (NumberFormatException e) {
              e.printStackTrace();
          } catch (IllegalArgumentException e) {
              e.printStackTrace();
          } catch (SecurityException e) {
              e.printStackTrace();
          } catch (NoSuchFieldException e) {
              e.printStackTrace();
          }
      }
      return statusHeight;
  }

  public static int readPictureDegree(String path) {
    int degree = 0;
    try {
      ExifInterface exifInterface = new ExifInterface(path);
      int orientation = exifInterface.getAttributeInt(
          ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);

      // Only the three pure rotations map to degrees. Any other orientation value, including
      // mirrored ones, and any IOException give 0.
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
    return degree;
  }



  /**
   * 获取本地图片的尺寸
   */
  public static BitmapFactory.Options getBitmapSize(String path) {
    // Never returns null: for a null path or a failed read, the options come back without sizes
    // from a decode.
    BitmapFactory.Options options = new BitmapFactory.Options();
    if (path == null) {
      return options;
    }

    BufferedInputStream bis = null;
    try {
      bis = new BufferedInputStream(new FileInputStream(path));
      // A bounds-only decode reads just the header into outWidth and outHeight without allocating
      // pixels. The flag is reset afterward so the options could serve a real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(bis, null, options);
      options.inJustDecodeBounds = false;
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return options;
  }

  public static ImageSize getImageSizeByPath(String path) {
    // Because getBitmapSize never returns null, an ImageSize is produced whenever these calls
    // return normally.
    int degree = Utils.readPictureDegree(path);
    BitmapFactory.Options options = Utils.getBitmapSize(path);
    ImageSize imageSize = null;
    if (options != null) {
        // A 90° or 270° rotation swaps the sides. For example, a 90° photo stored as 4000x3000
        // reports 3000x4000.
        imageSize = new ImageSize(degree % 180 == 0 ? options.outWidth : options.outHeight,
                degree % 180 == 0 ? options.outHeight : options.outWidth);
    }
    return imageSize;
  }

  // 从url中"_size"之后的"宽x高"解析图片尺寸
  public static ImageSize getImageSizeByUrl(String url, boolean isBegin) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    if (url.contains("#")) {
      // With a "#", the url holds two parts. isBegin takes the text before the first "#",
      // otherwise only the text between the first and second "#" is used. For example,
      // "a_size10x20#b_size30x40" with isBegin false parses 30x40.
      String[] arr = url.split("#", -1);
      if (isBegin) {
        url = arr[0];
      } else {
        url = arr[1];
      }
    }

    String sizeKey = "_size";
    // The last "_size" wins, and everything after it must be exactly "WxH".
    int pos = url.lastIndexOf(sizeKey);
    if (pos == -1) {
      return null;
    }
    pos += sizeKey.length();
    url = url.substring(pos, url.length());
    ImageSize imageSize = null;
    if (url != null && url.contains("x")) {
      try {
        // For example, "_size640x480" gives 640x480, and "640.5" is truncated to 640. A trailing
        // extension such as "480.jpg" fails to parse and yields null.
        String[] sizes = url.split("x");
        float width = Float.valueOf(sizes[0]);
        float height = Float.valueOf(sizes[1]);
        imageSize = new ImageSize((int) width, (int) height);
      } catch (Throwable ignored) {
      }
    }
    return imageSize;
  }
}
