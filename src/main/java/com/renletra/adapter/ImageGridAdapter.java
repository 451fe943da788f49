/*
 * Fills a photo-picker grid in which each cell shows an ImageItem's picture and a checkbox that
 * adds the item to, or removes it from, the shared selection in the PhotoSelectListMgr taken from
 * MainApp, capped at mMaxNum. getView reuses cells through a Holder kept as the view's tag and
 * hands every returned view to m_viewSet, so notifyDataSetChangedWithoutImageRefresh can re-sync
 * checkboxes without reloading pictures. Pictures load through the ImageLoader read from
 * BaseApplication: below Android Q by file path, trying the thumbnail first and then the original;
 * on Q and later by MediaStore content URI, trying the external collection first and then the
 * internal one. Every notify method first calls the OnRefreshFootBar listener if one is set.
 */
package com.renletra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.activity.BaseActivity;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.BitmapCache;
import com.renletra.misc.CCLog;
import com.renletra.misc.SetList;
import com.renletra.obj.ImageItem;
import com.renletra.widget.checkbox.BaseImageCheckBox;
import com.renletra.widget.checkbox.OnImageCheckBoxCheckedChangeListener;
import com.renletra.widget.checkbox.PhotoSelectImageCheckBox;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Hashtable;
import java.util.LinkedList;

public class ImageGridAdapter extends BaseAdapter {
    private static ImageLoaderConfiguration m_imageConfig;
    private static DisplayImageOptions m_imageOption;
    private LinkedList<ImageItem> mList;
    private Activity m_act = null;
    ImageLoader m_loader = null;
    private SetList<View> m_viewSet = null;
    private PhotoSelectListMgr photoSelectListMgr = null;
    /**
     * Selection cap used by the checkbox listener, 9 unless setMaxImgNum changes it.
     */
    private int mMaxNum = 9;
    private OnGridItemClickListener m_gridLser = null;
    private OnRefreshFootBar mOnRefreshFootBar;
    /**
     * Maps an image path to its thumbnail path. It is filled only on the pre-Q thumbnail branch
     * and read by that branch's failure listener to confirm that the failed URL was the thumbnail.
     */
    private Hashtable<String, String> mImageToThumTable;

    /**
     * The list is kept by reference, so later changes to it show up on the next getCount or
     * getView. imageLoader is read only after onCreate has been called with the activity's
     * Application, so the loader comes from whatever state that call leaves.
     */
    public ImageGridAdapter(BaseActivity act, LinkedList<ImageItem> md) {
        mList = md;
        m_viewSet = new SetList<>();
        mImageToThumTable = new Hashtable<String, String>();
        m_act = act;
        photoSelectListMgr = MainApp.getInstance().getPhotoSelectListMgr();
        
        BaseApplication.getInstance().onCreate(m_act.getApplication());
        m_loader = BaseApplication.getInstance().imageLoader;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener lser) {
        m_gridLser = lser;
    }
    
    public interface OnGridItemClickListener {
        public void onGridItemClick(ImageItem itemData, int pos);
    }

    public void setOnRefreshFootBar(OnRefreshFootBar onRfb) {
        mOnRefreshFootBar = onRfb;
    }

    public interface OnRefreshFootBar {
        public void onRefresh();
    }
    
    /**
     * Affects only later check events; items already selected beyond a lower cap stay selected.
     */
    public void setMaxImgNum(int num) {
        mMaxNum = num;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows no cells.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem( final int position) {
        // Returns null for every position, and getItemId below returns 0, so callers get items
        // through OnGridItemClickListener rather than through the adapter.
        return null;
    }

    @Override
    public long getItemId( final int pos) {
        return 0;
    }

    @Override
    public View getView( final int pos, View theView, ViewGroup arg2) {
        Holder viewHolder = null;
        // A recycled view already carries its Holder as a tag; only new views are inflated and
        // wired with listeners.
        if (theView == null) {
            theView = View.inflate(m_act, R.layout.sdk_photo_item, null);
            viewHolder = new Holder(theView);
            theView.setTag(viewHolder);
        } else {
            viewHolder = (Holder)theView.getTag();
        }
        
        // Rebinding on every call is needed because a recycled Holder still shows the previous
        // item's checkbox state and picture.
        viewHolder.setData(mList.get(pos));
        m_viewSet.putBack(theView);
        return theView;
    }
    
    
    @Override
    public void notifyDataSetChanged() {
        // The footer is refreshed before super notifies observers; the grid's later getView calls
        // then reload every visible picture through setData.
        if (mOnRefreshFootBar != null)
            mOnRefreshFootBar.onRefresh();
        
        super.notifyDataSetChanged();
    }
    
    public void notifyDataSetChangedWithoutImageRefresh() {
        if (mOnRefreshFootBar != null)
            mOnRefreshFootBar.onRefresh();
        
        // Walks the views recorded by getView and updates only their checked state, passing false
        // so no image load starts.
        for (int i=0; i<m_viewSet.getSize(); i++) {
            View view = m_viewSet.getByPosition(i);
            Holder holder = (Holder)view.getTag();
            
            // A recorded view without a Holder tag is skipped rather than cast to null and used.
            if (holder != null) {
                holder.refreshData(false);
            }
        }
    }
    

    /**
     * Refreshes only the footer; grid cells keep their current checkbox state and pictures.
     */
    public void notifyDataSetChangedOnlyMainView() {
    	if (mOnRefreshFootBar != null)
            mOnRefreshFootBar.onRefresh();
    }
    
    
    /**
     * Per-cell view references, plus the item last bound by setData, so refreshData can re-apply
     * its selection state without a position.
     */
    private class Holder {
        private ImageView iv = null;
        private ImageView cover = null;
        private PhotoSelectImageCheckBox box = null;
        private ImageItem m_data = null;
        

        public Holder(View theView) {
            iv = (ImageView) theView.findViewById(R.id.imageView_photo);
            cover = (ImageView) theView.findViewById(R.id.cover);
            
            
            box = (PhotoSelectImageCheckBox) theView.findViewById(R.id.checkbox_select_item);
            box.setVisibility(View.VISIBLE);
            box.setOnCheckChangeListener(new OnImageCheckBoxCheckedChangeListener(){

                @Override
                public void onCheckedChanged(BaseImageCheckBox checkbox, boolean isChecked) {
                    // The checkbox tag is the ImageItem set in setData, so the listener acts on
                    // whichever item the recycled cell currently shows.
                    ImageItem img = (ImageItem)checkbox.getTag();
                    if (isChecked) {
                         // With mMaxNum 9 and 9 items already selected, checking a tenth gives 9
                         // >= 9, so the box is unchecked again, a toast naming 9 appears, and
                         // nothing is added.
                         if (photoSelectListMgr.getSelectingSize() >= mMaxNum) {
                             Holder.this.box.setChecked(false);
                             Toast.makeText(m_act, 
                                     m_act.getString(R.string.web_sdk_mention_max_upload_size)
                                     + mMaxNum
                                     + m_act.getString(R.string.web_sdk_photo_per), Toast.LENGTH_SHORT).show();
                             return;
                         }
                         photoSelectListMgr.addSelectingItemByImageCheckBox(img);
                    } else {
                        photoSelectListMgr.removeSelectingItemByImageCheckBox(img);
                    }
                }
            });
            
            cover.setOnClickListener(new View.OnClickListener() {
            
                @Override
                public void onClick(View v) {
                    ImageItem img = (ImageItem)cover.getTag();
                    // The position comes from the manager's current album, not from the grid
                    // position; -1 means the item is not in that album, and the click is ignored.
                    int pos = photoSelectListMgr.indexOfCurAlbumImageItem(img);
                    if (pos == -1) { return; }
                    if (m_gridLser != null)
                        m_gridLser.onGridItemClick(img, pos);
                }
            });
        }

        public void setData(ImageItem data) {
            m_data = data;
            box.setTag(data);
            cover.setTag(data);
            // The image view's tag is the original file path, which the pre-Q failure listener
            // reads to know which file to fall back to.
            iv.setTag(data.getImagePath());
            
            // Checked state is set on every bind because a reused cell would otherwise keep the
            // previous item's state.
            if (data.isSelected()) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }
            
            setImage(data);
        }
        
        public void refreshData(boolean isImageRefresh) {
            // Nothing is done for a Holder that has never been bound.
            if (m_data == null) { return; }
            if (m_data.isSelected()) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }
            
            if (isImageRefresh) {
                setImage(m_data);
            }
        }
        
        public void setImage(ImageItem data) {
            String imagePath = data.getImagePath();
            String thumbPath = data.getThumbnailPath();
            String imageId = data.getImageId();
            final Uri imageUri = data.getImageUri();
            CCLog.i("test", "ImageGridAdapter, loadImage, image=" + imagePath + ", thum=" + thumbPath);
            // A thumbnail counts only when its path is non-null and non-empty; otherwise the
            // original image is loaded directly.
            if (thumbPath != null 
                    && thumbPath.length() != 0) {
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The mapping is recorded before the load starts, so it is already there if the
                // failure callback runs.
                mImageToThumTable.put(imagePath, thumbPath);
                m_loader.displayImage("file://" + thumbPath, iv, m_imageOption, 
                        new SimpleImageLoadingListener() {
                        public void onLoadingStarted(String imageUri, View view) {
                            CCLog.i("test", "ImageLoader, onLoadStarted, url=" + imageUri);
                            
                        }
                        
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            String failReadonStr = null;
                                // Reason types not listed leave the text null, which is then
                                // logged as "null".
                                switch (failReason.getType()) {
                                        case IO_ERROR:
                                                failReadonStr = "Input/Output error";
                                                break;
                                        case DECODING_ERROR:
                                                failReadonStr = "Image can't be decoded";
                                                break;
                                        case NETWORK_DENIED:
                                                failReadonStr = "Downloads are denied";
                                                break;
                                        case OUT_OF_MEMORY:
                                                failReadonStr = "Out Of Memory error";
                                                break;
                                        case UNKNOWN:
                                                failReadonStr = "Unknown error";
                                                break;
                                        default:
                                                break;
                                }       
                            
                            CCLog.i("test", "ImageLoader, onLoadFailed, url=" + imageUri 
                                    + ", failReason=" + failReadonStr);
                            // the thumbnail failed, so fall back to the original image
                            String imageLocalPath = (String)view.getTag();
                            if (imageLocalPath == null 
                            		|| imageLocalPath.length() == 0) { return; }
                            String strThum = mImageToThumTable.get(imageLocalPath);
                            String strThumUrl = "file://" + strThum;
                            if (strThumUrl != null && strThumUrl.equals(imageUri)) {
                            	m_loader.displayImage("file://" + imageLocalPath, iv, m_imageOption);
                            }
                        }       
                        
                        public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                            CCLog.i("test", "ImageLoader, onLoadComplete, url=" + imageUri);
                        }               
                });
            }else{
                // On Q and later the item's own content URI is preferred; without one, a URI is
                // built from the external images collection and imageId.
                Uri theImageUri = imageUri;
                if (theImageUri == null) {
                	theImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                }
                m_loader.displayImage(theImageUri.toString(), iv, m_imageOption, 
                        new SimpleImageLoadingListener() {
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The retry uses the internal images collection with the same imageId
                            // and has no listener, so at most one retry happens.
                            Uri theImageUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + imageId);
                            m_loader.displayImage(theImageUri.toString(), iv, m_imageOption);
                        }
                    }

                    );
            	}
            } else{
            	// Without a thumbnail, the pre-Q path loads the original file, and a failure is
            	// only logged.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            	
            	m_loader.displayImage("file://"+imagePath, iv, m_imageOption, 
            			new SimpleImageLoadingListener() {
            		public void onLoadingStarted(String imageUri, View view) {
            			CCLog.i("test", "ImageLoader, onLoadStarted, url=" + imageUri);
            			
            		}
            		
            		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            			CCLog.i("test", "ImageLoader, onLoadFailed, url=" + imageUri 
            					+ ", failReason=" + failReason.getType());  
            		}       
            	});
            	
            	}else{
            		// Same URI choice and internal-collection retry as the thumbnail branch on Q
            		// and later.
            		Uri theImageUri = imageUri;
            		if (theImageUri == null) {
            			theImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
            		}
                m_loader.displayImage(theImageUri.toString(), iv, m_imageOption, 
                        new SimpleImageLoadingListener() {
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Uri theImageUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + imageId);
                            m_loader.displayImage(theImageUri.toString(), iv, m_imageOption);
                        }
                    }

                    );
            }
            	
            }
        }
    }
    
    /**
     * Applies a bitmap only when params[0] equals the image view's tag. A bitmap that arrives
     * after the view was rebound to a different path is dropped, and so is a missing view or
     * bitmap.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {      
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                Object... params) {
            
            if (imageView == null || bitmap == null) {
                CCLog.e("callback, bmp null");
                return;
            }
            String imagePath = (String)params[0];
            if (imagePath == null || !imagePath.equals((String)imageView.getTag())) {
                CCLog.e("callback, bmp not match");
                return;
            }
            
            imageView.setImageBitmap(bitmap);
            
        }
    };
}
