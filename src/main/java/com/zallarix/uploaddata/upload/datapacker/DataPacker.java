package com.zallarix.uploaddata.upload.datapacker;

import android.content.Context;

import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One packet for an uploader. It is Serializable because FileLogCache keeps it until the send
 * succeeds; the callback is transient, as the uploader sets a new one before each send.
 */
public abstract class DataPacker implements Serializable {
    private static final long serialVersionUID = 10000000L;

    public transient IDataCallback mIDataCallback;

    /**
     * 0: GET (the built data is appended to the url), 1: POST.
     */
    protected int mMethod = 0;

    public int getMethod() {
        return mMethod;
    }

    /**
     * The cache key; null keeps the packet out of the cache.
     */
    public abstract String getId();

    public abstract String build();

    /**
     * Empty or null: the uploader's own prefix plus getTargetAddressSuffix() is used.
     */
    public abstract String getTargetAddress();

    public abstract String getTargetAddressSuffix();

    /**
     * "ftime": the current local time, e.g. 2024-05-01 13:45:10.
     */
    protected String getTimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * "network_env": the name NetWorkStateMgr gives the current network.
     */
    protected String getNetworkDesc(Context context) {
        return NetWorkStateMgr.getCurrentNetWorkName(context);
    }

    /**
     * Alternating names and values as name=value pairs joined by "&", values URL-encoded when
     * asked; a null value gives "".
     */
    static String joinPairs(Object[] nameValuePairs, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            String value = nameValuePairs[i + 1] == null ? "" : String.valueOf(nameValuePairs[i + 1]);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            sb.append(i == 0 ? "" : "&").append(nameValuePairs[i]).append('=').append(value);
        }
        return sb.toString();
    }
}
