/*
 * Builds the paged emoticon picker, seven columns by three rows (21 cells per page), from every
 * emoticon in EmoPool. The constructor orders the items so each page ends with a delete cell, pads
 * the last page with blank cells, and passes the list to GridPager.init. FaceItemViewHolder then
 * draws each cell by its type. getFaceSign returns the description text of an item's emoticon.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.renletra.R;
import com.renletra.bean.EmoBean;
import com.renletra.pool.EmoPool;
import com.renletra.widget.GridPager;
import com.renletra.widget.GridPagerItem;
import com.renletra.widget.GridPagerItemViewHolder;
import com.renletra.widget.GridPagerOnClickListener;

import java.util.ArrayList;

public class FaceGridPager	extends GridPager {

	private static final int LINES = 3;
	private static final int COLUMNS = 7;

	EmoPool mEmoPool; 
	
	public FaceGridPager(Context context) {
		super(context);
		mEmoPool=EmoPool.getInstance(context);
		
		ArrayList<GridPagerItem> faces = new ArrayList<GridPagerItem>();
		int count=0;
		for(int i=0;i<mEmoPool.getMapEmo().size();i++){
			// last cell of each page holds the delete button
			if(count==COLUMNS*LINES-1){
				faces.add(new FaceItem(FaceItem.DELETE, null));
				faces.add(new FaceItem(FaceItem.NORMAL, mEmoPool.getMapEmo().getByPosition(i)));
				count=1;
			}else{
				faces.add(new FaceItem(FaceItem.NORMAL, mEmoPool.getMapEmo().getByPosition(i)));
				count++;
			}
		}
		
		// Pads the last page: 25 emoticons leave count at 5, so 15 blanks are added for i 5 to 19
		// and a delete cell at i 20. With no emoticons, 20 blanks and a delete cell are added.
		for(int i=count;i<COLUMNS*LINES;i++){
			if(i==COLUMNS*LINES-1){
				faces.add(new FaceItem(FaceItem.DELETE, null));
			}else{
				faces.add(new FaceItem(FaceItem.BLANK, null));
			}
			
		}
		init(COLUMNS, LINES, faces, 1);
		
		setOnClickListener(new GridPagerOnClickListener() {
			
			@Override
			public void onItemClick(GridPagerItem item) {
				FaceItem bean=(FaceItem) item;
				int type=bean.getType();
				switch (type) {
				case FaceItem.NORMAL:

					break;
				case FaceItem.DELETE:

					break;
				case FaceItem.SEND:

					break;
				}
			}
		});
	}


	
	public String getFaceSign(FaceItem fi){
		return fi.mEmo.mDes;
	}

	class FaceItemViewHolder extends GridPagerItemViewHolder {

		private ImageView m_image =null;
		
		public FaceItemViewHolder(View view) {
			super(view);
			m_image = (ImageView) view.findViewById(R.id.face);
		}
		
		@Override
		public void setValue(GridPagerItem item) {
			FaceItem bean=(FaceItem) item;
			int type=bean.getType();
			switch (type) {
			case FaceItem.NORMAL:
				// The emoticon's image bytes are decoded, then scaled by SCALE on both axes with
				// filtering. If decoding returns null, the view is left as it was.
				Bitmap bitmap=BitmapFactory.decodeByteArray(bean.mEmo.getHeadImageData().data, 0, bean.mEmo.getHeadImageData().data.length);
				if(bitmap!=null){
			    	 Matrix matrix = new Matrix();  
			         matrix.postScale(FaceGridPager.SCALE,FaceGridPager.SCALE); //长和宽放大缩小的比例  
			         Bitmap resizeBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			         if(resizeBitmap!=null){
			        	 m_image.setImageBitmap(resizeBitmap);
			         }
				}
				break;
			case FaceItem.DELETE:
				m_image.setImageResource(R.drawable.sdk_btn_del_face);
				break;
			case FaceItem.SEND:
				m_image.setImageResource(R.drawable.sdk_send_face);
				break;
			case FaceItem.BLANK:
				m_image.setImageResource(R.drawable.sdk_blank_face);
				break;
			}
		}}

	/**
	 * Scale factor for both width and height; for example, a 24x24 emoticon is drawn at 48x48.
	 */
	public static final float SCALE=2f;

	@Override
	public int getGridPagerItemLayoutID() {
		return R.layout.sdk_face_item;
	}

	@Override
	public GridPagerItemViewHolder newGridPagerItemViewHolder(View view) {
		return new FaceItemViewHolder(view);
	}

	/**
	 * Pairs a cell type with its emoticon. The constructor above gives an EmoBean only to NORMAL
	 * items and passes null for DELETE and BLANK.
	 */
	class FaceItem extends GridPagerItem{
		EmoBean mEmo;
		public static final int NORMAL=0;
		public static final int DELETE=1;
		public static final int SEND=2;
		public static final int BLANK=3;
		private int m_type=0;
		public FaceItem(int type,EmoBean emo){
			m_type=type;
			mEmo=emo;
		}

		public EmoBean getEmoBean(){
			return mEmo;
		}

		public int getType(){
			return m_type;
		}
	}

}
