/*
 * Connects a Unity game to the Android system share sheet. The static ShareLink and SharePhoto
 * start this activity with extras that name the share type. On a fresh start, onCreate reads those
 * extras and opens a chooser. For photos it first decodes Base64 PNG data and stores the image in
 * MediaStore to obtain a shareable URI. When the chooser returns, onActivityResult reports to
 * Unity, sending an empty string for success or "User Canceled", and then finishes. Success is
 * judged by whether onSaveInstanceState ran while the share target was in front.
 */
package com.selvetra.systemshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ShareActivity extends Activity {

    /**
     * Only results with this code send the Unity callback.
     */
    private final int DEFAULT_REQUEST_CODE = 1;

    private final static String ShareTitleKey = "share_title_key";

    private final static String ShareLinkKey = "share_link_key";

    private final static String ShareTypeKey = "share_type_key";

    private final static String ShareLinkType = "share_link_type";

    private final static String SharePhotoType = "Share_photo_type";

    private final static String ShareImageNameKey = "share_image_name_key";

    /**
     * Carries the Base64 image from SharePhoto to onCreate in the same process, keeping the last
     * value until the next SharePhoto call.
     */
    private static String shareImageContent;

    private final String BUNDLE_HAS_CREATE = "bundle_has_create";

    private boolean mSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ShareActivity", "onCreate: " + this + ", savedInstanceState: " + savedInstanceState);
        super.onCreate(savedInstanceState);

        // When the activity is recreated after the share target ran, no new share starts; only the
        // success flag is restored.
        if (savedInstanceState != null) {
            mSuccess = savedInstanceState.getBoolean(BUNDLE_HAS_CREATE);
        } else {
            Intent intent = this.getIntent();
            // An intent without the type extra starts no share.
            if (intent != null && intent.hasExtra(ShareActivity.ShareTypeKey)) {
                String shareType = intent.getStringExtra(ShareTypeKey);
                if (shareType != null && shareType.equals(ShareLinkType)) {
                    String title = intent.getStringExtra(ShareTitleKey);
                    String link = intent.getStringExtra(ShareLinkKey);
                    shareLinkInternal(title, link);
                } else if (shareType != null && shareType.equals(SharePhotoType)) {
                    String title = intent.getStringExtra(ShareTitleKey);
                    String imgName = intent.getStringExtra(ShareImageNameKey);
                    // The image data comes from the static field, not from the intent.
                    sharePhotoInternal(title, shareImageContent, imgName);
                } else {
                    Log.e("ShareActivity", "Error, there is no share type.");
                }
            }
        }
    }

    public static void ShareLink(Activity activity, String title, String linkAddress) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareTypeKey, ShareLinkType);
        intent.putExtra(ShareTitleKey, title);
        intent.putExtra(ShareLinkKey, linkAddress);
        activity.startActivity(intent);
    }

    public static void SharePhoto(Activity activity, String title, String imageContent, String imageName) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareTypeKey, SharePhotoType);
        intent.putExtra(ShareTitleKey, title);
        intent.putExtra(ShareImageNameKey, imageName);
        // This must be set before startActivity so that onCreate finds it.
        shareImageContent = imageContent;
        activity.startActivity(intent);
    }

    private void shareLinkInternal(String title, String linkAddress) {
        Log.i("ShareActivity", "shareLinkInternal title-" + title + " link-" + linkAddress);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, linkAddress);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.setType("text/plain");
        // The null chooser title keeps the system default; the title goes to the target only as
        // EXTRA_TITLE.
        startActivityForResult(Intent.createChooser(intent, null), DEFAULT_REQUEST_CODE);
    }

    private void sharePhotoInternal(String title, String imageContent, String imageName) {
        Log.i("ShareActivity", "sharePhotoInternal");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        Uri uri;

        // Android Q (Android 10)以上版本使用如下方式保存 png
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName + ".png");
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            try {
                // Inserting the row first yields the URI that the PNG is written to and later
                // shared.
                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // 在拉起系统分享之前将图片保存到本地
                if (uri != null) {
                    OutputStream os = this.getContentResolver().openOutputStream(uri);
                    // Decoding happens only once a URI exists. Any exception in this block returns
                    // early, so no chooser opens and Unity gets no callback.
                    byte[] decodedString = Base64.decode(imageContent, Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    // The quality value has no effect for lossless PNG.
                    image.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Log.i("DYShare", "saved png");

            // Android Q (Android 10)以上版本，miui11及以上，默认竖屏
            if (XiaomiChecker.isXiaomiDevice() && XiaomiChecker.miuiVersion() >= 11) {
                Log.i("DYShare", "Detect miui 11或以上，需要竖屏");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Android Q (Android 10)以下版本
            byte[] decodedString = Base64.decode(imageContent, Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, os);

            // insertImage stores the bitmap with an empty description and returns its content URI
            // as a string.
            String uriString = MediaStore.Images.Media.insertImage(this.getContentResolver(), image, imageName,"");
            uri = Uri.parse(uriString);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/png");
        // Unlike the link share, this chooser shows the caller's title.
        startActivityForResult(Intent.createChooser(intent, title), DEFAULT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ShareActivity", "onActivityResult: " + mSuccess);

        // Any other request code sends nothing but still finishes the activity.
        if (requestCode == DEFAULT_REQUEST_CODE) {
            String errorMsg;
            if (mSuccess) {
                errorMsg = "";
            } else {
                errorMsg = "User Canceled";
            }

            // Unity delivers this to OnNativeShare on the GameObject NativeShareCallbackAndroid;
            // an empty message means success.
            UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare", errorMsg);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The activity goes to the background only when a share target took over, so that counts
        // as success; the saved flag carries it over a recreate.
        mSuccess = true;
        bundle.putBoolean(BUNDLE_HAS_CREATE, true);
        super.onSaveInstanceState(bundle);
    }
}
