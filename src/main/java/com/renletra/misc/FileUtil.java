/*
 * Turns image files into Base64 data-URI text or raw bytes, and shrinks large photos before they
 * are encoded for upload. photoToBase64Str reads a small file as it is; a larger one goes through
 * compressOwnLogic. That method reads only the pixel size first, decodes at a sample rate that
 * brings the long side near 960 pixels, applies the EXIF rotation in considerExifRotationInfo, and
 * then lowers JPEG quality in compressByQuality. compressOwnLogicByUri follows the same sampling
 * rules for content Uris and opens a new stream for each decode. The remaining methods are plain
 * whole-file read, write, copy and PNG-encode helpers.
 */
package com.renletra.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * 1 << 20 is 1,048,576 bytes.
     */
    public static final long SHOULD_COMPRESS_PHOTO_SIZE = 1 << 20;
    /**
     * 3 << 20 is 3,145,728 bytes. Files above this are shrunk, and the quality loops aim for half
     * of it, 1,572,864 bytes.
     */
    public static final long SHOULD_UPLOAD_PHOTO_SIZE = 3 << 20;
    /**
     * The height-to-width ratio at which resolution is kept and only quality is lowered. The ratio
     * is found by integer division, so 1000 x 2500 gives 2 and qualifies, while 1000 x 1900 gives
     * 1 and does not.
     */
    private static final int MAX_RATIO = 2;
    private static final int MIN_LEN = 120;

    /**
     * Encodes one fixed path and logs the resulting string at error level.
     */
    public static void testbase64() {
        String testfilepath = "/storage/emulated/0/inccc/user/27505/CC_images/p217cd61584d6e90ea936262aea29e290.0.jpg";
        String data = photoToBase64Str(testfilepath);
        CCLog.e("photoToBase64Str:" + data);
    }

    /**
     * Returns a data-URI string, or null if the file can't be opened or read, if shrinking throws,
     * or if encoding yields empty text.
     */
    public static String photoToBase64Str(String path) {
        File file = new File(path);
        byte[] data = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // For a freshly opened local file, available() reports the bytes left, and that count
            // is used as the file length.
            int len = fis.available();
            if(len > SHOULD_UPLOAD_PHOTO_SIZE) {
                CCLog.d("upload photo is too large " + len);
                // The stream is closed first because compressOwnLogic reopens the file by its
                // path.
                fis.close();
                Bitmap bmp = compressOwnLogic(path);
                // The shrunk bitmap is re-encoded as JPEG, lowering quality until it is at most
                // half of SHOULD_UPLOAD_PHOTO_SIZE.
                data = FileUtil.bitmapToJpegBytes(bmp, SHOULD_UPLOAD_PHOTO_SIZE);
            } else {
                data = new byte[len];
                fis.read(data);
                fis.close();
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch(IOException e1) {
            e1.printStackTrace();
            return null;
        } catch(Exception e2) {
            e2.printStackTrace();
            return null;
        }
        // baseEncode returns "" on OutOfMemoryError, and the check below turns that into null.
        String photoStr = FileUtil.baseEncode(data);
        if(photoStr != null && !"".equals(photoStr)) {
            return "data:image/gif;base64," + photoStr;
        }
        return null;
    }

    /**
     * Byte form of the data URI with no size check, so a large file is encoded whole; returns null
     * on any read failure.
     */
    public static byte[] photoToBase64(String path) {
        File file = new File(path);
        byte[] data = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            int len = fis.available();
            data = new byte[len];
            fis.read(data);
            fis.close();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }

        // NO_WRAP emits no line breaks, so the Base64 text can follow the prefix directly.
        byte[] base64 = Base64.encode(data, Base64.NO_WRAP);
        byte[] too = "data:image/gif;base64,".getBytes();

        // The prefix is 22 ASCII bytes, so a 300-byte file (400 Base64 chars) gives a 422-byte
        // result.
        byte[] end = new byte[base64.length + too.length];
        System.arraycopy(too, 0, end, 0, too.length);
        System.arraycopy(base64, 0, end, too.length, base64.length);
        return end;
    }

    /**
     * Holds the whole source in memory, then creates or overwrites the target; returns false on
     * any exception.
     */
    public static boolean fileCopy(String fromPath, String toPath) {
        byte[] data = null;

        try {
            data = FileUtil.readFileToBytes(fromPath);

            FileUtil.byteToFile(data, toPath);
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        } catch(Exception e2) {
            return false;
        }
        return true;
    }

    /**
     * Creates or truncates the file at path; the stream is closed even if write throws, and the
     * IOException still reaches the caller.
     */
    public static void byteToFile(byte[] bt, String path) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(new File(path));
            output.write(bt);
            output.flush();
        } finally {
            if(output != null) {
                output.close();
            }
        }
    }

    /**
     * Sizes the buffer from File.length() cast to int and fills it with a single read call; the
     * stream is closed in finally.
     */
    public static byte[] readFileToBytes(String filePath) throws IOException {
        File file = new File(filePath);
        InputStream input = null;
        byte[] data;
        try {
            input = new FileInputStream(file);
            data = new byte[(int)file.length()];
            input.read(data);
        } finally {
            if(input != null) {
                input.close();
            }
        }
        return data;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and returns null if reading throws; the
     * caller's stream is left open.
     */
    public static byte[] readInputStreamToBytes(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        byte[] data = new byte[4096];
        byte[] content = null;
        try {
            while((len = is.read(data)) != -1) {
                bos.write(data, 0, len);
            }
            content = bos.toByteArray();
            bos.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * PNG is lossless, so the quality value 100 does not affect the output; the result has no
     * data-URI prefix.
     */
    public static String bitmapToBase64Str(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] a = baos.toByteArray();
        return FileUtil.baseEncode(a);
    }

    public static byte[] bitmapToByteArray(Bitmap bm) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] data = output.toByteArray();
        try {
            output.close();
        } catch(Exception ignored) {
        }
        return data;
    }

    /**
     * Encodes at quality 100, 90, 80 and so on, resetting the buffer each time so only the latest
     * attempt is kept. It stops once the size is at most maxSize / 2, or after the attempt at
     * quality 10, whichever comes first.
     */
    private static byte[] bitmapToJpegBytes(Bitmap bm, long maxSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int compression = 100;
        do {
            output.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, compression, output);
            compression = compression - 10;
        } while(output.size() > maxSize / 2 && compression > 0);
        return output.toByteArray();
    }

    /**
     * Returns "" rather than throwing when encoding runs out of memory, so callers test for the
     * empty string.
     */
    public static String baseEncode(byte[] data) {
        String photoStr = "";
        try {
            photoStr = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return photoStr;
    }

    /**
     * A file of at least SHOULD_UPLOAD_PHOTO_SIZE takes the sampling path; a smaller file is
     * decoded at full size, rotated, and reduced only in JPEG quality.
     */
    private static Bitmap compressOwnLogic(String filePath) {
        File file = new File(filePath);

        if(file.length() >= SHOULD_UPLOAD_PHOTO_SIZE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;

            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

            // Cleared so that later decodes with the same options return a real bitmap.
            options.inJustDecodeBounds = false;
            int width = options.outWidth;
            int height = options.outHeight;

            // Images that take either quality-only path are not rotated by EXIF. If the bounds
            // couldn't be read, width is 0 and this division throws, which photoToBase64Str turns
            // into null.
            if(height / width >= MAX_RATIO) {
                CCLog.i("长微博 只压缩质量 不压缩分辨率");
                return compressByQuality(BitmapFactory.decodeFile(filePath, options), SHOULD_UPLOAD_PHOTO_SIZE);
            }

            if((width <= 960) && (height <= 960)) {
                CCLog.i("都小于960 直接压缩质量 否则需要做一定压缩");
                return compressByQuality(BitmapFactory.decodeFile(filePath, options), SHOULD_UPLOAD_PHOTO_SIZE);
            }

            //一定要按照比例折算，即宽：高 与 960：x 比例相等。
            int ratio;
            // For 4000 x 3000, ratio is 4000 / 960 = 4, giving 1000 x 750. A square image over 960
            // is sampled by its width.
            if(width >= height && width > 960) {
                ratio = width / 960;
            } else if(width < height && height > 960) {
                ratio = height / 960;
            } else {
                ratio = 1;
            }

            if(ratio <= 0)
                ratio = 1;
            CCLog.i("对图片经行压缩  压缩比为:" + ratio);
            // The decoder rounds inSampleSize down to a power of two, so a ratio of 3 (say 3000 x
            // 2000) decodes at half size, 1500 x 1000.
            options.inSampleSize = ratio;
            bitmap = BitmapFactory.decodeFile(filePath, options);

            // Rotation comes after sampling, so the smaller bitmap is the one copied.
            bitmap = considerExifRotationInfo(filePath, bitmap);

            bitmap = compressByQuality(bitmap, SHOULD_UPLOAD_PHOTO_SIZE);

            return bitmap;
        } else {
            CCLog.i("小于1M的图直接复制用原图");
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);

            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;

            bitmap = BitmapFactory.decodeFile(filePath, options);

            bitmap = considerExifRotationInfo(filePath, bitmap);

            // compressByQuality decodes a new Bitmap from its JPEG bytes, so the decoded input can
            // be recycled here.
            if(bitmap != null) {
                Bitmap result = compressByQuality(bitmap, SHOULD_UPLOAD_PHOTO_SIZE);
                System.gc();
                bitmap.recycle();
                System.gc();
                bitmap = result;
            }
            return bitmap;
        }
    }

    /**
     * Returns null for a null uri. An IOException is printed and whatever was decoded so far is
     * returned. The EXIF rotation is read from filePath, so it has no effect when the path is null
     * or unreadable.
     */
    public static Bitmap compressOwnLogicByUri(Context context, Uri uri, String filePath) {
        if(uri == null)
            return null;
        CCLog.i("uri is " + uri.toString() + " fullpath " + filePath);

        Bitmap addBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            options.inJustDecodeBounds = false;

            // This stream was consumed by the bounds pass; every later decode opens its own
            // stream.
            if(input != null) {
                input.close();
            }

            // An empty name stands in for null only so that File can be built; the emptiness test
            // comes next.
            File file = new File(filePath == null ? "" : filePath);
            // Without a local file there is no size to compare, so the pixel size alone picks the
            // path.
            if(TextUtils.isEmpty(filePath) || !file.exists()) {
                int width = options.outWidth;
                int height = options.outHeight;

                if(height / width >= MAX_RATIO) {
                    CCLog.i("长微博 只压缩质量 不压缩分辨率");
                    return compressByQuality(decodeWhole(context, uri), SHOULD_UPLOAD_PHOTO_SIZE);
                }

                if((width <= 960) && (height <= 960)) {
                    CCLog.i("都小于960 直接压缩质量 否则需要做一定压缩");
                    return compressByQuality(decodeWhole(context, uri), SHOULD_UPLOAD_PHOTO_SIZE);
                }

                //一定要按照比例折算，即宽：高 与 960：x 比例相等。
                int ratio;
                if(width >= height && width > 960) {
                    ratio = width / 960;
                } else if(width < height && height > 960) {
                    ratio = height / 960;
                } else {
                    ratio = 1;
                }

                if(ratio <= 0)
                    ratio = 1;
                CCLog.i("对图片经行压缩  压缩比为:" + ratio);
                options.inSampleSize = ratio;
                input = context.getContentResolver().openInputStream(uri);
                addBitmap = BitmapFactory.decodeStream(input, null, options);

                // When filePath is empty or names a missing file, reading EXIF fails inside
                // parseImageRotationFromExif and no rotation is applied.
                addBitmap = FileUtil.considerExifRotationInfo(filePath, addBitmap);
                if(input != null) {
                    input.close();
                }

                return compressByQuality(addBitmap, SHOULD_UPLOAD_PHOTO_SIZE);
            }

            // The size of the local file decides between the sampling rules and a full-size
            // decode.
            if(file.length() >= SHOULD_UPLOAD_PHOTO_SIZE) {

                int width = options.outWidth;
                int height = options.outHeight;

                if(height / width >= MAX_RATIO) {
                    CCLog.i("长微博 只压缩质量 不压缩分辨率");
                    return compressByQuality(decodeWhole(context, uri), SHOULD_UPLOAD_PHOTO_SIZE);
                }

                if((width <= 960) && (height <= 960)) {
                    CCLog.i("都小于960 直接压缩质量 否则需要做一定压缩");
                    return compressByQuality(decodeWhole(context, uri), SHOULD_UPLOAD_PHOTO_SIZE);
                }

                //一定要按照比例折算，即宽：高 与 960：x 比例相等。
                int ratio;
                if(width >= height && width > 960) {
                    ratio = width / 960;
                } else if(width < height && height > 960) {
                    ratio = height / 960;
                } else {
                    ratio = 1;
                }

                if(ratio <= 0)
                    ratio = 1;
                CCLog.i("对图片经行压缩  压缩比为:" + ratio);
                options.inSampleSize = ratio;

                input = context.getContentResolver().openInputStream(uri);
                addBitmap = BitmapFactory.decodeStream(input, null, options);
                addBitmap = FileUtil.considerExifRotationInfo(filePath, addBitmap);

                if(input != null) {
                    input.close();
                }

                return compressByQuality(addBitmap, SHOULD_UPLOAD_PHOTO_SIZE);

            } else {
                CCLog.i("小于1M的图直接复制用原图");
                // Full resolution is kept; only JPEG quality is lowered below.
                options.inSampleSize = 1;
                input = context.getContentResolver().openInputStream(uri);
                addBitmap = BitmapFactory.decodeStream(input, null, options);

                addBitmap = FileUtil.considerExifRotationInfo(filePath, addBitmap);

                if(input != null) {
                    input.close();
                }

                if(addBitmap != null) {
                    Bitmap result = compressByQuality(addBitmap, SHOULD_UPLOAD_PHOTO_SIZE);
                    System.gc();
                    addBitmap.recycle();
                    System.gc();
                    addBitmap = result;
                }
                return addBitmap;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException.
        return addBitmap;
    }

    /** The whole picture behind uri, at full size, from a stream of its own. */
    private static Bitmap decodeWhole(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            // Decodes with no options, at full resolution; finally closes the stream even if
            // decoding throws.
            return BitmapFactory.decodeStream(input);
        } finally {
            if(input != null) {
                input.close();
            }
        }
    }

    /**
     * Returns 1 when both sides fit. Otherwise it divides the long side by the requested size and
     * rounds; for strips longer than MAX_RATIO, twice the short side is used instead. For 4000 x
     * 3000 against 1000 x 1000 the result is round(4.0) = 4; for 1000 x 5000 it is round(2000 /
     * 1000) = 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth) {
            if(width < height) {
                if((float)height / width > MAX_RATIO) {
                    inSampleSize = Math.round((float)(width * MAX_RATIO) / (float)reqHeight);
                } else {
                    inSampleSize = Math.round((float)(height) / (float)reqHeight);
                }
            } else {
                if((float)width / height > MAX_RATIO) {
                    inSampleSize = Math.round((float)(height * MAX_RATIO) / (float)reqWidth);
                } else {
                    inSampleSize = Math.round((float)(width) / (float)reqWidth);
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the same bitmap when either argument is null, the rotation is 0, or an error occurs.
     * Otherwise it returns a rotated copy and recycles the input, so callers must use only the
     * returned reference.
     */
    public static Bitmap considerExifRotationInfo(String filePath, Bitmap bitmap) {
        if(filePath != null && bitmap != null) {
            try {
                int rotation = FileUtil.parseImageRotationFromExif(filePath);
                if(rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float)rotation);
                    // The filter flag smooths the result; a 90 or 270 degree turn swaps width and
                    // height.
                    Bitmap bmpb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = bmpb;
                    System.gc();
                }

                CCLog.i("considerExifRotationInfo, filePath=" + filePath + ", rotation=" + rotation);
            } catch(Exception e) {
                CCLog.e("considerExifRotationInfo, error, Exception=" + e.getMessage());
            } catch(OutOfMemoryError oom) {
                CCLog.e("considerExifRotationInfo, error, outOfMemory");
            }

            return bitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Maps EXIF orientation to clockwise degrees: 3 and 4 give 180, 6 and 7 give 90, 5 and 8 give
     * 270, and anything else gives 0. Any mirroring in those values is not applied, and a failed
     * read also gives 0.
     */
    private static int parseImageRotationFromExif(String filePath) {
        int rotation = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt("Orientation", 1);
            switch(exifOrientation) {
                case 1:
                default:
                    break;
                case 5:
                case 8:
                    rotation = 270;
                    break;
                case 6:
                case 7:
                    rotation = 90;
                    break;
                case 3:
                case 4:
                    rotation = 180;
            }
        } catch(Exception e) {
            e.printStackTrace();
            CCLog.e("Image cannot read tag EXIF. + Exception=" + e.getMessage());
        }

        return rotation;
    }

    /**
     * Returns null for null input. Otherwise it returns a new bitmap with the same pixel size,
     * decoded from the final JPEG bytes; a maxSize of 0 skips the quality loop.
     */
    public static Bitmap compressByQuality(Bitmap bitmap, long maxSize) {
        // Lower the JPEG quality step by step until the data is at most half of maxSize

        int compression = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            // With a 3 MiB limit the target is 1,572,864 bytes. Each pass re-encodes at the
            // current quality and then lowers it by 10, and the loop breaks after the pass at
            // quality 10.
            while(maxSize != 0 && baos.toByteArray().length > maxSize / 2) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, compression, baos);
                compression = compression - 10;
                if(compression == 0) {
                    break;
                }
            }

            try {
                byte[] byteArray = baos.toByteArray();
                baos.close();
                // decodeByteArray may return null if the bytes can't be decoded.
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            } catch(IOException e) {
                e.printStackTrace();
            } catch(NullPointerException ignored) {
            }
        }
        return bitmap;
    }
}
