package com.zallarix.monitor.uploadlog.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zallarix.uploaddata.Utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenCaptureByMediaUtil {
    private final static String TAG = "ScreenCaptureByMediaUti";

    public static final String APM_CAPTURE_DIR_NAME = "QAScreenCapture";
    public static final String APM_DIR_NAME = "apm";
    public static final int SCREEN_SHOT = 111;

    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionManager mMediaProjectionManager;
    private int mResultCode;
    private Intent mData;
    private int mWidth;
    private int mHeight;
    private ImageReader mImageReader;
    private MediaProjection mMediaProjection;
    private int mDpi;//像素密度
    private OnScreenCaptureListener mOnScreenCaptureListener;

    private String mCapturePictureName;
    private String mCaptureDir;

    public ScreenCaptureByMediaUtil(Context context) {
        init(context);
    }

    /**
     * 按屏幕尺寸初始化图像读取器
     */
    private void init(Context context) {
        WindowManager windowManagerServiceContext = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWidth = windowManagerServiceContext.getDefaultDisplay().getWidth();
        mHeight = windowManagerServiceContext.getDefaultDisplay().getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManagerServiceContext.getDefaultDisplay().getMetrics(metrics);
        mDpi = metrics.densityDpi;
        // The reader has the screen's size and a 4-byte RGBA format, which matches the ARGB_8888
        // bitmap that startCapture copies into. It holds at most 2 frames.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == SCREEN_SHOT) {
            if (resultCode == Activity.RESULT_OK) {
                mResultCode = resultCode;
                mData = data;
                // The projection must exist before the virtual display, because the display is
                // created from it.
                setUpMediaProjection();
                setUpVirtualDisplay();
                // The 1500 ms delay gives the mirrored display time to draw a frame into the
                // reader. If no frame has arrived yet, acquireNextImage returns null and the task
                // reports a failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Image image = mImageReader.acquireNextImage();
                        new CaptureTask().execute(image);
                    }
                }, 1500);//延迟后取一帧图像做截屏
            } else {
                if (mOnScreenCaptureListener != null) {
                    mOnScreenCaptureListener.onScreenCaptureFail("permission denied");
                }
            }
        }
    }

    /**
     * 初始化一个MediaProjection
     */
    private boolean setUpMediaProjection() {
        // The manager is only obtained on API 21 and above, so this check keeps it from being used
        // when it is null.
        if (Build.VERSION.SDK_INT >= 21) {
            mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mData);
            return true;
        }
        return false;
    }

    /**
     * 建立虚拟屏幕
     */
    private void setUpVirtualDisplay() {
        if (Build.VERSION.SDK_INT >= 21) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                    mWidth, mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
    }


    /**
     * Runs on a background thread. onPostExecute then calls the listener back on the main thread.
     */
    public class CaptureTask extends AsyncTask<Image, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Image... image) {
            // A missing frame gives a null bitmap, which becomes the "截图失败" callback.
            if (image != null && image.length >= 1 && image[0] != null) {
                Image pic = image[0];
                return startCapture(pic);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (mOnScreenCaptureListener != null) {
                if (bitmap == null) {
                    mOnScreenCaptureListener.onScreenCaptureFail("截图失败");
                } else {
                    mOnScreenCaptureListener.onScreenCaptureSuccess(bitmap);
                }
            }
        }
    }

    /**
     * 开始截屏
     */
    private Bitmap startCapture(Image image) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (image == null) {
                Log.e(TAG, "image is null");
                return null;
            }
            Bitmap bitmap = null;
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            //每个像素的间距
            int pixelStride = planes[0].getPixelStride();
            //总的间距
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image. For example, width 1080, pixelStride 4 and
            // rowStride 4352 give 32 padding bytes, so 8 extra pixels: the bitmap is 1088 wide,
            // then cropped to 1080.
            int rowPadding = rowStride - pixelStride * width;
            //新建一个Bitmap图像
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            //从缓冲区复制像素
            bitmap.copyPixelsFromBuffer(buffer);
            //裁剪
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            Log.i(TAG, bitmap.getWidth() + " " + bitmap.getHeight());
            // Closing the image hands its buffer back to the reader.
            image.close();
            //释放虚拟显示
            if (mVirtualDisplay != null) {
                // Only one frame is taken per grant. The next capture goes through the permission
                // request and onActivityResult again.
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            return bitmap;
        }
        return null;
    }

    private void screenCapture(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The context must be an Activity or the cast fails. The answer comes back through
            // onActivityResult with SCREEN_SHOT.
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            ((Activity) context).startActivityForResult(captureIntent, SCREEN_SHOT);
        } else {
            if (mOnScreenCaptureListener != null) {
                mOnScreenCaptureListener.onScreenCaptureFail("API小于21无法调用相关方法");
            }
        }
    }

    private void setmOnScreenCaptureListener(OnScreenCaptureListener listener) {
        this.mOnScreenCaptureListener = listener;
    }

    public interface OnScreenCaptureListener {
        void onScreenCaptureSuccess(Bitmap bitmap);

        void onScreenCaptureFail(String fail);
    }

    public void startScreenCapture(Context context, OnScreenCaptureListener listener) {
        setmOnScreenCaptureListener(listener);
        screenCapture(context);
    }

    public static void saveScreenCapture(Bitmap bitmap, String pictureName) {
        FileOutputStream fos = null;
        File file = getScreenCaptureFile(pictureName);
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 90. Write errors are only printed, and the caller is not told.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getScreenCaptureFile(String picture) {
        // Files go into QAScreenCapture under the external "apm" directory, named pictureName plus
        // ".jpg". An existing file with that name is overwritten.
        String captureDirPath = FileUtil.getExternalDir(APM_DIR_NAME) + '/' + APM_CAPTURE_DIR_NAME;
        File captureDir = new File(captureDirPath);
        if (!captureDir.exists()) {
            captureDir.mkdirs();
        }
        return new File(captureDir.getPath(), picture + ".jpg");
    }
}
