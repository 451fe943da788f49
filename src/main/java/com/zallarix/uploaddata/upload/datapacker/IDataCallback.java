package com.zallarix.uploaddata.upload.datapacker;

/**
 * The result of one send, called on the uploader's pool thread.
 */
public interface IDataCallback {
    void onSuccess();

    void onFailed();
}
