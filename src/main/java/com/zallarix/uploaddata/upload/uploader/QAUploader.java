/*
 * Singleton QA uploader that runs a token handshake on the shared pool. It POSTs to get_dy_token,
 * stores the returned token on the packer and POSTs the URL-encoded packer data. If that succeeds,
 * it zips the screen-capture folder under the apm directory into a file named after the token and
 * uploads the zip. A missing token or a failed data POST instead writes the data to a timestamped
 * .txt file under apm/uploadData. Here the packer's target address acts as a prefix that the
 * endpoint names are appended to, not as a full URL.
 */
package com.zallarix.uploaddata.upload.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.ZipUtils;
import com.zallarix.uploaddata.upload.datapacker.QADataPacker;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.OnErrorCallback;
import com.zallarix.uploaddata.upload.misc.ServerType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QAUploader extends DataUploader {

    private static final String TOKEN_URL = "get_dy_token";
    private static final String UPLOAD_FILE_URL = "upload_dy_picfiles";
    private static final String QA_INFO_UPLOAD_ADDRESS = "https://qa-tools.example/";

    public final static String APM_DIR_NAME = "apm";
    public final static String APM_CAPTURE_DIR_NAME = "QAScreenCapture";
    public final static String APM_DATA_DIR_NAME = "uploadData";

    private static QAUploader sInstance = new QAUploader();

    /**
     * Runs once, when the static instance is created. It registers the QA host and this class's
     * prefix with OkHttpUtil; the overridden prefix method is safe to call here because it reads
     * only constants and ServerType.
     */
    private QAUploader(){
        OkHttpUtil.pusTrustAbleIp(QA_INFO_UPLOAD_ADDRESS);
        OkHttpUtil.pusTrustAbleIp(getBigDataAddressPre());
    }

    public static QAUploader getInstance() {
        return sInstance;
    }

    /**
     * Via the base class, OkHttpUtil is set up with the QA prefix rather than the log-upload host.
     */
    public void init(Context context) {
        super.init(context);
    }

    @Override
    protected String getBigDataAddressPre() {
        if (ServerType.isInner()) {
            return "http://10.17.17.11/";
        } else if (ServerType.isOutTest()) {
            return "http://10.32.17.78:80/";
        }
        return QA_INFO_UPLOAD_ADDRESS;
    }

    /**
     * The lock only covers reading the target address; the token request, upload and fallback all
     * run on the pool's single worker.
     */
    public synchronized void upload(final QADataPacker dataPacker) {
        final String targetAddress = dataPacker.getTargetAddress();
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = TextUtils.isEmpty(targetAddress) ? getBigDataAddressPre() + TOKEN_URL : targetAddress + TOKEN_URL;
                DyLog.debug("QAUploader, post, url: " + url);
                String tokenResult = OkHttpUtil.post(url, new HashMap<String, String>());
                DyLog.i("DataUploader, sendPost, result: " + tokenResult);
                String token = dealTokenResult(tokenResult);
                if (!TextUtils.isEmpty(token)) {
                    dataPacker.setToken(token);
                    sendUpload(dataPacker);
                } else {
                    // Without a token, the packer data is kept on disk instead of being sent.
                    saveUploadData(dataPacker.build());
                }
            }
        });
    }

    /**
     * Expects a JSON object with boolean "ret". It returns "token_id" when ret is true, logs
     * "info" and returns null when ret is false, and returns null for any JSONException, such as a
     * missing key or a body that is not JSON.
     */
    private String dealTokenResult(String result) {
        try {
            JSONObject responseJson = new JSONObject(result);
            boolean isSuccess = responseJson.getBoolean("ret");

            if (isSuccess) {
                return responseJson.getString("token_id");
            } else {
                DyLog.w("QA get token error =" + responseJson.getString("info"));
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs on the worker thread inside upload's task, after setToken has been called on the
     * packer.
     */
    private void sendUpload(final QADataPacker dataPacker) {
        final String data = dataPacker.build();
        final String targetAddressSuffix = dataPacker.getTargetAddressSuffix();
        final String targetAddress = dataPacker.getTargetAddress();
        String url = TextUtils.isEmpty(targetAddress) ? getBigDataAddressPre() + targetAddressSuffix : targetAddress + targetAddressSuffix;
        DyLog.debug("DataUploader, post, url: " + url);
        // The error callback saves the same payload to disk. An empty result skips the response
        // parsing below.
        String result = OkHttpUtil.postUrlencoded(url, data, new OnErrorCallback() {
            @Override
            public void onError() {
                saveUploadData(data);
            }
        });
        DyLog.i("DataUploader, sendPost, result: " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean isSuccess = jsonObject.getBoolean("ret");
                if (isSuccess) {
                    // Captures are sent only after the server reports ret true for the data
                    // upload.
                    sendCapture(targetAddress, dataPacker.getToken());

                } else {
                    DyLog.d("upload error =" + jsonObject.getString("info"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void sendCapture(String targetAddress, String token) {
        String url = TextUtils.isEmpty(targetAddress) ? getBigDataAddressPre() + UPLOAD_FILE_URL : targetAddress + UPLOAD_FILE_URL;

        try {
            // The zip is written into the apm directory next to the capture folder, not inside it,
            // and is named after the token.
            String zipFile = FileUtil.getExternalDir(APM_DIR_NAME) + "/" + token + ".zip";
            final String capturePath = FileUtil.getExternalDir(APM_DIR_NAME) + "/" + APM_CAPTURE_DIR_NAME;
            File captureDir = new File(capturePath);
            if (!captureDir.exists()) {
                return;
            }

            File[] captureFiles = captureDir.listFiles();

            // An empty or unreadable capture folder skips both zipping and uploading.
            if (captureFiles == null || captureFiles.length == 0) {
                return;
            }

            ZipUtils.ZipFolder(capturePath, zipFile);
            final File zipfile = new File(zipFile);
            Map<String, String> maps = new HashMap<>();
            maps.put("type", "txt");
            // The anonymous ArrayList subclass holds just the one zip file; capturePath is also
            // passed to the upload helper.
            OkHttpUtil.uploadPictureZipFile(url, maps,
                    new ArrayList<File>() {
                        {
                            add(zipfile);
                        }
                    }, capturePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveUploadData(final String data) {
        // Null or empty data is not written.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Because the pool has one thread, a call made from a running task is queued and writes
        // only after that task finishes.
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                File uploadFile = new File(FileUtil.getExternalDir(APM_DIR_NAME), APM_DATA_DIR_NAME);
                if (!uploadFile.exists()) {
                    uploadFile.mkdirs();
                }
                // Each save is a new file named by the current time in milliseconds.
                File file = new File(uploadFile, System.currentTimeMillis() + ".txt");
                try {
                    FileWriter fw = new FileWriter(file);
                    try {
                        fw.write(data);
                    } finally {
                        // The writer is closed even when write throws; the IOException is then
                        // printed.
                        fw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
