/*
 * Shows the device's image albums in a list and, when one is tapped, hands that album to the photo
 * select screen. Albums are loaded and the click listeners are attached only in the permission
 * controller's onAllow callback. On denial a toast is shown and the screen closes. Before
 * switching screens, a tapped album's images are sorted newest first and stored, with the album
 * name, in the app-wide photo select manager. The select screen reads them back from that manager
 * and receives the same maximum count and origin flag this screen was launched with.
 */
package com.renletra.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.adapter.ImageBucketAdapter;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AlbumHelper;
import com.renletra.misc.PermissionController;
import com.renletra.obj.ImageBucket;
import com.renletra.obj.ImageItem;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * <p name = "显示所有相册列表">
 */

public class PhotoAlbumActivity extends BaseActivity
{

	/**
	 * Static, so every instance shares it, and each onCreate replaces it with a fresh decode; read
	 * through getDefaultBitmap.
	 */
	private static Bitmap defaultBitmap;

	private ImageBucketAdapter m_adapter;
	private PageHeadBar m_header = null;
	private ListView m_lv = null;

	private PhotoSelectListMgr m_selectPhotoMgr = null;
	private AlbumHelper m_helper;

	private MainApp m_app;
	private PermissionController permissionController;
	private int m_maxNum;// 允许选择的最大图片数
	private boolean m_isFromMain;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_icon_list_image);

		super.onCreate(savedInstanceState);

		m_app = MainApp.getInstance(this);
		m_selectPhotoMgr = MainApp.getInstance(this).getPhotoSelectListMgr();
		setContentView(R.layout.sdk_activity_photo_album);

		Intent intent = getIntent();

		// Falls back to 9 when the caller sets no MAX_NUM extra; the value is passed unchanged to
		// the select screen.
		m_maxNum  = intent.getIntExtra(MAX_NUM, 9);
		m_isFromMain = intent.getBooleanExtra(FROM,false);

		// Views are looked up before the permission check because initData, run from onAllow, sets
		// the adapter on m_lv.
		initView();
		permissionController = new PermissionController();
		permissionController.checkPermissions(this,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionController.IPermissionCallback() {
					@Override
					public void onAllow() {
						// initData must come first: initListener registers the item click listener
						// on m_adapter, which initData creates.
						initData();
						initListener();
					}

					@Override
					public void onDenied() {
						Toast.makeText(PhotoAlbumActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
						onBackKeyDown();
					}

					@Override
					public void onWait() {
						//do nothing
					}
				});
	}

	private void initListener()
	{

		m_header.setLeftBtnOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackActivity();
			}
		});

		m_adapter.setOnItemClickListener(new ImageBucketAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				ImageBucket imageBucket = m_adapter.getItemByPosition(position);

				LinkedList<ImageItem> imgList = imageBucket.getImageList();

				// Sorts the bucket's own list in place; negating compareTo gives descending
				// dateAdded, so dates 100 and 200 come out as 200, then 100.
				Collections.sort(imgList, new Comparator<ImageItem>()
				{
					@Override
					public int compare(ImageItem lhs, ImageItem rhs)
					{
						return -lhs.getDateAdded().compareTo(rhs.getDateAdded());
					}
				});

				// The select screen takes its list and title from the manager, so both must be
				// stored before the switch.
				m_selectPhotoMgr.setCurrentImageList(imgList);
				m_selectPhotoMgr.setCurrentAlbumName(imageBucket.getBucketName());
				ActivitySwitcher.switchToPhotoSelectActivity(PhotoAlbumActivity.this, m_maxNum, m_isFromMain);
			}
		});
	}

	private void initData()
	{
		m_helper = AlbumHelper.getHelper();
		m_helper.init(getApplicationContext());

		// 构造相册的列表
		m_adapter = new ImageBucketAdapter(this, m_helper.getImagesBucketList(true));
		m_lv.setAdapter(m_adapter);

	}

	private void initView()
	{
		m_header = (PageHeadBar)findViewById(R.id. page_head_bar);
		m_lv = (ListView)findViewById(R.id.  album_list);
	}

	@Override
	protected boolean onBackKeyDown()
	{
		onBackActivity();
		return super.onBackKeyDown();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters this screen from the activity manager held by MainApp.
		MainApp.getInstance(this).getActMgr().removeActivity(this);
	}

	public static Bitmap getDefaultBitmap()
	{
		return defaultBitmap;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the grant result so the controller can call onAllow or onDenied.
		if (permissionController != null)
			permissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String MAX_NUM= "max_num";
	public static final String FROM= "from";
}
