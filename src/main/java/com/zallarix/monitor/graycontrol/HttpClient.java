/*
 * Sends a JSON body by POST to a fixed API path and hands the first line of the reply to a
 * callback. initCheck builds the default URL in mUrl and sets the static inner-network flag that
 * checkUploadPermission reads. That method first tries the address in APMController.sGrayAddress,
 * then either the single internal URL or each public host in turn, rewriting the host inside mUrl.
 * Each attempt goes through realConnectServer, which re-encodes the URL with encode and returns
 * null on a non-200 reply or an I/O error.
 */
package com.zallarix.monitor.graycontrol;

import android.text.TextUtils;

import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpClient {
    private static final String CHAR_SET = "utf-8";
    /**
     * Reads may wait up to 30 s, while the connect timeout below is 10 s.
     */
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int TIMEOUT = 10 * 1000;
    public static final String TEST_HOST = "http://10.17.65.42:8080/api";
    private static final String HTTP_ST = "http://";
    private static final int PLATFORM_CODE = 2;
    /**
     * Public hosts in the order they are tried; each is used with port 38433 and the path built in
     * initCheck.
     */
    public static final String[] HOST = {
            "log-a.example",
            "log-b.example"
    };
    /**
     * Static, so the last initCheck call on any instance decides the branch that every instance
     * takes.
     */
    private static boolean IS_INNER_NET = false;

    private HttpURLConnection m_conn = null;

    private StringBuilder mUrl = new StringBuilder();

    /**
     * Appends to mUrl, so it expects a fresh instance; on the public network the URL starts on
     * HOST[0] with port 38433.
     */
    public void initCheck(boolean isInnerNet) {
        IS_INNER_NET = isInnerNet;
        mUrl.append(isInnerNet ? TEST_HOST : "https://" + HOST[0] + ":38433/api");
        mUrl.append("/DYMonitorApi/issueProfile");
    }

    public String checkUploadPermission(String configRequesBeanJson, ICheckPermissionCallback callback) {
        // An address in sGrayAddress is tried first; an empty or failed reply there falls through
        // to the normal hosts without calling onFail.
        if(!TextUtils.isEmpty(APMController.sGrayAddress)){
            String result = realConnectServer(configRequesBeanJson, APMController.sGrayAddress + "/api/DYMonitorApi/issueProfile");
            Log.debug("request result =" + result);
            if (!TextUtils.isEmpty(result)) {
                parseResponse(result, callback);
                return result;
            }
        }
        // Internal network: a single attempt, with onFail on an empty reply.
        if (IS_INNER_NET) {
            String result = realConnectServer(configRequesBeanJson);
            Log.debug("request result =" + result);
            if (!TextUtils.isEmpty(result)) {
                parseResponse(result, callback);
                return result;
            } else {
                callback.onFail();
            }
        } else {
            // Hosts are tried in order until one gives a non-empty reply; onFail is called once,
            // only after all of them have failed.
            for (int i = 0; i < HOST.length; i++) {
                try {
                    // The host is swapped in place so the scheme, port and path stay; at i = 1,
                    // log-a.example becomes log-b.example in mUrl, and at i = 0 the host is
                    // replaced by itself.
                    String oldHost = new URL(mUrl.toString()).getHost();
                    int index = mUrl.indexOf(oldHost);
                    mUrl.replace(index, index + oldHost.length(), HOST[i]);
                    String result = realConnectServer(configRequesBeanJson);
                    Log.debug("request result =" + result);
                    if (!TextUtils.isEmpty(result)) {
                        parseResponse(result, callback);
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callback.onFail();
        }
        return null;
    }


    private void parseResponse(String result, ICheckPermissionCallback callback) {
        callback.onSuccess(result);
    }

    public String realConnectServer(String requestJsonConfig) {
        return realConnectServer(requestJsonConfig,null);
    }

    /**
     * Returns the first line of a 200 reply, or null for any other status or an IOException. An
     * encode failure gives an empty URL, whose MalformedURLException is an IOException and so also
     * ends in null.
     */
    public String realConnectServer(String requestJsonConfig,String serverUrl) {
        try {
            if(TextUtils.isEmpty(serverUrl))
                serverUrl = mUrl.toString();
            Log.debug("try Url =" + serverUrl);
            serverUrl = HttpClient.encode(serverUrl);
            Log.debug("after encode url " + serverUrl);

            URL url = new URL(serverUrl);
            m_conn = (HttpURLConnection) url.openConnection();
            m_conn.setDoOutput(true);
            m_conn.setDoInput(true);
            m_conn.setUseCaches(false);
            m_conn.setConnectTimeout(TIMEOUT);//(单位：毫秒)
            m_conn.setReadTimeout(READ_TIMEOUT); // (单位：毫秒)
            // Chunk length 0 selects the default chunk size, so the body is streamed without a
            // Content-Length header.
            m_conn.setChunkedStreamingMode(0);
            m_conn.setRequestMethod("POST");
            m_conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            m_conn.setRequestProperty("Accept", "application/json");
            m_conn.connect();
            OutputStream outputStream = m_conn.getOutputStream();
            try {
                // getBytes uses the platform charset, which on Android is UTF-8, matching the
                // declared Content-Type.
                outputStream.write(requestJsonConfig.getBytes());
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            int responseCode = m_conn.getResponseCode();
            Log.d("responseCode is " + responseCode);
            String result = null;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader reader = new InputStreamReader(m_conn.getInputStream(), CHAR_SET);
                BufferedReader bufferedReader = new BufferedReader(reader);
                try {
                    // Only the first line is read, so a reply spread over several lines is cut to
                    // its first line.
                    result = bufferedReader.readLine();
                } finally {
                    reader.close();
                }
            } else {
                result = null;
            }
            return result;

        } catch (IOException e) {
            Log.d("HttpClient(checkUploadPermission) : IOException ");
            e.printStackTrace();
            return null;
        } finally {
            // m_conn is an instance field shared by every call, and it is disconnected after each
            // one.
            if (m_conn != null) {
                m_conn.disconnect();
            }
        }
    }


    public static String encode(String url) {
        try {
            String result = "";

            URL u;
            if (url.startsWith("https")) {
                u = new URL(url);
                result = "https://" + u.getHost() + ":" + u.getPort();
            } else {
                // Text without a scheme is treated as plain http.
                if (!url.startsWith(HTTP_ST)) {
                    url = HTTP_ST + url;
                }
                u = new URL(url);
                result = "http://" + u.getHost() + ":" + u.getPort();
            }

            String path = u.getPath();
            // String.split drops trailing empty strings, so a trailing slash in the path is lost;
            // the fragment step below puts it back when a fragment follows it.
            String[] pathTmp = path.split("/");

            for (int i = 0; i < pathTmp.length; i++) {
                result += URLEncoder.encode(pathTmp[i], "UTF-8").replaceAll("\\+", "%20");
                if (i != pathTmp.length - 1) {
                    result += "/";
                }
            }

            // True when the character just before '#' is '/', the slash that split removed.
            boolean hasElementBeforRef = (url.indexOf('#') != -1 && url.indexOf('#') - 1 < url.length() && url.charAt(url
                    .indexOf('#') - 1) == '/');
            // 添加ref
            String refe = u.getRef();
            if (refe != null) {
                if (hasElementBeforRef) {
                    result += "/";
                }
                // The '#' is encoded as %23 together with the fragment text.
                result += URLEncoder.encode("#" + refe, "UTF-8");
            }

            // 带参数
            String query = u.getQuery();
            if (query != null && query.length() > 0) {
                result += "?";
                String paramTmp[] = query.split("&");
                for (int i = 0; i < paramTmp.length; i++) {
                    String valueTmp[] = paramTmp[i].split("=");
                    // Only the value is encoded; a pair without exactly one '=' is kept unchanged,
                    // e.g. a=b=c stays a=b=c.
                    if (valueTmp.length == 2) {
                        result += valueTmp[0] + "=" + URLEncoder.encode(valueTmp[1], "UTF-8");
                    } else {
                        result += paramTmp[i];
                        Log.e("CCURLEncoder params without value");
                    }
                    if (i != paramTmp.length - 1) {
                        result += "&";
                    }
                }

            }
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * onSuccess receives the raw first line of the reply; onFail carries no reason.
     */
    public interface ICheckPermissionCallback {
        void onSuccess(String result);

        void onFail();
    }

}
