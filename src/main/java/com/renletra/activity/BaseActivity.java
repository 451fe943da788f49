/*
 * Base activity whose onCreate creates the toast helper, removes the title bar, initializes screen
 * info, keeps a layout inflater and registers the activity with MainApp's activity manager. A
 * back-key press goes first to the overridable onBackKeyDown hook and then to onBackPressed, which
 * here only sets the slide-out exit animation. Helpers show toasts, show or hide the soft keyboard
 * and read string resources.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCScreenInfo;
import com.renletra.widget.CCToast;

/*
 * SDK中BaseActivity
 */
public class BaseActivity extends Activity 
{
	/*
	 * private data in here
	 */
	private LayoutInflater m_inflater = null;	//格式生成类
	private CCToast m_toast = null;				//提示吐丝消息
	
	
	
/**********************************************************************************************
 * public methods
 **********************************************************************************************/
	/*
	 * framework methods
	 */
	public BaseActivity()
	{
		//初始化，什么也没做
		this.initActivityNameTable();
	}

	/*
	 * inherited methods
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		CCLog.d("BaseActivity", "BaseActivity onCreate "+ this.getClass().getSimpleName());
		// showToast relies on this object, so it must not be called before onCreate.
		m_toast = new CCToast(this);
		//去除应用程序标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		CCScreenInfo.init(this);						//初始化屏幕尺寸
        m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        //加入到 集中管理Activity
        MainApp.getInstance(this).getActMgr().addActivity(this);
        
		return;
	}
	
	/**
	 * Activity回退
	 */
	public void onBackActivity()
	{
		// finish is what closes the activity; the onBackPressed call that follows is the override
		// below, which only sets the slide-out animation.
		this.finish();
        this.onBackPressed();
		
		return;
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		switch(keyCode)		//键值
		{
			case KeyEvent.KEYCODE_BACK:			//返回键
			{	
				//按键类型
				int action = event.getAction();
				if(action == KeyEvent.ACTION_DOWN)		//按键按下事件
				{
					// A subclass returns true from onBackKeyDown to claim the key; otherwise the
					// framework handler runs. Either way onBackPressed is then called, so a back
					// key-down always sets the exit animation.
					bRet = this.onBackKeyDown();
					if(!bRet)
					{
						bRet = super.onKeyDown(keyCode, event);
					}
					
					//回退Activity
					onBackPressed();
				}
			}
			break;
			
			case KeyEvent.KEYCODE_MENU:			//菜单键
			{
				// onMenuKeyDown always returns false here, so the framework handles the menu key.
				bRet = this.onMenuKeyDown();
				if(!bRet)
				{
					bRet = super.onKeyDown(keyCode, event);
				}
			}
			break;
			
			default:
			{
				bRet = super.onKeyDown(keyCode, event);
			}
			break;
		}
		
		return bRet;
		
	}
	
	
	/**
	 * 重写Activity回退
	 */
	@Override
	public void onBackPressed()
	{
		//play animation
    	this.overridePendingTransition(0, R.anim.sdk_base_slide_right_out);
    	
		// The superclass version is not called, so this method alone never finishes the activity;
		// finishing has to come from a caller such as onBackActivity.
		return;
		
	}
    
	/*
	 * public methods
	 * 
	 */
    
    /**
     * 显示提示消息
     * @param message
     */
    public void showToast(String message)
    {
    	m_toast.show(message);
    	
    	return;
    	
    }
    

	/**
	 * 关闭 软输入键盘
	 * @param editView 获取到焦点 EditView
	 */
    public void closeSoftInput(View editView)
    {
    	// Focus is cleared first, then the keyboard is hidden using the window token of the same
    	// view.
    	editView.clearFocus();
    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    	
    	return;
    	
    }
    
    public void showSoftInput(View editView)
    {
    	editView.requestFocus();
    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	//参数二表示强制显示
    	imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
    	
    	return;
    	
    }
    
    /**
     * 根据 资源id 获取string
     * @param resId 资源id
     * @return
     */
    public String getResourceString(int resId)
    {
    	return getResources().getString(resId);
    	
    }

	
/**********************************************************************************************
 * private methods
 **********************************************************************************************/

	/*
	 * private methods declare
	 */
	
	/**
	 * 初始化 ActivityName列表
	 */
	private void initActivityNameTable()
	{
		// Called from the constructor and does nothing.
		return;
		
	}
	
	/**
	 * 玩菜单键时的事件
	 * @return true message was handled, false otherwise.
	 */
    private boolean onMenuKeyDown() 
    {
    	boolean bRet = false;
    	
    	return bRet;
    	
	}
    
    /**
     * 玩返回键时的事件
     * @return true message was handled, false otherwise.
     */
    protected boolean onBackKeyDown()
    {
    	// Protected hook for subclasses. Returning true skips the framework back handling, but
    	// onKeyDown still calls onBackPressed afterwards.
    	boolean bRet = false;
    	
    	return bRet;
    	
    }
    

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    }
}
