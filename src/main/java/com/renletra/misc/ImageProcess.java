/*
 * Static helpers that turn image files, streams, raw resources and assets into Bitmaps or
 * Drawables, scale them, and convert between the two forms. The decoders catch OutOfMemoryError
 * and return null. Each Drawable variant decodes a Bitmap first and wraps it, passing a null from
 * a failed decode on unchanged. scaleDrawable renders the Drawable into a Bitmap, scales it and
 * wraps the result; scaleBitmap recycles the intermediate Bitmap whenever it returns a new one.
 */
package com.renletra.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ImageProcess {

    /**
     * 根据提供的Bitmap图片 和缩小比例 生产一个新图片
     *
     * @param _bm      原图片
     * @param _scaleBy 缩小比例
     * @return 生产的新图片
     */
    public static Bitmap scaleBitmap(Bitmap _bm, float _scaleBy) {
        Bitmap result = null;
        // The same factor on both axes keeps the aspect ratio: 0.5 turns a 200 x 100 bitmap into
        // 100 x 50, and the final true argument requests filtering.
        Matrix matrix = new Matrix();
        matrix.postScale(_scaleBy, _scaleBy);

        try {
            CCLog.i("bm.getwidth=" + _bm.getWidth() + "  _bm.getHeight():" + _bm.getHeight());
            result = Bitmap.createBitmap(_bm, 0, 0, _bm.getWidth(),
                    _bm.getHeight(), matrix, true);
        } catch (java.lang.OutOfMemoryError _e) {
            // After freeing what the collector can, the copy is retried until it is non-null; an
            // OutOfMemoryError thrown inside this loop is not caught and leaves the method.
            do {
                System.gc();
                System.runFinalization();

                result = Bitmap.createBitmap(_bm, 0, 0, _bm.getWidth(),
                        _bm.getHeight(), matrix, true);
            } while (result == null);
        }
        // The source bitmap is recycled unless it is itself returned, so callers must not use _bm after this call.
        if (result != _bm) {
            _bm.recycle();
        }
        return result;
    }

    /**
     * 解析文件获得图片宽高
     *
     * @param _pathName 文件所在路径
     * @return 图片宽高 {宽, 高}
     */
    public static int[] decodeBitmapFileWH(String _pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; a file that cannot be decoded
        // leaves both sizes at -1.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(_pathName, options);

        int wh[] = new int[2];
        wh[0] = options.outWidth;
        wh[1] = options.outHeight;

        return wh;
    }

    /**
     * 解析文件获得Bitmap
     *
     * @param _pathName 文件所在路径
     * @return 生成指定的Bitmap图片
     */
    public static Bitmap decodeBitmapFile(String _pathName) {
        Bitmap bitmap = null;

        try {
            // A missing or undecodable file makes decodeFile return null, and an out-of-memory
            // failure also ends in null.
            bitmap = BitmapFactory.decodeFile(_pathName);
        } catch (java.lang.OutOfMemoryError _e) {
            CCLog.e("decodeFile out of memory " + _pathName);
            bitmap = null;
        }

        if (bitmap == null) {
            return null;
        }

        return bitmap;
    }

    /**
     * 通过指定的图片流 生成一个Bitmap图片
     *
     * @param _inputStream 图片流
     * @return 生成的Bitmap 图片
     */
    public static Bitmap decodeBitmapInputStream(InputStream _inputStream) {
        Bitmap bitmap = null;

        try {
            // The stream is read but not closed here; the caller keeps ownership of it.
            bitmap = BitmapFactory.decodeStream(_inputStream);
        } catch (java.lang.OutOfMemoryError _e) {
            CCLog.e("decodeBitmapInputStream out of memory ");
            bitmap = null;
        }

        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }

    /**
     * 解析指定ID的 res图片
     *
     * @param _resId 指定ID（关联上图片的值）
     * @return 生成的Bitmap
     */
    public static Bitmap decodeBitmapResource(Context _context, int _resId) {
        InputStream inputStream = null;

        // openRawResource throws Resources.NotFoundException for an unknown id; the stream is
        // closed after decoding, and a failure to close is only printed.
        inputStream = _context.getResources().openRawResource(_resId);
        Bitmap bitmap = decodeBitmapInputStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 解析getAssets的文件内容 获得图片
     *
     * @param _filename 文件路径
     * @return 图片显示
     */
    public static Bitmap decodeBitmapAssert(Context _context, String _filename) {
        InputStream inputStream = null;
        try {
            // A missing or unreadable asset returns null before any decoding.
            inputStream = _context.getAssets().open(_filename);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        Bitmap bitmap = decodeBitmapInputStream(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //以下是图片 和图片流 资源文件转换
    public static Drawable bitmapToDrawable(Context _context, Bitmap _bitmap) {
        // Passing the resources lets the drawable take the display density into account.
        Drawable drawable = new BitmapDrawable(_context.getResources(), _bitmap);
        return drawable;
    }

    static Bitmap drawableToBitmap(Drawable _drawable) {
        // The drawable must report a positive intrinsic size, since createBitmap throws
        // IllegalArgumentException for a width or height of zero or less. A drawable that is not
        // opaque gets ARGB_4444 to keep its alpha; an opaque one uses RGB_565, which has no alpha
        // channel.
        int width = _drawable.getIntrinsicWidth();
        int height = _drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                _drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds before draw makes the drawable fill the whole new bitmap.
        _drawable.setBounds(0, 0, width, height);
        _drawable.draw(canvas);
        return bitmap;
    }

    static Drawable scaleDrawable(Context _context, Drawable _drawable, float _scaleBy) {
        Bitmap bitmap = drawableToBitmap(_drawable);

        // scaleBitmap recycles the rendered bitmap unless it returns it, so only the scaled one is
        // wrapped.
        bitmap = scaleBitmap(bitmap, _scaleBy);
        Drawable new_drawable = bitmapToDrawable(_context, bitmap);
        return new_drawable;
    }

    public static Drawable decodeDrawableFile(Context _context, String _pathName) {
        Bitmap bitmap = decodeBitmapFile(_pathName);
        return bitmapToDrawable(_context, bitmap);
    }

    public static Drawable decodeDrawableInputStream(Context _context, InputStream _inputStream) {
        Bitmap bitmap = decodeBitmapInputStream(_inputStream);
        return bitmapToDrawable(_context, bitmap);
    }

    public static Drawable decodeDrawableResource(Context _context, int _resId) {
        Bitmap bitmap = decodeBitmapResource(_context, _resId);
        return bitmapToDrawable(_context, bitmap);
    }

    public static Drawable decodeDrawableAssert(Context _context, String _filename) {
        Bitmap bitmap = decodeBitmapAssert(_context, _filename);
        return bitmapToDrawable(_context, bitmap);
    }

}
