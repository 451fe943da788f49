/*
 * Pops up a two-button menu for taking a photo or picking from the album. The camera path secures
 * camera permission, picks an output location, reports it through PhotoPath and starts the capture
 * under request code 1. The album path opens an album screen with a limit of 9. Results return to
 * the hosting Activity.
 */
package com.renletra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.core.MainApp;
import com.renletra.misc.CCLog;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;

import java.io.File;

/**
 * 图片资源选择菜单
 *
 */
public class PhotoChannelMenu extends BaseButtonsMenu
{

	// 定义菜单下标
	private static final int KEY_TAKE_PHOTO = 0;
	private static final int KEY_ALBUM_SELECT = 1;
	/**
	 * The label ids in the constructor follow this order.
	 */
	private static final int[] KEYS = {KEY_TAKE_PHOTO, KEY_ALBUM_SELECT};

	public static final int GET_IMAGE_VIA_CAMERA = 1;

	private Activity m_act = null;
	private PhotoPath mPath;

	/**
	 * 
	 * showPhysicalMenu 显示图片资源选择菜单（拍照、相册）
	 * @param c 上下文资源
	 * @param view 触摸的view
	 */
	public static PhotoChannelMenu showPhysicalMenu(Activity c, View view,PhotoPath photoPath)
	{
		PhotoChannelMenu menu = new PhotoChannelMenu(c, R.layout.sdk_base_buttons_menu_for_round_corner);
		menu.displayMenu(view);
		menu.setPhotoPath(photoPath);
		return menu;
	}

	public void setPhotoPath(PhotoPath photoPath) {
		mPath = photoPath;
	}

	public interface PhotoPath{
		void setPath(String s);
	}

	/**
	 * Casts the context, so only an Activity may be passed.
	 */
	protected PhotoChannelMenu(Context c, int resId)
	{
		super(c, resId);
		m_act = (Activity) c;
		int[] ids = new int[]{R.string.web_sdk_take_photo, R.string.web_sdk_pick_photo};
		super.initMenu(KEYS, ids);
	}

	@Override
	protected void onButtonClick(int buttonKey)
	{
		switch (buttonKey)
		{
			case KEY_TAKE_PHOTO: // 拍照
				MainApp.getInstance().getPhotoSelectListMgr().initSelect();
				// Missing camera permission is requested first; only onAllow continues to the
				// capture.
				if (!PermissionController.hasPermissions(m_act, new String[]{Manifest.permission.CAMERA})) {
					PermissionController permissionController = MainApp.getInstance().getPermissionController();
					permissionController.checkPermissions(m_act, new String[]{Manifest.permission.CAMERA},
							new PermissionController.IPermissionCallback() {
						@Override
						public void onAllow() {
							CCLog.i("WebBrowser", "request Camera Permission allow222");
							startTookPhoto();
						}

						@Override
						public void onDenied() {

						}

						@Override
						public void onWait() {

						}
					});
				} else {
					startTookPhoto();
				}
				break;
			case KEY_ALBUM_SELECT: // 本地相册
				// The newer flow starts the album screen directly under request code 3, which is
				// also passed as an extra.
				if (MainApp.getInstance().mIsNewLogic) {
					Intent intent = new Intent(m_act,PhotoAlbumForResultActivity.class);
					intent.putExtra("max_num",9);
					intent.putExtra("from",false);
					intent.putExtra("code",3);
					m_act.startActivityForResult(intent, 3);
				}else {
					ActivitySwitcher.switchToPhotoAlbumActivity(m_act, 9, false);
				}
				break;
		}
	}

	private void startTookPhoto() {
		//先判断有无SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String sd = Environment.getExternalStorageDirectory().getPath();
				// Without storage permissions, the app-specific external files directory replaces
				// the shared storage root.
				if (!PermissionController.hasPermissions(m_act, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
					sd = m_act.getExternalFilesDir(null).getPath();
					CCLog.i("PhotoChannelmenu","change external to internal");
				}
				CCLog.i("path is",sd);
				// Photos go to <base>/cache/p<current millis>.jpg, and the folder is created on
				// demand.
				String savePath = sd + File.separator + "cache" + File.separator;
				File fp = new File(savePath);
				if (!fp.exists()) fp.mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String fileName = "p" + System.currentTimeMillis() + ".jpg";
				File file = new File(fp, fileName);    //文件名为当前系统时间
				Uri takePhotoUri;
				//Android 10 需要用contentprovider适配
				if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q)
				{
					// On Android 10 and above the file built above goes unused: a new MediaStore
					// entry provides the output URI, which is reported as a string.
					takePhotoUri = createImageUri();
					if (mPath!=null){
						mPath.setPath(takePhotoUri.toString());
					}
				}else {
					if (mPath!=null){
						// Below Android 10 the absolute file path is reported instead.
						mPath.setPath(file.getAbsolutePath());
					}
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						String authority = m_act.getPackageName() + ".fileprovider";
						takePhotoUri = MyFileProvider.getUriForFile(m_act, authority, file);
					}
					else {  //为“file://文件名”
						takePhotoUri = Uri.fromFile(file);
					}
				}
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				// The camera app writes the full-size image to the EXTRA_OUTPUT URI.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
				m_act.startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
			} catch (Exception e) {
				CCLog.e("PhotoChannelMenu", "catch exception: " + e.getMessage());
				Toast.makeText(m_act, m_act.getString(R.string.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
			}
		} else {    //没有SD卡
			Toast.makeText(m_act, m_act.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Inserts an empty image row into the external MediaStore collection when storage is mounted,
	 * or the internal one otherwise, and returns the new row's content URI.
	 */
	private Uri createImageUri() {
		String status = Environment.getExternalStorageState();
		// 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return m_act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		} else {
			return m_act.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
		}
	}
}
