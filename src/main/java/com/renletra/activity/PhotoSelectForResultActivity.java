/*
 * Shows the photos of the current album in a grid, lets the user pick up to a maximum count, and
 * hands the picks back to whoever opened the screen. Selection state lives in the app-wide
 * PhotoSelectListMgr, which this screen reads, binds to its grid adapter in initData and unbinds
 * in onDestroy. The foot bar's preview and confirm buttons show the current pick count, and the
 * adapter asks for a refresh through a callback. When launched with the "from" extra set to true,
 * confirm sends the selected path list to the app-wide web bitmap callback and cleans the activity
 * stack. Otherwise it returns RESULT_OK through setResult.
 */
package com.renletra.activity;

import android.app.Activity;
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
import com.renletra.misc.CCLog;
import com.renletra.widget.bar.PageHeadBar;

public class PhotoSelectForResultActivity extends BaseActivity
{
    private static final String	TAG		= PhotoSelectForResultActivity.class.getSimpleName();

    private PhotoSelectListMgr	m_selectPhotoMgr	= null;

    private PageHeadBar			m_header			= null;

    private GridView				m_gridView			= null;

    private RelativeLayout		m_mainFoot			= null;

    private RelativeLayout		m_variableInMainFoot	= null;

    private Button				btnPreview			= null;

    private Button				btnEdit				= null;

    private Button				m_btnSend			= null;

    private RelativeLayout		m_rlOriginalPhoto	= null;

    private ImageView			m_ivOriginalPhoto	= null;

    private TextView			m_txtOriginalPhoto	= null;

    private MainApp				m_app				= null;

    /**
     * Static, so getDefaultBitmap returns the bitmap decoded by the latest onCreate of any
     * instance, even after that screen is gone.
     */
    private static Bitmap			defaultBitmap		= null;
    
    private ImageGridAdapter		mImageGridAdapter	= null;

    /**
     * Read from the "max_num" extra, 9 when absent, and passed to the grid adapter as its pick
     * limit.
     */
    private int					m_maxNum;
    
    public static final int		OPT_PREVIEW_ALL		= 0;

    public static final int		OPT_PREVIEW_SELECTED	= 1;

    /**
     * True when the "from" extra is true: picks then go out through the app callback instead of
     * setResult.
     */
    private boolean				m_isFromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sdk_icon_list_image);

        // The manager is fetched before initView, because refreshHeader and refreshFootbar in
        // initView read from it.
        m_app = MainApp.getInstance(this);
        m_selectPhotoMgr = m_app.getPhotoSelectListMgr();

        setContentView(R.layout.sdk_activity_photo_select);
        m_maxNum = getIntent().getIntExtra("max_num", 9);
        m_isFromMain = getIntent().getBooleanExtra("from", false);
        // A launch from main clears the selection lists left over from any earlier pick, so the
        // count starts at zero.
        if(m_isFromMain)
        {
        	MainApp.getInstance().getPhotoSelectListMgr().clearAllSelectedMapAndList();
        }
        // initView must run before initData, which sets the adapter on the grid that initView
        // finds.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Redraws the grid from the shared manager whenever the screen comes back to the front,
        // for example after the preview screen returns cancelled.
        if(mImageGridAdapter != null)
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
        
        // Unlike the left button, this one sets RESULT_CANCELED explicitly before leaving.
        m_header.setRightBtnOnClickListener(0, new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	setResult(Activity.RESULT_CANCELED);
            	onBackActivity();
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 3 is matched in onActivityResult, which forwards any non-cancel
                // result.
                Intent intent = new Intent(PhotoSelectForResultActivity.this, PhotoPreviewForResultActivity.class);
                intent.putExtra("index", 0);
                startActivityForResult(intent, 3);
            }
        });

        m_btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs before either branch, so the callback path and the caller both see the
                // confirmed selection.
                m_selectPhotoMgr.confirmSelect();
                
            	if(m_isFromMain)
                {
                	PhotoSelectListMgr photoSelectListMgr = MainApp.getInstance().getPhotoSelectListMgr();
                	// The path list is read before clearAllSelectedMapAndList, which would
                	// otherwise empty it.
                	MainApp.getWebBitmapCallBack().callBack(photoSelectListMgr.getSelectedPathList());
                    photoSelectListMgr.clearAllSelectedMapAndList();
                    MainApp.getInstance().getActMgr().cleanActivity();
                }
            	else
            	{
            		setResult(Activity.RESULT_OK);
            		onBackActivity();
            	}
            }
        });
    }

    private void initData()
    {
        m_selectPhotoMgr.initSelect();
		
        // The adapter is given the manager's current image list, the limit and the foot bar
        // callback before recoverSelecting and bindAdapter are called.
        mImageGridAdapter = new ImageGridAdapter(this, m_selectPhotoMgr.getCurrentImageList());
        mImageGridAdapter.setMaxImgNum(m_maxNum);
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
        m_header = (PageHeadBar) findViewById(R.id.page_head_bar);
        m_gridView = (GridView) findViewById(R.id.photo_select_pull);
        m_mainFoot = (RelativeLayout) findViewById(R.id.layout_photo_select_root);
        m_variableInMainFoot = (RelativeLayout) findViewById(R.id.foot_variable_rl);
        btnPreview = (Button) findViewById(R.id.btn_preview);
        btnEdit = (Button) findViewById(R.id.btn_edit);
        m_btnSend = (Button) findViewById(R.id.btn_send);
        m_rlOriginalPhoto = (RelativeLayout) findViewById(R.id.rl_original_photo);
        m_ivOriginalPhoto = (ImageView) findViewById(R.id.select_photo_box_original_photo);
        m_txtOriginalPhoto = (TextView) findViewById(R.id.textView_original_photo);
        btnEdit.setVisibility(View.GONE);
        m_ivOriginalPhoto.setVisibility(View.GONE);
        m_txtOriginalPhoto.setVisibility(View.GONE);

        refreshHeader();
        refreshFootbar();
    }

    private void refreshHeader()
    {
        String album = m_selectPhotoMgr.getCurrentAlbumName();
        m_header.setTitle(album);
    }

    /**
     * Public so it can be called again from the adapter's refresh callback after each pick change;
     * it reads only the manager's selecting size.
     */
    public void refreshFootbar()
    {
        int size = m_selectPhotoMgr.getSelectingSize();

		m_variableInMainFoot.setVisibility(View.VISIBLE);

		// - preview button
		btnPreview.setEnabled(size > 0 ? true : false);
		// With size 3 the label becomes the preview string plus "(3)"; with size 0 the plain
		// string is shown and the button is disabled.
		String txt = getResourceString(R.string.web_sdk_preview) + ((size > 0) ? ("(" + size + ")") : "");
		btnPreview.setText(txt);

		// send button
		m_btnSend.setBackgroundResource(size > 0 ? R.drawable.sdk_btn_light_blue : R.drawable.sdk_btn_lightblue_enabled_false);
		txt = getResourceString(R.string.web_sdk_confirm) + ((size > 0) ? ("(" + size + ")") : "");
		m_btnSend.setText(txt);

		// - edit button
		btnEdit.setEnabled(size == 1 ? true : false);

		m_btnSend.setEnabled(size >= 1 ? true : false);
    }

    @Override
    protected boolean onBackKeyDown()
    {
		setResult(Activity.RESULT_CANCELED);
    	onBackActivity();
        // The cancel result and onBackActivity run first, then the base class decides the returned
        // flag.
        return super.onBackKeyDown();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

		// Removing the adapter stops the shared manager from holding this destroyed screen's
		// adapter.
		MainApp.getInstance(this).getActMgr().removeActivity(this);
		if (m_selectPhotoMgr != null)
			m_selectPhotoMgr.removeAdapter();
    }

	public static Bitmap getDefaultBitmap()
	{
		return defaultBitmap;
	}
	
	public int getMaxNum()
	{
		return m_maxNum;
	}
	
	public boolean isFromMain()
	{
		return m_isFromMain;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case 3:	
				CCLog.i(TAG, "onActivityResult: " + resultCode);
				// pass any non-cancel result of the preview on to the caller
				if (resultCode != Activity.RESULT_CANCELED)
				{
					setResult(resultCode);
	                onBackActivity();
				}
				break;
		}
	};
}
