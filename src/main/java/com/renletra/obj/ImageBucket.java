/*
 * Holds the images of one folder, kept newest first by modified time, with an optional cap on how
 * many are kept. addImageItemInOrder inserts an item, trims the list to the cap and then sets
 * count to the list size. Any value given by setCount or countAdd is therefore replaced on the
 * next insert.
 */
package com.renletra.obj;

import java.util.LinkedList;

public class ImageBucket  {
	/**
	 * 图片数目
	 */
	private int count = 0;
	/**
	 * 文件夹唯一标识符
	 */
	private String bucketID;
	/**
	 * 文件夹名称
	 */
	private String bucketName;
	/**
	 * 文件夹中的图片数据
	 */
	private LinkedList<ImageItem> imageList;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setBucketID(String bucketID) {
		this.bucketID = bucketID;
	}
	public String getBucketID() {
		return bucketID;
	}
	public String getBucketName() {
		return bucketName;
	}
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
	public LinkedList<ImageItem> getImageList() {
		return imageList;
	}
	public void setImageList(LinkedList<ImageItem> imageList) {
		this.imageList = imageList;
	}
	
	public void countAdd() {
		count ++;
	}

	/**
	 * A negative value means no cap, and 0 or more is the largest list size allowed. A new cap
	 * only takes effect on the next insert, so lowering it does not trim the list right away.
	 */
	private int m_maxCount = -1;
	public void setMaxCount(int max) {
		this.m_maxCount = max;
	}
	
	/**
	 * 按修改时间插入图片，列表从最新的图片排到最旧的图片
	 */
	public void addImageItemInOrder(ImageItem one) {
		if(one == null) {
			return;
		}
		if(imageList == null) {
			imageList = new LinkedList<ImageItem>();
		}

		if(imageList.size() == 0) {
			imageList.add(one);
		} else {
			// If the new item is not newer than the last (oldest) entry, it goes to the end
			// without a scan. Items with equal times go after the ones already there. Example:
			// times [9,5,3], insert 6: 3 < 6, and the scan stops at 5 (index 1), giving [9,6,5,3].
			if(imageList.getLast().getModifiedTime() < one.getModifiedTime()) {
				boolean isAdd = false;
				for(int i = 0; i < imageList.size(); i++) {
					if(imageList.get(i).getModifiedTime() < one.getModifiedTime()) {
						imageList.add(i, one);
						isAdd = true;
						break;
					}
				}
				if(isAdd == false) {
					imageList.addLast(one);
				}
			} else {
				imageList.addLast(one);
			}
		}
		
		/**
		 * 如果m_maxCount大于等于0，则代表最多支持多少个
		 * 否则，设置的是负数，则代表不会有上限
		 */
		if(m_maxCount >= 0) {
			// Trimming takes items off the tail, so the oldest are dropped. A new item older than
			// every kept item is removed again at once when the list is full.
			while(imageList.size() > m_maxCount) {
				imageList.removeLast();
			}
		}
		count = imageList.size();
	}
}
