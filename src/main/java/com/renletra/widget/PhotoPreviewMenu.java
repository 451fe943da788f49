/*
 * Shows a one-button popup menu that copies a previewed image file into the phone's shared picture
 * storage. showPhysicalMenu builds the menu with a round-corner layout and displays it at the
 * given view. The button runs onButtonClick, which checks that the file exists, derives a saved
 * name and then copies by one of two routes chosen by SDK level. Below Android Q it copies into
 * the file manager's root path, registers the copy with MediaStore and broadcasts a media scan;
 * from Q on it writes through a MediaStore URI. Every outcome ends in a toast.
 */
package com.renletra.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.renletra.R;
import com.renletra.activity.BaseActivity;
import com.renletra.core.MainApp;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCUtility;
import com.renletra.misc.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoPreviewMenu extends BaseButtonsMenu {

	private static final int KEY_SAVE_TO_PHONE = 0;
	/**
	 * Passed to initMenu together with the string ids in the constructor, in matching order, so
	 * index 0 pairs the save key with its label.
	 */
	private static final int[] KEYS = new int[] { KEY_SAVE_TO_PHONE };

	private BaseActivity m_act = null;
	private String m_filePath = "";

	protected PhotoPreviewMenu(BaseActivity activity, String filePath, int layoutId) {
		super(activity, layoutId);
		m_act = activity;
		m_filePath = filePath;
		int[] btnIds = new int[] { R.string.web_sdk_save_to_phone };

		initMenu(KEYS, btnIds);
	}
	
	public static PhotoPreviewMenu showPhysicalMenu(BaseActivity activity, View view, String filePath) {
		PhotoPreviewMenu menu = new PhotoPreviewMenu(activity, filePath, R.layout.sdk_base_buttons_menu_for_round_corner);
		menu.displayMenu(view);
		CCLog.i("PhotoPreviewMenu", "onCreate: PhotoAlbumForResultActivity");
		return menu;
	}

	@Override
	protected void onButtonClick(int which) {
		if (which == KEY_SAVE_TO_PHONE) {
			if (m_filePath != null) {

				CCLog.i("saveToPhone file is " + m_filePath);

				File curSavedFile = new File(m_filePath);

				if (curSavedFile.exists()) {
					String temp = m_filePath;
					// With "/a/b/pic.jpg" this gives "pic.jpg"; a path without '/' gives -1, so
					// substring(0) keeps the whole string.
					int st = temp.lastIndexOf("/");
					String savedNameOnly = temp.substring(st + 1);
					String finalName = CCUtility.makeSavedImageName(savedNameOnly, curSavedFile);

					if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
						// The root path is joined to the name with no separator added, so it must
						// already end with one.
						String resultFileFullPath = MainApp.getInstance(m_act).getFileMgr(m_act).getRootPath() + finalName;

						CCLog.i("resultFileFullPath is " + resultFileFullPath);
						boolean result = FileUtil.fileCopy(m_filePath, resultFileFullPath);
						if (result) {
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							File file = new File(resultFileFullPath);
							try {
								// A FileNotFoundException here is only printed; the copy still
								// counts as a success and the success toast is still shown.
								MediaStore.Images.Media.insertImage(m_act.getContentResolver(), file.getAbsolutePath(), file.getName(), "");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							intent.setData(Uri.fromFile(file));
							m_act.sendBroadcast(intent);

							m_act.showToast(m_act.getResourceString(R.string.web_sdk_copy_success));
						} else {
							m_act.showToast(m_act.getResourceString(R.string.web_sdk_copy_failed));
						}
					} else {
						// From Q on, the image is written through a content URI that CCUtility
						// creates from the saved name.
						Uri picUriToSave = CCUtility.createImageUriByMediaStore(m_act, curSavedFile, finalName);
						CCLog.i("picUriToSave "+picUriToSave.toString());
						boolean result=CCUtility.saveFileToUri(m_act, curSavedFile,picUriToSave);
						if (result) {
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(picUriToSave);
							m_act.sendBroadcast(intent);
							m_act.showToast(m_act.getResourceString(R.string.web_sdk_copy_success));
						} else {
							m_act.showToast(m_act.getResourceString(R.string.web_sdk_copy_failed));
						}

					}

				} else {
					m_act.showToast(m_act.getResourceString(R.string.web_sdk_file_not_exist));
				}
			} else {
				m_act.showToast(m_act.getResourceString(R.string.web_sdk_file_not_exist));
			}
		}
	}

}
