/*
 * A full-screen dialog that shows the text of one block record held in FileLogCache under a path.
 * The path may arrive before or after the view exists. setPath loads the record at once if the
 * text view is already bound; otherwise onViewCreated loads it. Both routes use blockInfo to pull
 * the record out of the cached object.
 */
package com.zallarix.monitor.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zallarix.monitor.core.object.BlockInfo;
import com.zallarix.monitor.core.util.ResourceUtil;
import com.zallarix.monitor.uploadlog.BlockBuglyDataPacker;
import com.zallarix.uploaddata.localCache.FileLogCache;

public class BlockDetailFragment extends DialogFragment{
    private String path;
    private TextView mBlockTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a light, full-screen theme with no title bar, so the record text fills the screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"apm_sdk_block_detail"), container, false);
        // Must run before DialogFragment sets the dialog content, which happens after
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no path set yet, the text view keeps whatever its layout defines until setPath
        // supplies one.
        if (path != null) {
            BlockInfo blockInfo = blockInfo(FileLogCache.getsInstance().getByPath(path));
            if (blockInfo != null) {
                // The displayed text is BlockInfo's own toString output.
                mBlockTv.setText(blockInfo.toString());
            } else {
                mBlockTv.setText("read error !");
            }
        }
    }

    /** The cache keeps the block's packer (see BuglyUploader.upload); other records show nothing. */
    private static BlockInfo blockInfo(Object cached) {
        return cached instanceof BlockBuglyDataPacker ? ((BlockBuglyDataPacker) cached).blockInfo : null;
    }

    private View initView(View view) {
        mBlockTv = (TextView) view.findViewById(ResourceUtil.getId(getActivity(),"block_tv"));
        return view;
    }

    /**
     * If the view already exists, the record is loaded at once; otherwise onViewCreated loads it.
     * A cache entry that is not a block record shows "read error !".
     */
    public void setPath(String path) {
        this.path = path;
        if (mBlockTv != null) {
            BlockInfo blockInfo = blockInfo(FileLogCache.getsInstance().getByPath(path));
            if (blockInfo != null) {
                mBlockTv.setText(blockInfo.toString());
            } else {
                mBlockTv.setText("read error !");
            }
        }
    }
}
