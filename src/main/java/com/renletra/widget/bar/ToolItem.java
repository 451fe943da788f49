/*
 * Data for one entry of a bottom tool bar grid: a name, an image resource id, an optional click
 * callback and a photo mark flag. onToolBtnPress hands this item to the callback, so one callback
 * can serve several items by inspecting the item it receives.
 */
package com.renletra.widget.bar;

import com.renletra.widget.GridPagerItem;

/**
 * @brief 表示底部工具条中的单个选项条目
 */
public class ToolItem extends GridPagerItem {
    
    private String m_toolName;
    private int m_resID;
    private ChatToolGridPage.OnToolItemClick m_click;
    private boolean m_photoMark;

    /**
     * Fields are first set to defaults and then overwritten, so the result is the given arguments
     * with the photo mark false.
     */
    public ToolItem(String name, int resID, ChatToolGridPage.OnToolItemClick click) {
        m_toolName = null;
        m_resID = -1;
        m_click = null;
        m_photoMark = false;
        m_toolName = name;
        m_resID = resID;
        m_click = click;
        m_photoMark = false;

    }
    
    public ToolItem(String name, int resID, ChatToolGridPage.OnToolItemClick click, boolean flag) {
        m_toolName = null;
        m_resID = -1;
        m_click = null;
        m_photoMark = false;
        m_toolName = name;
        m_resID = resID;
        m_click = click;
        m_photoMark = flag;
    }

    /**
     * Lets callers swap the item's image after construction; getResID returns the latest value.
     */
    public void setResID(int resID) {
        m_resID = resID;
    }
    
    public int getResID() {
        return m_resID;
    }

    public String getToolName() {
        return m_toolName;
    }
    
    
    public boolean isPhotoMark() {
		return m_photoMark;
	}
    
    /**
     * Does nothing when no callback was given.
     */
    public void onToolBtnPress() {
        if(m_click != null) {
            m_click.onToolItemClickCallBack(this);
        }
    }

}
