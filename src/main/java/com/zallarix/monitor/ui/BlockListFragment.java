/*
 * A dialog that lists every name returned by FileLogCache.getAllFile. Tapping an entry passes that
 * name to RealTimeClient.roundToBlockDetail, which leads to the record's detail view.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.util.ResourceUtil;
import com.zallarix.uploaddata.localCache.FileLogCache;

public class BlockListFragment extends DialogFragment{

    private ListView mBlockLv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"apm_sdk_block_list"), container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken once as a snapshot, so files cached while the dialog is open do not appear. The
        // array is final so the click listener can index into it.
        final String[] lists = FileLogCache.getsInstance().getAllFile().toArray(new String[0]);
        int layoutBlockListItem = ResourceUtil.getLayoutId(getActivity(),"apm_sdk_block_list_item");
        int blockNameID = ResourceUtil.getId(getActivity(),"block_name_tv");
        // Each string is placed into the block_name_tv view of the item layout. The adapter uses
        // the controller's context rather than the activity's.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(APMController.getContext(),layoutBlockListItem, blockNameID ,lists);
        mBlockLv.setAdapter(adapter);
        mBlockLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the adapter was built from, so it picks out
                // the tapped name.
                RealTimeClient.roundToBlockDetail(lists[position]);
            }
        });
    }

    private View initView(View view) {
        mBlockLv = (ListView) view.findViewById(ResourceUtil.getId(getActivity(),"apm_block_lv"));
        return view;
    }
}
