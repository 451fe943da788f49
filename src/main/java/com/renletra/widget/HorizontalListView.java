package com.renletra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways; a tap on one goes to the
 * OnItemClickListener with its position.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout m_row;
    private ListAdapter m_adapter;
    private AdapterView.OnItemClickListener m_listener;

    private final DataSetObserver m_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_row = new LinearLayout(context);
        m_row.setOrientation(LinearLayout.HORIZONTAL);
        addView(m_row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (m_adapter != null) {
            m_adapter.unregisterDataSetObserver(m_observer);
        }
        m_adapter = adapter;
        m_adapter.registerDataSetObserver(m_observer);
        // Read when the view next runs, as an AdapterView reads its adapter on layout: the owner
        // may still be setting up what the adapter reads.
        post(new Runnable() {
            @Override
            public void run() {
                fillRow();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        m_listener = listener;
    }

    private void fillRow() {
        m_row.removeAllViews();
        for (int i = 0; i < m_adapter.getCount(); i++) {
            final int position = i;
            View item = m_adapter.getView(i, null, m_row);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_listener != null) {
                        m_listener.onItemClick(null, v, position, m_adapter.getItemId(position));
                    }
                }
            });
            m_row.addView(item);
        }
    }
}
