/*
 * Holds one emoticon's id, list position, description, frame images and per-frame durations, and
 * returns its head frame.
 */
package com.renletra.bean;

import java.util.ArrayList;
import java.util.List;

// 表情
public class EmoBean {
    // 表情列表显示的index
    public int mIndex;
    // 一个表情中的所有帧
    public List<ImageDataBean> mListAllFrames;
    // 表情id
    public int mId;
    // 表情描述
    public String mDes;
    // 表情所有帧显示的时间。
    public int[] mEmoDurations;

    public EmoBean(int Id, int index) {
        mId = Id;
        mListAllFrames = new ArrayList<ImageDataBean>();
        mIndex = index;
    }

    // 获取表情首帧
    public ImageDataBean getHeadImageData() {
        // The head frame's index comes from the shared first-frame table entry at mIndex, not mId.
        // An index out of range of either the table or the list throws.
        return mListAllFrames.get(EmoData.FristFrameIndex[mIndex]);
    }
}
