/*
 * Wraps a QA report that QAUploaderProxy has already assembled as JSON, and serializes it for
 * posting to the QA address under the suffix "upload_dy_info". QAUploaderProxy writes its keys
 * with these constants, and build reads the same keys back. The upload time serves as both the id
 * and the screenshot file name.
 */
package com.zallarix.monitor.uploadlog;

import com.zallarix.monitor.core.APMController;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.upload.datapacker.QADataPacker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QA上报
 */
public class NormalQADataPacker extends QADataPacker {
    static final String KEY_ENGINE_VERSION = "engine_version";
    static final String KEY_PACKAGE_VERSION = "package_version";
    static final String KEY_SCRIPT_VERSION = "script_version";
    static final String KEY_TOKEN_ID = "token_id";
    static final String KEY_DEVICE_INFO = "deviceinfo";
    static final String KEY_SUM_TIME = "sumtime";
    static final String KEY_UPLOAD_TIME = "uploadtime";
    static final String KEY_APP_NAME = "appname";
    static final String KEY_APP_VERSION = "appversion";
    static final String KEY_DEVICE_IDENTIFIER = "device_identifier";
    static final String KEY_SCENE = "scene";
    static final String KEY_GROUP_KEY = "group_key";
    static final String KEY_TEST_TAG = "test_tag";
    static final String KEY_IS_COMPETING = "is_competing";
    static final String KEY_BHAS_PIC = "bhas_pic";
    static final String KEY_CONTENT = "content";
    /**
     * Holds the report exactly as passed in; every method here reads from it and none writes to
     * it.
     */
    private JSONObject mData;

    public NormalQADataPacker(JSONObject jsObj) {
        mData = jsObj;
        mMethod = 1;
        // A report with uploadtime 123 points to the apm external dir plus
        // /QAScreenCapture/123.jpg; if the key is missing, optInt gives 0 and the name becomes
        // 0.jpg.
        picturePath = FileUtil.getExternalDir("apm") + "/QAScreenCapture/" + mData.optInt(KEY_UPLOAD_TIME) + ".jpg";
    }

    @Override
    public String getId() {
        try {
            // getString also converts a stored int, so 123 gives "123"; if the key is absent it
            // prints the exception and returns null.
            return mData.getString(KEY_UPLOAD_TIME);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public String getTargetAddress() {
        return APMController.sQAAddress;
    }

    @Override
    public String build() {
        // Arguments are alternating key/value pairs. Every value comes from mData except the
        // token, which is the inherited mToken. Through the opt calls, missing strings become ""
        // and missing ints become 0.
        return innerBuild(KEY_ENGINE_VERSION, mData.optString(KEY_ENGINE_VERSION),
                KEY_PACKAGE_VERSION, mData.optString(KEY_PACKAGE_VERSION),
                KEY_SCRIPT_VERSION, mData.optString(KEY_SCRIPT_VERSION),
                KEY_TOKEN_ID, mToken,
                KEY_DEVICE_INFO, mData.optString(KEY_DEVICE_INFO),
                KEY_UPLOAD_TIME, mData.optInt(KEY_UPLOAD_TIME),
                KEY_SUM_TIME, mData.optInt(KEY_SUM_TIME),
                KEY_APP_NAME, mData.optString(KEY_APP_NAME),
                KEY_APP_VERSION, mData.optString(KEY_APP_VERSION),
                KEY_DEVICE_IDENTIFIER, mData.optString(KEY_DEVICE_IDENTIFIER),
                KEY_SCENE, mData.optString(KEY_SCENE),
                KEY_GROUP_KEY, mData.optString(KEY_GROUP_KEY),
                KEY_TEST_TAG, mData.optString(KEY_TEST_TAG),
                KEY_IS_COMPETING, mData.optInt(KEY_IS_COMPETING),
                KEY_BHAS_PIC, mData.optInt(KEY_BHAS_PIC),
                KEY_CONTENT, mData.optJSONArray(KEY_CONTENT).toString());
    }

    @Override
    public String getTargetAddressSuffix() {
        return "upload_dy_info";
    }
}
