/*
 * Shows the selected photos in a horizontal strip, backed by the shared PhotoSelectListMgr from
 * MainApp. The adapter reports one cell per selected item, plus an extra add cell while fewer than
 * nine are selected; that cell is an item whose id is "empty_id". Each cell's Holder loads a
 * thumbnail or the full image through the image loader, using file paths before Android Q and
 * content URIs from Q on. It also wires a delete icon that removes the item and refreshes the
 * list. Tapping the add cell opens the photo channel menu, and tapping a photo opens the preview
 * activity at that position. Callers embed getView() and call notifyDataSetChanged after changing
 * the selection elsewhere.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.activity.ActivitySwitcher;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.CCLog;
import com.renletra.obj.ImageItem;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.PhotoChannelMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Hashtable;

/**
 * @brief 发送图片
 */
public class PhotoListPage {
    
    private View m_view = null;
    private HorizontalListView m_listView = null;
    private HorizontalListViewAdapter m_adapter = null;
    private Activity m_act = null;

    private PhotoSelectListMgr m_selectPhotoMgr = null;
    /**
     * Maps an original image path to the thumbnail path requested for it, so the thumbnail failure
     * handler can tell whether a failed URL is still the thumbnail of the image the view shows.
     */
    private Hashtable<String, String> m_imageToThumTable = null;
    static private DisplayImageOptions m_imageOption = null;
    static private ImageLoaderConfiguration m_imageConfig = null;
    private ImageLoader m_loader = null;
    
    private PhotoChannelMenu.PhotoPath mPhotoPath;
    
    /**
     * Caches the photo and delete views of one recycled cell; the holder is stored as the cell
     * view's tag.
     */
    private class Holder {
        private ImageView m_image = null;
        private ImageView m_delete = null;
        
        public Holder(View parentView) {
            m_image = (ImageView)parentView.findViewById(R.id.imageView_photo);
            m_delete = (ImageView)parentView.findViewById(R.id.imageView_delete);
        }
        
        /**
         * Rebound on every getView so the delete action always targets the item currently shown.
         * Removing the item through the manager and notifying the adapter redraws the strip, which
         * can bring the add cell back.
         */
        public void setOnClickListener(final ImageItem item, int position) {
        	m_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_selectPhotoMgr.removeSelectedItemByImageCheckBox(item);
					m_adapter.notifyDataSetChanged();
				}
			});
        }
        
        /**
         * Null items are ignored. The image path is stored as the view's tag before loading, so
         * the failure handler can read which image the view now shows.
         */
        public void setData(ImageItem item) {
        	if(item == null) {
        		return;
        	}
        	
        	String imgPath = item.getImagePath();
        	String thumPath = item.getThumbnailPath();
        	m_image.setTag(imgPath);
        	CCLog.i("test", "HorizontalListViewAdapter, loadImage, image="+imgPath+", thum="+thumPath);
        	
        	// "empty_id" marks the add cell: it gets the add icon as background, no bitmap and no
        	// delete icon.
        	boolean isEmptyId = "empty_id".equals(item.getImageId());
        	m_delete.setVisibility(isEmptyId ? View.GONE : View.VISIBLE);
        	
        	if(isEmptyId) {
                m_image.setImageBitmap(null);
                m_image.setBackgroundResource(R.drawable.sdk_add_icon);
            } else {
            	// Clears the add-icon background that a recycled cell may still carry.
            	m_image.setBackgroundResource(0);
            	if(thumPath == null || thumPath.length() == 0) {
            	    String imageId;
            	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        imageId = "file://" + imgPath;
                    } else {
                        imageId = item.getImageId();
                        Uri imageUri = item.getImageUri();
                        if(imageUri == null) {
                            if(!imageId.contains("content://")) {
                                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                                imageId = uri.toString(); 
                            } 
                        }else {
                            imageId = imageUri.toString(); 
                        }
                    }
        	        m_loader.displayImage(imageId, m_image, m_imageOption, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imgUrl, View view) {
                            CCLog.i("test", "ImageLoader, onLoadStarted, url="+imgUrl);
                        }
                        @Override
                        public void onLoadingFailed(String imgUrl, View view,FailReason failReason) {
                            CCLog.i("test", "ImageLoader, onLoadFailed, url="+imgUrl+", failReason="+failReason.getType());
                        }
                    });
            	} else {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                        // Records which thumbnail was requested for this image, so the fallback
                        // below can match it.
                        m_imageToThumTable.put(imgPath, thumPath);
                        m_loader.displayImage("file://" + thumPath, m_image, m_imageOption, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imgUrl, View arg1) {
                                CCLog.i("test", "ImageLoader, onLoadStarted, url="+imgUrl);
                            }
                            
                            @Override
                            public void onLoadingFailed(String imgUrl, View view,FailReason failReason) {
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                CCLog.i("test", "ImageLoader, onLoadFailed, url="+imgUrl+", failReason="+message);
                                
                                // fall back to the original image when its thumbnail failed to load
                                String imgPath = (String)view.getTag();
                                // The view may have been recycled for another item by the time
                                // this fires. Rebuilding the thumbnail URL from the tag and
                                // comparing it with the failed URL retries the original only when
                                // the failure belongs to the image the view shows now.
                                if(imgPath != null && imgPath.length() != 0) {
                                    String thumUrl = "file://" + m_imageToThumTable.get(imgPath);
                                    if(thumUrl != null && thumUrl.equals(imgUrl)) {
                                        m_loader.displayImage("file://" + imgPath, m_image, m_imageOption);
                                    }
                                }
                            }
                            
                            @Override
                            public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
                                CCLog.i("test", "ImageLoader, onLoadComplete, url="+imgUrl);
                            }
                            
                        });
                    }else {
                        // Q and later ignore the thumbnail path and load through a content URI,
                        // resolved the same way as in the no-thumbnail branch.
                        String imageId = item.getImageId();
                        Uri imageUri = item.getImageUri();
                        
                        if(imageUri == null) {
                            if(!imageId.contains("content://")) {
                                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                                imageId = uri.toString(); 
                            } 
                        }else {
                            imageId = imageUri.toString(); 
                        }
                        
                        m_loader.displayImage(imageId, m_image, m_imageOption, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imgUrl, View arg1) {
                                CCLog.i("test", "ImageLoader, onLoadStarted, url="+imgUrl);
                            }
                            
                            @Override
                            public void onLoadingFailed(String imgUrl, View view,FailReason failReason) {
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                CCLog.i("test", "ImageLoader, onLoadFailed, url="+imgUrl+", failReason="+message);
                                
                            }
                            
                            @Override
                            public void onLoadingComplete(String imgUrl, View view, Bitmap bitmap) {
                                CCLog.i("test", "ImageLoader, onLoadComplete, url="+imgUrl);
                            }
                            
                        });
                    }
            	}
            }
        }
    }
    
    /**
     * @brief private class, for listView's adapter
     */
    private class HorizontalListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: 3 selected gives 4 cells, the last being the add cell; 9 or more selected
            // gives exactly that many cells and no add cell.
            int count = m_selectPhotoMgr.getSelectedSize();
            return count >= 9 ? count : count+1;
        }

        @Override
        public Object getItem(int pos) {
            // Positions below the selected count map to selected items; the extra last position
            // returns the manager's add item.
            if(pos + 1 <= m_selectPhotoMgr.getSelectedSize()){
                return m_selectPhotoMgr.getSelectedList().getByPosition(pos);
            }
            return m_selectPhotoMgr.getAddItem();
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            Holder holder = null;
            ImageItem imageItem = null;
            
            // Recycled views already carry their Holder as tag; new views are inflated and tagged
            // once.
            if(view != null) {
                holder = (Holder)view.getTag();
            } else {
                view = View.inflate(m_act, R.layout.sdk_photo_prepare_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            }
            
            imageItem = (ImageItem)getItem(pos);
            holder.setData(imageItem);
            holder.setOnClickListener(imageItem, pos);
            
            return view;
        }
    }
    
    public PhotoListPage(Context context, PhotoChannelMenu.PhotoPath path) {
    	// The context must be an Activity; otherwise this cast throws.
    	m_act = (Activity)context;
    	mPhotoPath = path;
    	
        m_view = View.inflate(m_act, R.layout.sdk_photo_prepare_view, null);
        m_listView = (HorizontalListView)m_view.findViewById(R.id.content);
        
        m_adapter = new HorizontalListViewAdapter();
        m_listView.setAdapter(m_adapter);

        m_selectPhotoMgr = MainApp.getInstance().getPhotoSelectListMgr();
        m_imageToThumTable =  new Hashtable<String, String>();
        
		BaseApplication.getInstance().onCreate(m_act.getApplication());
        m_loader = BaseApplication.getInstance().imageLoader;
        
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        // getItem returns the add item for the extra cell, so the "empty_id" check
                        // tells the add cell apart from a photo.
                        ImageItem item = (ImageItem)m_adapter.getItem(pos);
                        if("empty_id".equals(item.getImageId())) {
                        	PhotoChannelMenu.showPhysicalMenu(m_act, m_act.getWindow().getDecorView(), mPhotoPath);
                        } else {
                            // The tapped position is passed on as is; it matches the index in the
                            // selected list because the add cell only ever follows the selected
                            // items.
                            ActivitySwitcher.switchToPhotoPreviewActivity(m_act, pos, 2, false);
                        }
                    } catch(ClassCastException e) {
                        e.printStackTrace();
                    }
            }
        });
    }
    
    public View getView() {
        return m_view;
    }

	/**
	 * Reads the live count from the manager, so the add cell is not counted.
	 */
	public int getSelectedSize() {
		return m_selectPhotoMgr.getSelectedSize();
	}
	
	/**
	 * Needed after the selection changes outside this page, because the adapter reads the manager
	 * on every pass.
	 */
	public void notifyDataSetChanged() {
		if(m_adapter != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
}
