package com.renletra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renletra.R;
import com.renletra.core.MainApp;

/**
 * The preview of the pictures being selected (PhotoPreviewActivity's type 1, from the "index"
 * extra) for PhotoSelectForResultActivity: confirming finishes with RESULT_OK, anything else
 * with RESULT_CANCELED.
 */
public class PhotoPreviewForResultActivity extends PhotoPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();
                setResult(Activity.RESULT_OK);
                onBackActivity();
            }
        });
    }
}
