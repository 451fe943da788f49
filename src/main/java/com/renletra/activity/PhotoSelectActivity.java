/*
 * Shows the current album's images in a grid so the user can pick up to the maximum count given by
 * the launching intent. The image list and album title are read from the app-wide photo select
 * manager, which the album screens fill before opening this one. The grid adapter reports each
 * selection change through a callback that refreshes the footer's counts and button states.
 * Confirming calls confirmSelect on the manager. When launched from main, the selected paths are
 * then handed to MainApp's web bitmap callback, the selection is cleared and the activity
 * manager's cleanActivity is called; otherwise control returns to the web input screen. A launch
 * from main also clears earlier selections first, and onDestroy unbinds the grid adapter from the
 * manager.
 */
package com.renletra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.adapter.ImageGridAdapter;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.widget.bar.PageHeadBar;

public class PhotoSelectActivity extends BaseActivity
{
	/**
	 * Static and shared; replaced on each onCreate and exposed through getDefaultBitmap.
	 */
	private static Bitmap defaultBitmap;

	/**
	 * Intent extra keys, also read by PhotoAlbumForResultActivity.
	 */
	public static final String MAX_NUM= "max_num";
	public static final String FROM= "from";

	/**
	 * Passed together to the preview switcher by the preview button.
	 */
	public static final int OPT_PREVIEW_ALL = 0;
	public static final int OPT_PREVIEW_SELECTED = 1;

	private PhotoSelectListMgr m_selectPhotoMgr = null;
	private PageHeadBar m_header = null;
	private GridView m_gridView = null;
	private RelativeLayout m_mainFoot = null;
	private RelativeLayout m_variableInMainFoot = null;
	private Button btnPreview =null;
	private Button btnEdit = null;
	private Button m_btnSend = null;
	private RelativeLayout m_rlOriginalPhoto = null;
	private ImageView m_ivOriginalPhoto=null;
	private TextView m_txtOriginalPhoto = null;
	private ImageGridAdapter mImageGridAdapter = null;

	private MainApp m_app;
	private int m_maxNum;//允许选择的最大图片数
	private boolean m_isFromMain;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_icon_list_image);

		m_app = MainApp.getInstance(this);
		m_selectPhotoMgr = MainApp.getInstance(this).getPhotoSelectListMgr();
		
		setContentView(R.layout.sdk_activity_photo_select);
		Intent intent = getIntent();
		m_maxNum = intent.getIntExtra(MAX_NUM, 9);
		
		m_isFromMain = intent.getBooleanExtra(FROM,false);

		//在活动起点判断
		if (m_isFromMain) //fromMain
		{
			// The manager is cleared before initData, which calls the manager's initSelect and
			// recoverSelecting.
			MainApp.getInstance(this).getPhotoSelectListMgr().clearAllSelectedMapAndList();
		}
		// initView must run first: it fills the view fields that initData and initListener use,
		// and its refreshFootbar reads the manager's selecting size.
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 更新gridview中选中图片的状态
		if (mImageGridAdapter != null)
		{
			mImageGridAdapter.notifyDataSetChanged();
		}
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

		// A launch from main only closes this screen; otherwise the user goes back to the web
		// input screen.
		m_header.setRightBtnOnClickListener(0, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_isFromMain) {
					onBackActivity();
				} else {
					ActivitySwitcher.switchBackToWithInputWebActivity(PhotoSelectActivity.this);
				}
			}
		});
		
		btnPreview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivitySwitcher.switchToPhotoPreviewActivity(PhotoSelectActivity.this,
						OPT_PREVIEW_ALL, OPT_PREVIEW_SELECTED, m_isFromMain);
			}
		});

		m_btnSend.setOnClickListener(new View.OnClickListener()
		{    
			@Override
			public void onClick(View v)
			{
				// Confirms before branching, so both paths act on the confirmed selection.
				m_selectPhotoMgr.confirmSelect();
				
				if(m_isFromMain)
				{
					PhotoSelectListMgr mgr = MainApp.getInstance(PhotoSelectActivity.this).getPhotoSelectListMgr();
					// Delivers the selected paths through MainApp's static web bitmap callback
					// before the selection is cleared on the next line.
					MainApp.getWebBitmapCallBack().callBack(mgr.getSelectedPathList());
					mgr.clearAllSelectedMapAndList();
					MainApp.getInstance(PhotoSelectActivity.this).getActMgr().cleanActivity();

				}
				else
				{
					ActivitySwitcher.switchBackToWithInputWebActivity(PhotoSelectActivity.this);
				}
			}
		});
	}
	
	private void initData()
	{
		// initSelect runs before the adapter is built, and recoverSelecting runs before the grid
		// gets the adapter. The adapter is bound to the manager last, and that binding is undone
		// in onDestroy.
		m_selectPhotoMgr.initSelect();
		
		mImageGridAdapter = new ImageGridAdapter(this, m_selectPhotoMgr.getCurrentImageList());
		mImageGridAdapter.setMaxImgNum(m_maxNum);
		// Each selection change in the grid calls back here to update the footer counts.
		mImageGridAdapter.setOnRefreshFootBar(new ImageGridAdapter.OnRefreshFootBar()
		{
			@Override
			public void onRefresh()
			{
				refreshFootbar();
			}
		});
		m_selectPhotoMgr.recoverSelecting();
		m_gridView.setAdapter(mImageGridAdapter);
		m_selectPhotoMgr.bindAdapter(mImageGridAdapter);
	}

	private void initView()
	{
		m_header = (PageHeadBar)findViewById(R.id.page_head_bar);
		m_gridView = (GridView)findViewById(R.id.  photo_select_pull);
		m_mainFoot = (RelativeLayout)findViewById(R.id.  layout_photo_select_root);
		m_variableInMainFoot = (RelativeLayout)findViewById(R.id.  foot_variable_rl);
		btnPreview = (Button)findViewById(R.id.  btn_preview);
		btnEdit = (Button)findViewById(R.id.  btn_edit);
		m_btnSend = (Button)findViewById(R.id.  btn_send);
		m_rlOriginalPhoto = (RelativeLayout)findViewById(R.id.  rl_original_photo);
		m_ivOriginalPhoto = (ImageView)findViewById(R.id.  select_photo_box_original_photo);
		m_txtOriginalPhoto = (TextView)findViewById(R.id.  textView_original_photo);

		// The edit and original-photo controls are hidden, although refreshFootbar still sets the
		// edit button's enabled state.
		btnEdit.setVisibility(View.GONE);
		m_ivOriginalPhoto.setVisibility(View.GONE);
		m_txtOriginalPhoto.setVisibility(View.GONE);

		refreshHeader();
		refreshFootbar();
	}
	
	private void refreshHeader()
	{
		String currPhotoName = m_selectPhotoMgr.getCurrentAlbumName();
		m_header.setTitle(currPhotoName);
	}
	
	/**
	 * With size 0, preview and send are disabled, their labels carry no count and send gets the
	 * inactive background. With size 3, both labels gain "(3)" and both buttons are enabled, but
	 * edit stays disabled because only a size of exactly 1 enables it.
	 */
	public void refreshFootbar()
	{
		int size = m_selectPhotoMgr.getSelectingSize();
		// The variable part of the footer is made visible on every refresh, whatever the count.
		m_variableInMainFoot.setVisibility(View.VISIBLE);
		
		btnPreview.setEnabled(size > 0);
		btnPreview.setText(getResourceString(R.string.web_sdk_preview) + ( (size > 0 ? ("(" + size+ ")") : "") ));
		m_btnSend.setBackgroundResource(size > 0 ? R.drawable.sdk_btn_light_blue : R.drawable.sdk_btn_lightblue_enabled_false);
		String confirm = getResourceString(R.string.web_sdk_confirm) + ((size > 0 ? ("(" + size + ")") : ""));
		m_btnSend.setText(confirm);
		
		btnEdit.setEnabled(size == 1);
		m_btnSend.setEnabled(size >= 1);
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
		if (m_selectPhotoMgr != null)
		{
			// Undoes the bindAdapter call made in initData.
			m_selectPhotoMgr.removeAdapter();
		}
	}

	public static Bitmap getDefaultBitmap()
	{
		return defaultBitmap;
	}

	/**
	 * Exposes the maximum count read from the launching intent in onCreate.
	 */
	public int getMaxNum()
	{
		return m_maxNum;
	}

	/**
	 * Exposes the FROM flag read in onCreate.
	 */
	public boolean isFromMain()
	{
		return m_isFromMain;
	}
}
