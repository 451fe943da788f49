/*
 * Shows the same album list as the plain album screen, but runs as part of a result flow. A tapped
 * album is sorted newest first and stored in the shared photo select manager, and
 * PhotoSelectForResultActivity is then started for a result. The request code comes from the
 * caller's "code" extra, defaulting to 3. When results for codes 3 or 4 come back, a cancel keeps
 * this screen open, while any other result code is passed on to this screen's caller before it
 * closes. Leaving through the header's left button or the back key reports RESULT_CANCELED. Albums
 * and listeners are set up only after read-storage permission is granted.
 */
package com.renletra.activity;

import android.Manifest;
import android.app.Activity;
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
import com.renletra.misc.CCLog;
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

public class PhotoAlbumForResultActivity extends BaseActivity
{
	/**
	 * Log tag used by CCLog in onActivityResult.
	 */
	private static final String TAG = PhotoAlbumForResultActivity.class.getSimpleName();
	/**
	 * Static and shared across instances; re-decoded in each onCreate and read through
	 * getDefaultBitmap.
	 */
	private static Bitmap defaultBitmap = null;
	
	private ImageBucketAdapter m_adapter; 
	private PageHeadBar m_header = null;
	private ListView m_lv = null;
	
	private PhotoSelectListMgr m_selectPhotoMgr = null;
	private AlbumHelper m_helper;
	private PermissionController permissionController;

	private MainApp m_app;
	private int m_maxNum;//允许选择的最大图片数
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
		
		// Reads with PhotoSelectActivity's keys, which hold the same strings as
		// PhotoAlbumActivity's, so callers of either screen can use the same extras.
		m_maxNum  = intent.getIntExtra(PhotoSelectActivity.MAX_NUM, 9);
		m_isFromMain = intent.getBooleanExtra(PhotoSelectActivity.FROM,false);

		initView();
		permissionController = new PermissionController();
		permissionController.checkPermissions(this,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionController.IPermissionCallback() {
					@Override
					public void onAllow() {
						// initData creates m_adapter, which initListener then needs, so the order
						// matters.
						initData();
						initListener();
					}

					@Override
					public void onDenied() {
						Toast.makeText(PhotoAlbumForResultActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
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
				// Tells the caller the flow was cancelled before this screen closes.
				setResult(Activity.RESULT_CANCELED);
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

				Collections.sort(imgList, new Comparator<ImageItem>()
				{
					@Override
					public int compare(ImageItem lhs, ImageItem rhs)
					{
						return -lhs.getDateAdded().compareTo(rhs.getDateAdded());
					}
				});

				m_selectPhotoMgr.setCurrentImageList(imgList);
				m_selectPhotoMgr.setCurrentAlbumName(imageBucket.getBucketName());

				Intent intent = new Intent(PhotoAlbumForResultActivity.this,PhotoSelectForResultActivity.class);
				intent.putExtra(PhotoSelectActivity.MAX_NUM, m_maxNum);
				intent.putExtra(PhotoSelectActivity.FROM, m_isFromMain);
				// The request code is taken from the caller's "code" extra, defaulting to 3.
				// onActivityResult only handles 3 and 4: a caller passing 4 gets its result
				// relayed, while a caller passing 7 leaves results from the child ignored.
				startActivityForResult(intent, getIntent().getIntExtra("code", 3));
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
		// The result must be set before leaving so the caller sees a cancel.
		setResult(Activity.RESULT_CANCELED);
		onBackActivity();
		return super.onBackKeyDown();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MainApp.getInstance(this).getActMgr().removeActivity(this);
	}
	
	public static Bitmap getDefaultBitmap()
	{
		return defaultBitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 根据resultCode决定留在当前页面还是带结果返回
		if (requestCode == 3 || requestCode == 4)
		{
			// Logs each handled result code.
			CCLog.i(TAG, "onActivityResult: " + resultCode);
			
			if (resultCode == RESULT_CANCELED) // 取消时留在当前页面
			{
				return;
			}
			else
			{
				// Relays the child's non-cancel code to this screen's caller and then closes, so
				// both screens leave the stack together.
				setResult(resultCode);
				onBackActivity();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the grant result so the controller can trigger onAllow or onDenied.
		if (permissionController != null)
			permissionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
