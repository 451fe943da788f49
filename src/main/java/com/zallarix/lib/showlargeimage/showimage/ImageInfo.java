/*
 * Holds one image's URLs, sizes and display state for the large-image viewer and answers the
 * OnImageInfo queries from them. It chooses between the compressed and original URL, and checks
 * local files for the modification date and for a cached original.
 */
package com.zallarix.lib.showlargeimage.showimage;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.showlargeimage.utils.ImageLoaderHelper;

import java.io.File;

/**
 * 缩略图和大图、 大图宽高，类型都相同的
 * 
 * 
 */
public class ImageInfo implements OnImageInfo  {
	public String smallUrl;

	public String url;

	public boolean selected=false;
	public String cacheUrl;
	public int objId;

	public int width;
	public int height;
	
	public int isOrigin;
	public long fileSize;
	public String compressImageUrl;
	public int percent;
	public int realWidth;
	public int realHeight;

	public String percentStr;
	public boolean isShowOriginalView = false;
	public ImageInfo() {

	}

	/**
	 * Copies every field except dateModified, so a copy starts at 0 and reads the date again from
	 * smallUrl on first request.
	 */
	public ImageInfo(ImageInfo imageInfo) {
		selected=imageInfo.selected;
		this.smallUrl = imageInfo.smallUrl;
		this.url = imageInfo.url;
		this.cacheUrl=imageInfo.cacheUrl;
		this.objId = imageInfo.objId;
		this.width = imageInfo.width;
		this.height = imageInfo.height;
		this.isOrigin=imageInfo.isOrigin;
		this.fileSize=imageInfo.fileSize;
		this.compressImageUrl=imageInfo.compressImageUrl;
		this.realWidth=imageInfo.realWidth;
		this.realHeight=imageInfo.realHeight;
		this.isShowOriginalView=imageInfo.isShowOriginalView;
		this.percent=imageInfo.percent;
		this.percentStr=imageInfo.percentStr;
	}

	public long dateModified;

	@Override
	public String getCacheUrlKey() {
		return cacheUrl;
	}

	@Override
	public String getThumUrl() {
		return smallUrl;
	}

	@Override
	public String getCompressImageUrl() {
		// With isOrigin == 1 the compressed URL is returned as is; otherwise the original URL
		// serves both roles.
		if(isOrigin==1){
			return compressImageUrl;
		}else{
			String originalImageUrl=getOriginalImageUrl();
			return originalImageUrl;
		}
	}
	/**
	 * 返回原图的地址
	 */
	@Override
	public String getOriginalImageUrl() {
		// A compressImageUrl that is a local path counts as the original and wins over url.
		if(ImageLoaderHelper.isLocalImagePath(compressImageUrl)){
			return compressImageUrl;
		}else{
			return url;
		}
	}

	@Override
	public long getDateModified() {
		// Read lazily from the file at smallUrl. If that file is missing the value stays 0, and
		// the check repeats on the next call.
		if(dateModified==0 && smallUrl!=null){
			File file=new File(smallUrl);
			if(file.exists()){
				dateModified=file.lastModified();
			}
		}
		return dateModified;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}
	@Override
	public void setRealWidth(int width) {
		 this.realWidth=width;
	}
	@Override
	public void setRealHeight(int height) {
		this.realHeight=height;
	}
	@Override
	public long getFileSize() {
		return fileSize;
	}
	@Override
	public String getPercentStr() {
		return percentStr;
	}
	@Override
	public void setPercentStr(String percentStr) {
		this.percentStr=percentStr;
	}
	@Override
	public void setPercent(int percent) {
		this.percent=percent;
	}
	@Override
	public int getPercent() {
		return percent;
	}
	@Override
	public boolean isScaleToTopLeft() {
		float widthAndHeightRatio = 3f;
		int width = realWidth;
		int height = realHeight;
		// True when either side is more than three times the other: 300 × 1000 gives 3.33 and
		// returns true. One zero side divides to infinity and returns true, while both zero give
		// NaN and return false.
		return height * 1.0f / width > widthAndHeightRatio
				|| width * 1.0f / height > widthAndHeightRatio;
	}

	@Override
	public boolean isShowOriginalView() {
		if(!isShowOriginalView){
			return false;
		}
		// The original-view option shows only when the flag is set, isOrigin is 1, and the
		// original at url is not yet in the disk cache.
		if(isOrigin==1){
			File file = BaseApplication.getInstance().getFileFromDiskCache(url);
			return file == null || !file.exists() ? true : false;
		}else{
			return false;
		}
	}
	@Override
	public void setIsShowOriginalView(boolean isShowOriginalView){
		this.isShowOriginalView=isShowOriginalView;
	}
	@Override
	public int getId() {
		return objId;
	}

	@Override
	public boolean isUseNormalImageView() {
		return false;
	}
}
