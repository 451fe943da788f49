/*
 * Keeps photo-picker state: the current album's image list and two maps keyed by image path, a
 * working selecting set and a committed selected set. confirmSelect copies selecting into
 * selected, and initSelect copies selected back, discarding unconfirmed picks. recoverSelecting
 * re-marks current-album items found in the selecting set. A bound grid adapter is notified after
 * each checkbox change. getSelectedPathList turns the committed set into paths or content URI
 * strings, depending on the Android version.
 */
package com.renletra.mgr;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.renletra.adapter.ImageGridAdapter;
import com.renletra.misc.HashList;
import com.renletra.obj.ImageItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoSelectListMgr {

    private LinkedList<ImageItem> m_currentList = null;
    private HashList<String, ImageItem> m_selectingList = null;
    private HashList<String, ImageItem> m_selectedList = null;
    private ImageItem m_addItem;
    private String m_currentAlbumName = "";

    /**
     * Optional. While it is null (before bindAdapter or after removeAdapter), selection changes
     * notify nothing.
     */
    private ImageGridAdapter mGridAdapter = null;

    public PhotoSelectListMgr() {

        m_currentList = new LinkedList<>();
        m_selectingList = new HashList<>();
        m_selectedList = new HashList<>();

        initAddItem();

    }

    /**
     * Placeholder item with an empty URI and blank fields. getAddItem rebuilds it if it is ever
     * null.
     */
    private void initAddItem() {
        m_addItem = new ImageItem();
        m_addItem.setImageId("empty_id");
        m_addItem.setImageUri(Uri.EMPTY);
        m_addItem.setImagePath("");
        m_addItem.setDateAdded("");
        m_addItem.setThumbnailPath("");
        m_addItem.setModifiedTime(0);
    }

    /**
     * 设置当前相册的照片列表
     *
     * @param list
     */
    public void setCurrentImageList(List<ImageItem> list) {
        // The list must really be a LinkedList, or the cast throws ClassCastException. It is kept
        // by reference and every item is unselected, so flags must be restored afterwards with
        // recoverSelecting.
        this.m_currentList = (LinkedList<ImageItem>) list;
        for (ImageItem ii : m_currentList) {
            ii.setSelected(false);
        }
    }

    /**
     * 确定选择
     */
    public void confirmSelect() {
        // 把selecting map 的值复制一份到 selected map
        m_selectedList = m_selectingList.copyHashList();

    }

    /**
     * 初始化选择(不点确认，直接回退到其他页面的操作——丢弃选中图片)
     */
    public void initSelect() {
        //把selected map 的值复制一份到 selecting map
        m_selectingList = m_selectedList.copyHashList();

    }


    /**
     * 看看上次预览的时候勾选了哪几个图片,恢复回来
     */
    public void recoverSelecting() {
        // Only adds marks: items absent from the selecting set keep their current flag. Matching
        // by image path lets it work across different ImageItem objects for the same image.
        for (int i = 0; i < m_currentList.size(); i++) {
            ImageItem imageItem = m_currentList.get(i);
            if (m_selectingList.containsKey(imageItem.getImagePath())) {
                // 把预览的时候选中的，给设置为选中
                imageItem.setSelected(true);
            }
        }
    }


    public LinkedList<ImageItem> getCurrentImageList() {
        return m_currentList;
    }

    public int getSelectingSize() {
        return m_selectingList.size();
    }

    public int getSelectedSize() {
        return m_selectedList.size();
    }

    /**
     * Returns the live map, so changes made by the caller alter the selection itself.
     */
    public HashList<String, ImageItem> getSelectingList() {
        return m_selectingList;
    }

    public HashList<String, ImageItem> getSelectedList() {
        return m_selectedList;
    }

    /**
     * Keyed by image path, so items sharing a path occupy one entry.
     */
    public void addSelectingItemByImageCheckBox(ImageItem item) {
        item.setSelected(true);
        m_selectingList.putBack(item.getImagePath(), item);

        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChangedOnlyMainView();
        }

    }

    public void removeSelectingItemByImageCheckBox(ImageItem item) {
        item.setSelected(false);
        m_selectingList.remove(item.getImagePath());
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChangedOnlyMainView();
        }

    }

    /**
     * Edits the committed set directly, without confirmSelect. The selecting set is untouched
     * until initSelect copies selected over it.
     */
    public void removeSelectedItemByImageCheckBox(ImageItem item) {
        item.setSelected(false);
        m_selectedList.remove(item.getImagePath());
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChangedOnlyMainView();
        }

    }

    public List<String> getSelectedPathList() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < m_selectedList.size(); i++) {
            String itemPath = "";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                itemPath = m_selectedList.getByPosition(i).getImagePath();
            } else {
                itemPath = m_selectedList.getByPosition(i).getImageId();
                Uri itemUri = m_selectedList.getByPosition(i).getImageUri();
                if (itemUri == null) {
                    if (!itemPath.contains("content://")) {
                        itemPath = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + itemPath).toString();
                    }
                } else {
                    itemPath = itemUri.toString();
                }

            }
            list.add(itemPath);
        }
        return list;
    }

    /**
     * Compares by identity (==), not equals, so only the exact object held in the current list
     * matches. Returns -1 when absent or given null.
     */
    public int indexOfCurAlbumImageItem(ImageItem targetItem) {

        if (targetItem == null || m_currentList == null) {
            return -1;
        }

        int size = m_currentList.size();

        for (int i = 0; i < size; i++) {
            if (m_currentList.get(i) == targetItem) {
                return i;
            }
        }
        return -1;
    }

    public ImageItem getAddItem() {
        if (m_addItem == null) {
            initAddItem();
        }
        return m_addItem;
    }

    public void setCurrentAlbumName(String albumName) {
        this.m_currentAlbumName = albumName;
    }

    public String getCurrentAlbumName() {
        return m_currentAlbumName;
    }

    public void bindAdapter(ImageGridAdapter adapter) {
        mGridAdapter = adapter;
    }

    public void removeAdapter() {
        mGridAdapter = null;
    }

    /**
     * Empties both sets but leaves each item's selected flag as it is and does not notify the
     * adapter.
     */
    public void clearAllSelectedMapAndList() {
        m_selectingList.removeAll();
        m_selectedList.removeAll();
    }
}
