package com.zallarix.uploaddata.upload.datapacker;

/**
 * A QA packet POSTed as a url-encoded form, sent with the token the QA server gave out.
 */
public abstract class QADataPacker extends DataPacker {
    private static final long serialVersionUID = 10003L;

    protected String mToken;
    protected String picturePath;

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * The form body: name=value pairs, values URL-encoded (UTF-8).
     */
    protected String innerBuild(Object... nameValuePairs) {
        return joinPairs(nameValuePairs, true);
    }
}
