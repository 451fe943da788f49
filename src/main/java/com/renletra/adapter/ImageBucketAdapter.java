package com.renletra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.misc.BitmapCache;
import com.renletra.obj.ImageBucket;
import com.renletra.obj.ImageItem;

import java.util.List;

/**
 * The album list: one row per bucket with its newest picture, its name and its count. A tap on a
 * row goes to the OnItemClickListener with the row's position.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private Activity m_act;
    private List<ImageBucket> m_dataList;
    private BitmapCache m_cache;
    private OnItemClickListener m_listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
        m_act = act;
        m_dataList = list;
        m_cache = new BitmapCache();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        m_listener = listener;
    }

    public ImageBucket getItemByPosition(int position) {
        return m_dataList.get(position);
    }

    @Override
    public int getCount() {
        return m_dataList == null ? 0 : m_dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(m_act, R.layout.sdk_image_bucket_item, null);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket bucket = m_dataList.get(position);
        holder.name.setText(bucket.getBucketName());
        holder.count.setText(String.valueOf(bucket.getCount()));
        ImageItem cover = bucket.getImageList().getFirst();
        holder.iv.setTag(cover.getImagePath());
        m_cache.displayBmp(holder.iv, cover.getThumbnailPath(), cover.getImagePath(), "", m_callback);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    private static class Holder {
        ImageView iv;
        TextView name;
        TextView count;
    }

    /**
     * Sets a loaded cover only on the row that still shows that bucket.
     */
    private BitmapCache.ImageCallback m_callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };
}
