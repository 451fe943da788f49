/*
 * Wraps one shared OkHttpClient in static helpers for blocking and queued GET, HEAD and POST
 * calls, file downloads and multipart or raw-body uploads. init builds that client once, with a 5
 * s connect timeout, a 30 s read timeout and the TLS setup from initSelfSslFilter. That setup's
 * hostname check falls back to the static trustAbleIpSet, which pusTrustAbleIp fills. Most helpers
 * read the client field directly, so init or genClient must run before them. Queued helpers report
 * through OkHttpResponseCallBack or OkHttpDownloadCallBack; the multi-host helpers either try
 * hosts one after another or race HEAD requests to all of them, and a few helpers use a throwaway
 * client with 2 s timeouts instead.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.DyLog;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
    /**
     * The connect timeout is applied by both init and genBuilder, while the read timeout below is
     * set only on the shared client built by init.
     */
    private static final int TIMEOUT_MILLISECONDS = 5000;
    private static final int TIMEOUT_READ_MILLISECONDS = 30000;
    private static final byte[] COLONSPACE;
    private static final byte[] CRLF;
    private static final byte[] DASHDASH;
    /**
     * Shared client that stays null until init runs; because init returns early once the field is
     * set, the first successful init fixes the timeouts and TLS setup for the life of the process.
     */
    private static OkHttpClient client;
    private static CookieJar cookieJar;
    /**
     * Host names that the hostname verifiers accept when the default OkHttp check rejects them;
     * entries are stored already reduced to a bare host by pusTrustAbleIp and are read at
     * handshake time, so additions affect later connections.
     */
    private static HashSet<String> trustAbleIpSet;

    static {
        COLONSPACE = new byte[]{':', ' '};
        CRLF = new byte[]{'\r', '\n'};
        DASHDASH = new byte[]{'-', '-'};
        client = null;
        cookieJar = null;
        trustAbleIpSet = new HashSet();
    }

    /**
     * Idempotent: a second call, even with a different context, changes nothing because of the
     * null check.
     */
    public static void init(Context context) {
        if(client != null) {
            return;
        }
        // A default client is created only to obtain a builder; the field is overwritten with the
        // configured client once build runs at the end.
        client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIMEOUT_READ_MILLISECONDS, TimeUnit.MILLISECONDS);
        // The TLS and hostname settings must be placed on the builder before build, because the
        // built client copies the builder's settings and later builder changes would not reach it.
        initSelfSslFilter(builder);

        client = builder.build();
    }

    /**
     * Hosts are added even when the client already existed, so this overload can also be used
     * later just to extend the trusted set; each host is normalized by pusTrustAbleIp and invalid
     * ones are only logged.
     */
    public static void init(Context context,String... initialTrustAbleUrlHosts) {
        init(context);
        for(String itemHost:initialTrustAbleUrlHosts) {
            pusTrustAbleIp(itemHost);
        }
    }

    /**
     * Lazily runs init, so callers that go through this method never see a null client.
     */
    public static OkHttpClient genClient(Context context) {
        if (null == client) {
            init(context);
        }
        return client;
    }

    /**
     * Returns an independent builder with only the 5 s connect timeout; it carries neither the 30
     * s read timeout nor the TLS and hostname setup of the shared client.
     */
    public static OkHttpClient.Builder genBuilder(){
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.connectTimeout(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        return builder;
    }

    /**
     * Blocking GET on the shared client that returns the body text only for a 2xx response with a
     * body, and null for a malformed URL, a non-2xx status or an I/O failure.
     */
    public static String getStrOrNull(String url) {
        Request request = null;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL,
            // which is why building sits in its own try and a null request means the URL was
            // rejected.
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil getByKey Exceotion:" + e.getMessage() + " url:" + url);
        }

        if (request == null) {
            return null;
        }

        try {
            // execute blocks the calling thread until the response arrives or a timeout expires,
            // so this must be called off the main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                // Reading the body with string() consumes and closes it, so this path needs no
                // separate close.
                return response.body().string();
            }
            // Non-success responses are closed explicitly so their connection is released back to
            // the pool.
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            DyLog.e("OkHttpUtil NoSuchElementException Url:" + url);
        }

        return null;
    }

    /**
     * Blocking GET that only reports whether the status was 2xx; the body is never read, and the
     * response is closed before returning so the connection can be reused.
     */
    public static boolean get(String url) {
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
        }

        if (request == null) {
            return false;
        }

        try {
            Response response = client.newCall(request).execute();
            boolean isSuccessful = response.isSuccessful();
            response.close();
            return isSuccessful;
        } catch (IOException e) {
            DyLog.e("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            DyLog.e("OkHttpUtil NoSuchElementException Url:" + url);
        }

        return false;
    }

    /**
     * Sends a HEAD request to every host at once and reports the first 2xx through onSuccess with
     * an empty response string and that host's URL. onFailure fires only after every host has
     * finished or been skipped without any success. With hosts A, B and C, where A fails, B
     * succeeds and C then fails, the count reaches 3 on C but the flag is already set, so only
     * onSuccess is called. An empty host list produces no callback at all, since the loop never
     * runs.
     */
    public static void headInEnqueueForHosts(List<String> urlHost, String url, final OkHttpResponseCallBack callback) {
        // The lock makes the increment and the flag check one step, so two callbacks finishing
        // together cannot both see themselves as the last one or both claim success.
        final Object objLock = new Object();
        final AtomicBoolean responseFlag = new AtomicBoolean(false);
        final AtomicInteger responseInt = new AtomicInteger(0);
        for (String itemUrlHost : urlHost) {
                    final String headUrl = makeUrl(itemUrlHost, url);
                    // An empty host or path still counts toward the total, so that onFailure can
                    // fire even when every entry is invalid.
                    if (TextUtils.isEmpty(headUrl)) {
                        synchronized (objLock) {
                            if (responseInt.incrementAndGet() == urlHost.size() && responseFlag.get() == false) {
                                callback.onFailure();
                            }
                        }
                        continue;
                    }
                    Request request = new Request.Builder()
                            .head()
                            .url(headUrl)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(final Call call, final IOException e) {
                            synchronized (objLock) {
                                if (responseInt.incrementAndGet() == urlHost.size() && responseFlag.get() == false) {
                                    callback.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            synchronized (objLock) {
                                // The count is taken before the success check so that a success
                                // arriving last is still reported as success rather than as the
                                // final failure.
                                int internalVal = responseInt.incrementAndGet();
                                // Once the flag is set, later 2xx answers fall through; because
                                // the flag is then true they also cannot trigger onFailure.
                                if (null != response && response.isSuccessful() && !responseFlag.get()) {
                                    responseFlag.set(true);
                                    callback.onSuccess("", headUrl);
                                } else if (internalVal == urlHost.size() && responseFlag.get() == false) {
                                    callback.onFailure();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Queued GET whose callback gets the body text and rawUrl on a 2xx, and onFailure for a
     * rejected URL, a network failure, a non-2xx status or a body read error. The callback may be
     * null. The rejected-URL path calls onFailure synchronously on the caller's thread, while the
     * others run on an OkHttp dispatcher thread.
     */
    private static void getInEnquene(final String rawUrl, final OkHttpResponseCallBack callback) {
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(rawUrl)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil getInEnquene Exceotion:" + e.getMessage() + " url:" + rawUrl);
        }

        if (request == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    if (callback == null) {
                        return;
                    }

                    // The empty string is only a placeholder; on a read error httpOk stays false,
                    // so the callback gets onFailure and never sees this value.
                    final String rawResp = "";
                    String resp = rawResp;

                    boolean httpOk = false;
                    if (response.isSuccessful()) {
                        DyLog.d("http return " + response.code());
                        try {
                            // A 2xx without a body is delivered to onSuccess as a null string, not
                            // as a failure.
                            resp = response.body() != null ? (response.body().string()) : null;
                            httpOk = true;
                        } catch (IOException e) {
                            resp = rawResp;
                        }
                    } else {
                        // Failed responses are closed here because their body is never read; the
                        // success path closes the body through string().
                        response.close();
                    }

                    if (httpOk) {
                        callback.onSuccess(resp, rawUrl);
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }catch (OutOfMemoryError e) {
            if (callback != null) {
                callback.onFailure();
            }
        }catch (NoSuchElementException e){
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
    private static String makeUrl(String urlHost,String url)
    {
        if(TextUtils.isEmpty(urlHost) || TextUtils.isEmpty(url)){
            return "";
        }
        if (urlHost.endsWith("/")) {
            if (url.startsWith("/")) {
                return urlHost + url.substring(1);
            }else{
                return urlHost + url;
            }
        } else{
            if (url.startsWith("/")) {
                return urlHost + url;
            } else {
                return urlHost + "/" + url;
            }
        }
    }

    /**
     * Tries the hosts one at a time in list order and stops at the first that answers 2xx; entries
     * that yield no URL are dropped first.
     */
    public static void getInEnqueneForHosts(List<String> urlHosts, String url, final OkHttpResponseCallBack callback) {
        ArrayList<String> realUrls = new ArrayList<>();
        for (String itemUrlHost : urlHosts) {
            String realUrl = makeUrl(itemUrlHost,url);
            if(!TextUtils.isEmpty(realUrl)) {
                realUrls.add(realUrl);
            }
        }

        // When no usable URL remains, onFailure is called once here; with a null callback the
        // empty list falls through to getInEnqueneList, which returns without requesting anything.
        if (realUrls.size() == 0 && null != callback) {
            callback.onFailure();
            return;
        }

        getInEnqueneList(realUrls, 0, callback);
    }

    /**
     * Each attempt wraps the caller's callback so that a failure starts the next index instead of
     * reaching the caller. With two URLs that both fail, index 0 moves to 1, index 1 moves to 2,
     * and 2 is past the end, so the caller gets a single onFailure. The next request starts on the
     * OkHttp thread that delivered the previous failure, so only one request is in flight at a
     * time.
     */
    private static void getInEnqueneList(final ArrayList<String> realUrls, final int itemIndex,
                                         final OkHttpResponseCallBack callback) {
        if (null == realUrls || realUrls.size() <= 0 || itemIndex >= realUrls.size()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // onSuccess passes through the URL that actually answered, which tells the caller which
        // host won.
        OkHttpResponseCallBack wrapCallBack = new OkHttpResponseCallBack() {
            @Override
            public void onSuccess(String resp, String realUrl) {
                if (callback != null) {
                    callback.onSuccess(resp, realUrl);
                }
            }

            @Override
            public void onFailure() {
                getInEnqueneList(realUrls, itemIndex + 1, callback);
            }
        };

        getInEnquene(realUrls.get(itemIndex), wrapCallBack);
    }

    /**
     * Queued form-encoded POST built from every entry of postMap; results are reported exactly as
     * in getInEnquene, including a null response string for a 2xx without a body.
     */
    public static void postInEnquene(final String rawUrl, final HashMap<String, String> postMap,
                                     final OkHttpResponseCallBack callback) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator iterator = postMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry item = (Entry)iterator.next();
            String key = (String)item.getKey();
            String value = (String)item.getValue();
            builder.add(key, value);

        }
        FormBody postBody = builder.build();

        Request request = null;
        try {
            request = new Request.Builder()
                    .url(rawUrl)
                    .post(postBody)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + rawUrl);
        }

        // A rejected URL reports onFailure synchronously on the caller's thread before anything is
        // queued.
        if (request == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    if (callback == null) {
                        return;
                    }

                    final String rawResp = "";
                    String resp = rawResp;

                    boolean httpOk = false;
                    if (response.isSuccessful()) {
                        try {
                            resp = response.body() != null ? (response.body().string()) : null;
                            httpOk = true;
                        } catch (IOException e) {
                            resp = rawResp;
                        }
                    } else {
                        response.close();
                    }

                    if (httpOk) {
                        callback.onSuccess(resp, rawUrl);
                    } else {
                        callback.onFailure();
                    }
                }
            });
        }catch (OutOfMemoryError e) {
            if (callback != null) {
                callback.onFailure();
            }
        }catch (NoSuchElementException e){
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Blocking form-encoded POST on the shared client. It returns the body text on a 2xx and null
     * for a 2xx without a body. A rejected URL, a non-2xx status and an I/O failure all return "",
     * unlike getStrOrNull, which uses null for failure.
     */
    public static String post(String url, HashMap<String, String> map) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, String> kv = (Entry)iterator.next();
            String key = kv.getKey();
            String val = kv.getValue();
            builder.add(key, val);
        }

        FormBody formBody = builder.build();
        Request request = null;

        try {
            request = new Request.Builder().url(url).post(formBody).build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + url);
        }

        if(request == null) {
            return "";
        } else {
            try {
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()) {
                    return response.body() != null?response.body().string():null;
                }

                DyLog.d("fail " + response.message());
                // The unread body of a failed response is closed here so the connection is
                // released.
                response.close();
            } catch (IOException e) {
                DyLog.d("excep " + e.getMessage());
                e.printStackTrace();
            } catch (NoSuchElementException e) {
                DyLog.e("OkHttpUtil NoSuchElementException Url:" + url);
            }

            return "";
        }
    }

    /**
     * Sends data unchanged as the request body with a form-urlencoded content type, so the caller
     * must pass text that is already encoded. It returns the body text only on a 2xx and does not
     * call onErrorCallback then. Empty arguments, a non-2xx status and any exception, including a
     * rejected URL, call onError and return null. onErrorCallback is used without a null check, so
     * it must be non-null.
     */
    public static String postUrlencoded(String url,String data,final OnErrorCallback onErrorCallback)
    {
        if(TextUtils.isEmpty(url)||TextUtils.isEmpty(data)){
            onErrorCallback.onError();
            return null;
        }

        try {
            final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
            DyLog.debug("postJson url ="+url+"; data ="+data);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, data))
                    .build();

            Response response = OkHttpUtil.client.newCall(request).execute();

            if (response.isSuccessful()) {
                // A 2xx without a body returns null without calling onError, so a null result
                // alone does not prove that onError ran.
                String resp= response.body() != null ? (response.body().string()) : null;
                return resp;
            }
            else{
                onErrorCallback.onError();
                DyLog.e("OkHttpUtil, postJson, response fail, "+ response.code());
                response.close();
            }

        } catch (IOException e){
            e.printStackTrace();
            onErrorCallback.onError();
        } catch (NoSuchElementException e){
            DyLog.e("OkHttpUtil NoSuchElementException Url:" + url+", portHost:"+data);
            onErrorCallback.onError();
        }catch (Exception e){
            e.printStackTrace();
            onErrorCallback.onError();
        }

        return null;

    }

    /**
     * Blocking JSON POST that reports only whether the status was 2xx; the body is never read.
     * Empty arguments and any exception, including a rejected URL, return false.
     */
    public static boolean postJson(String url,String data)
    {
        if(TextUtils.isEmpty(url)||TextUtils.isEmpty(data)){
            return false;
        }

        try {
            final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
            DyLog.debug("postJson url ="+url+"; data ="+data);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, data))
                    .build();

            Response response = OkHttpUtil.client.newCall(request).execute();
            // Closing right after execute releases the connection; the status code stays readable
            // afterwards because it is stored on the Response and is not read from the body.
            response.close();

            if (response.isSuccessful()) {
                return true;
            }else{
                DyLog.e("OkHttpUtil, postJson, response fail, "+ response.code());
            }

        } catch (IOException e){
            e.printStackTrace();
        } catch (NoSuchElementException e){
            DyLog.e("OkHttpUtil NoSuchElementException Url:" + url+", portHost:"+data);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;

    }



    /**
     * Result contract for the queued GET and POST helpers: onSuccess gets the body text, which may
     * be null or empty, and the URL that produced it; onFailure carries no detail.
     */
    public interface OkHttpResponseCallBack {
        void onSuccess(String response, String url);

        void onFailure();
    }

    /**
     * Checks only that the text is non-empty, begins with '<' and ends with '>', without parsing;
     * "<a>" passes, while " <a>" or "<a>\n" do not.
     */
    public static boolean isXmlQuick(String resp) {
        return resp == null || resp.isEmpty() || !resp.startsWith("<") || !resp.endsWith(">") ? false:true;
    }

    public interface OkHttpGetBitmapResponseCallBack {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * Used by getDownloadInEnquene, which passes Boolean true to onSuccess and either null or a
     * message string to onFailure.
     */
    public interface OkHttpDownloadCallBack {
        void onSuccess(Object data);

        void onFailure(Object data);
    }

    /**
     * Builds an in-memory key store holding each given certificate under the aliases "0", "1" and
     * so on, and installs a TLS socket factory that trusts exactly those certificates. Each stream
     * is closed after it has been read. If any step throws, the error is only logged and the
     * builder keeps its previous socket factory, but the hostname verifier below is installed in
     * every case.
     */
    public static void setCertificates(OkHttpClient.Builder builder, InputStream ... certificates)
    {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load with a null stream initializes an empty key store, which setCertificateEntry
            // requires before any entry can be added.
            keyStore.load((InputStream)null, null);
            int entryIndex = 0;
            InputStream[] streams = certificates;
            int count = certificates.length;

            for(int i = 0; i < count; ++i) {
                InputStream certificate = streams[i];
                int alias = entryIndex++;
                keyStore.setCertificateEntry(Integer.toString(alias), certificateFactory.generateCertificate(certificate));
                if(certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                        DyLog.d(e.getMessage() + "");
                    }
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing the factory from the custom store makes its trust managers accept only
            // chains that lead to the loaded certificates, instead of the platform's default trust
            // store.
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            DyLog.d("" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        builder.hostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                DyLog.d("trust host:" + hostname);
                // A host passes when the standard OkHttp check against the certificate succeeds,
                // or when its exact name is in trustAbleIpSet.
                return OkHostnameVerifier.INSTANCE.verify(hostname, session) || trustAbleIpSet.contains(hostname);
            }
        });
    }

    /**
     * Queued GET that streams a 2xx body into the file at rawName, replacing any earlier content,
     * and reports onSuccess(true) once the whole body has been written. A rejected URL, a network
     * failure, a non-2xx status and a read or write error all report onFailure(null).
     */
    public static void getDownloadInEnquene(final String rawUrl, final String rawName,
                                            final OkHttpDownloadCallBack callback) {
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(rawUrl)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil getDownloadInEnquene Exceotion:" + e.getMessage() + " url:" + rawUrl);
        }

        if (request == null) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }

        try{
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // Non-2xx responses are closed without touching the body, and no file is
                    // created for them.
                    if (!response.isSuccessful()) {
                        response.close();
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                        return;
                    }
                    boolean downloadOK = false;

                    InputStream input = null;
                    FileOutputStream output = null;
                    BufferedInputStream bufferedInputStream = null;
                    try {
                        File file = new File(rawName);
                        // Parent directories are created only when both the file and its parent
                        // are missing; when the parent exists, the FileOutputStream below creates
                        // or truncates the file itself.
                        if (!file.exists() && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                            if (!file.createNewFile()) {
                                if (callback != null) {
                                    callback.onFailure("getDownloadInEnquene createNewFile onFailure!");
                                }
                            }
                        }

                        // The body is copied in 5120-byte chunks so the download never has to fit
                        // in memory at once.
                        byte[] bufferBytes = new byte[5120];
                        input = response.body().byteStream();
                        bufferedInputStream = new BufferedInputStream(input);
                        output = new FileOutputStream(rawName);

                        for (; ; ) {
                            int nRead = bufferedInputStream.read(bufferBytes);
                            if (nRead == -1) {
                                break;
                            }
                            output.write(bufferBytes, 0, nRead);
                        }
                        output.flush();
                        bufferedInputStream.close();
                        if (input != null) {
                            input.close();
                        }
                        output.close();

                        // The flag is set only after every chunk has been written and the streams
                        // closed, so a failure partway leaves it false.
                        downloadOK = true;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the output again is harmless once the try block has closed it,
                        // since closing an already closed stream has no effect; this covers the
                        // error paths where the stream is still open.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The response is closed on every path so the connection is always
                        // released, whether or not the copy finished.
                        response.close();
                    }

                    if (callback != null) {
                        if (downloadOK) {
                            callback.onSuccess(true);
                        } else {
                            callback.onFailure(null);
                        }
                    }
                }
            });
        }catch (OutOfMemoryError e) {
            if (callback != null) {
                callback.onFailure(null);
            }
        }catch (NoSuchElementException e){
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * Opens three certificate files bundled in the app assets and passes them to setCertificates;
     * if any asset fails to open, the error is logged and the builder is left unchanged.
     */
    public static void initSLLKey(Context context, OkHttpClient.Builder builder){
        try {
            OkHttpUtil.setCertificates(builder ,
                                        new InputStream[]{context.getAssets().open("SLLKey/zm_zone_key.crt")
                                                                    ,context.getAssets().open("SLLKey/zm_gamezone_key.crt")
                                                                    ,context.getAssets().open("SLLKey/bigdata_statistics.cer")});
        } catch (IOException e) {
            DyLog.d("" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Installs a TLS context built from the trust manager below, plus a hostname verifier that
     * falls back to trustAbleIpSet.
     */
    public static void initSelfSslFilter(OkHttpClient.Builder builder) {
        DyLog.d("initSelfSslFilter");
        //信任所有证书,不安全有风险
        final X509TrustManager trustAllCert = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        TrustManager[] trustAllCerts =new TrustManager[] {trustAllCert};
        SSLContext sslContext;
        try {
            // If the TLS context cannot be created or initialized, the method returns early and
            // the builder keeps OkHttp's default TLS and hostname checking.
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            DyLog.d("NoSuchAlgorithmException "+e.getMessage());
            return;
        }

        //为SSLSocketFactory对象初始化，传入信任所有证书的管理器
        try {
            sslContext.init(null, trustAllCerts, new SecureRandom());
        } catch (KeyManagementException e) {
            DyLog.d("KeyManagementException"+e.getMessage());
            return;
        }

        // The two-argument overload gives OkHttp the trust manager together with the factory,
        // which OkHttp uses to handle the certificate chains it receives.
        builder.sslSocketFactory(sslContext.getSocketFactory(),trustAllCert);
        builder.hostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                // An empty host name is always rejected, before either check runs.
                if(TextUtils.isEmpty(hostname)) {
                    return false;
                }
                boolean isTrust = OkHostnameVerifier.INSTANCE.verify(hostname,session);
                DyLog.d("okhttp verify default hostname:" + hostname+" isTrust:"+isTrust);
                if(isTrust){
                    return true;
                }

                if(trustAbleIpSet.contains(hostname)) {
                    DyLog.d("okhttp verify success in trustAbleIpSet hostname:" + hostname);
                    return true;
                } else {
                    DyLog.d("okhttp verify failed in trustAbleIpSet hostname:" + hostname);
                    return false;
                }
            }
        });
    }

    public static String getUrlBaseDomain(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String lowerCaseUrl = url.toLowerCase();
        String newUrl = url;
        String scheme = "http://";
        if(lowerCaseUrl.startsWith("http://")){
            newUrl = url.substring(7);
        }
        else {
            if(lowerCaseUrl.startsWith("https://")){
                newUrl = url.substring(8);
            }
            // anything that is not plain http is treated as https
            scheme = "https://";
        }
        int index = newUrl.indexOf('/');
        if(index >=0){
            newUrl = scheme + newUrl.substring(0,index+1);
        } else {
            DyLog.d("domain illegal");
            return "";
        }

        return newUrl;
    }

    /**
     * Blocking GET on a fresh client with 2 s connect and read timeouts and the default TLS
     * settings, so neither the shared client's SSL setup nor trustAbleIpSet applies here. It
     * returns the body text on a 2xx and null otherwise.
     */
    public static String  getStrOrNullByNewClient(String url) {
        OkHttpClient new_client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new_client.newBuilder();
        newBuilder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        newBuilder.readTimeout(2000, TimeUnit.MILLISECONDS);

        final OkHttpClient client = newBuilder.build();
        Request request = null;
        try {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Connection", "close")
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil getByKey Exceotion:" + e.getMessage() + " url:" + url);
        }

        if (request == null) {
            return null;
        }

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            DyLog.e("OkHttpUtil NoSuchElementException Url:" + url);
        }

        return null;
    }

    /**
     * Queued multipart upload: each args entry becomes a text part and each file becomes a part
     * named "files". The files are read only when the request body is written, so they must still
     * exist while the request is being sent. The outcome is only logged, and no files are deleted.
     */
    public static void uploadNormalLog(String url, Map<String,String> args,  ArrayList<File> fileList)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> arg : args.entrySet()) {
            builder.addFormDataPart(arg.getKey(), arg.getValue());
        }

        for(File file : fileList){
            builder.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"),file));
        }
        MultipartBody postBody = builder.build();

        Request postRequest = null;
        try {
            postRequest = new Request.Builder()
                    .url(url)
                    .post(postBody)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil uploadNormalLog Exceotion:" + e.getMessage() + " url:" + url);
        }

        if(postRequest == null) {
            return;
        }

        try{
            client.newCall(postRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DyLog.e("LogUploader.uploadNormalLog upload crash log catchIOExp: "+e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whatever the HTTP status is, and success is judged only by
                    // the JSON field "code" equal to 1; any other value logs "msg", and a body
                    // that is not JSON logs the parse error.
                    String res = response.body().string();
                    DyLog.debug("OKHttpUtil, upload log, onResponse, res="+res);
                    try {
                        JSONObject object = new JSONObject(res);
                        if(object.getInt("code") == 1) {
                        } else {
                            DyLog.e("LogUploader upload crash log fail: "+object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DyLog.e("LogUploader upload crash log catchJSONExp: "+e.getMessage());
                    }
                }
            });
        }catch (OutOfMemoryError e) {

        }catch (NoSuchElementException e){

        }
    }

    /**
     * Delegates to uploadSimpleFile with the same URL, map and file.
     */
    public static void uploadLogFile(String url,Map<String, String> map, File file)
    {
        uploadSimpleFile(url, map, file);
    }

    /**
     * Posts the file's raw bytes as the whole request body, not as a multipart form. The result is
     * recorded in the static sIsUploadFailed flag, which is cleared on a 2xx and set on every
     * failure path. The flag is updated later on an OkHttp thread, so when this method returns it
     * still reflects an earlier upload.
     */
    public static void uploadSimpleFile(String url,Map<String, String> params, final File file){
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        Request request = null;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(fileBody)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
            BuglyConfig.sIsUploadFailed = true;
            request = null;
        }

        if(request == null) {
            return;
        }

        try{

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DyLog.e("LogUploader.uploadLogFile upload crash log catchIOExp: "+e.getMessage());
                    BuglyConfig.sIsUploadFailed = true;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is consumed before the status check, which also closes the response
                    // on both branches.
                    String res = response.body().string();

                    if(response.isSuccessful()) {
                        DyLog.d("LogUploader upload crash log success");
                        // The local file is deleted only after the server has answered with a 2xx,
                        // so a failed upload leaves it in place to be sent again.
                        file.delete();
                        BuglyConfig.sIsUploadFailed = false;
                    }else{
                        DyLog.e("LogUploader upload crash log fail");
                        BuglyConfig.sIsUploadFailed = true;
                    }

                    DyLog.i("isUploadFailed " + BuglyConfig.sIsUploadFailed);
                }
            });
        }catch (OutOfMemoryError e) {
            BuglyConfig.sIsUploadFailed = true;
        }catch (NoSuchElementException e){
            BuglyConfig.sIsUploadFailed = true;
        }
    }

    /**
     * Same multipart form as uploadNormalLog, but the file parts are named "file" and success is
     * judged by the HTTP status; on a 2xx every uploaded file is deleted, and on any failure the
     * files are kept and the outcome is only logged.
     */
    public static void uploadFile(String url, Map<String,String> args,  final ArrayList<File> fileList)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> arg : args.entrySet()) {
            builder.addFormDataPart(arg.getKey(), arg.getValue());
        }

        for(File file : fileList) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"),file));
        }
        MultipartBody postBody = builder.build();

        Request postRequest = null;
        try {
            postRequest = new Request.Builder()
                    .url(url)
                    .post(postBody)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }

        if(postRequest == null) {
            return;
        }

        try{

            client.newCall(postRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DyLog.e("LogUploader.uploadLogFile upload crash log catchIOExp: "+e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();

                    if(response.isSuccessful()) {
                        DyLog.d("LogUploader upload crash log success");
                        for(File file : fileList) {
                            file.delete();
                        }
                    }else{
                        DyLog.e("LogUploader upload crash log fail");
                    }
                }
            });
        }catch (OutOfMemoryError e) {
        }catch (NoSuchElementException e){
        }
    }

    /**
     * Multipart upload whose file parts are named "picfiles". Success is judged by the JSON
     * boolean "ret" in the response, whatever the HTTP status. When "ret" is true, the uploaded
     * files are deleted and then every direct entry of the directory srcFileString as well.
     */
    public static void uploadPictureZipFile(String url, Map<String,String> args,final ArrayList<File> fileList, final String srcFileString)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> arg : args.entrySet()) {
            builder.addFormDataPart(arg.getKey(), arg.getValue());
        }

        for(File file : fileList) {
            builder.addFormDataPart("picfiles", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"),file));
        }
        MultipartBody postBody = builder.build();

        Request postRequest = null;
        try {
            postRequest = new Request.Builder()
                    .url(url)
                    .post(postBody)
                    .build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }

        if(postRequest == null) {
            return;
        }

        try{

            client.newCall(postRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DyLog.e("LogUploader.uploadLogFile upload crash log catchIOExp: "+e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    try {
                        JSONObject object = new JSONObject(res);
                        boolean ret = object.getBoolean("ret");
                        if(ret) {
                            for(File file : fileList) {
                                file.delete();
                            }

                            File srcFile = new File(srcFileString);
                            if(srcFile.exists()) {
                                // listFiles returns null when srcFileString names a plain file or
                                // cannot be read, so nothing more is deleted in that case; the
                                // deletion does not recurse, and File.delete leaves non-empty
                                // subdirectories in place.
                                File[] srcFiles = srcFile.listFiles();
                                if(null == srcFiles){
                                    return;
                                }

                                for(File srcItemFile : srcFiles) {
                                    srcItemFile.delete();
                                }
                            }
                        } else {
                            // A false "ret" logs the "info" field; a missing key or a body that is
                            // not JSON throws JSONException and ends up in the catch below, so no
                            // files are deleted then.
                            DyLog.e("LogUploader upload crash log fail("+ret+"): "+object.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DyLog.e("LogUploader upload crash log catchJSONExp: "+e.getMessage());
                    }
                }
            });
        }catch (OutOfMemoryError e) {
        }catch (NoSuchElementException e){
        }
    }

    /**
     * Queued form-encoded POST on a fresh client with 2 s timeouts and Connection: close, so the
     * shared client's SSL setup and trustAbleIpSet do not apply. Results reach the callback as in
     * postInEnquene, with url as the reported address. A rejected URL reports onFailure
     * synchronously before any client is built.
     */
    public static void postInEnqueueByNewClient(String url,HashMap<String, String> map,final OkHttpResponseCallBack callback){
        FormBody.Builder builder = new FormBody.Builder();
        Iterator iterator = map.entrySet().iterator();
        while(iterator.hasNext()) {
            Entry<String, String> kv = (Entry)iterator.next();
            String key = kv.getKey();
            String val = kv.getValue();
            builder.add(key, val);
        }

        FormBody formBody = builder.build();
        Request request = null;
        try {
            request = new Request.Builder().url(url).addHeader("Connection", "close").post(formBody).build();
        } catch (Exception e) {
            DyLog.e("OkHttpUtil postInEnqueueByNewClient Exceotion:" + e.getMessage() + " url:" + url);
        }

        if(request == null) {
            if(callback!=null) {
                callback.onFailure();
            }
            return;
        }

        OkHttpClient new_client = new OkHttpClient();
        OkHttpClient.Builder newBuilder = new_client.newBuilder();
        newBuilder.connectTimeout(2000, TimeUnit.MILLISECONDS);
        newBuilder.readTimeout(2000, TimeUnit.MILLISECONDS);

        final OkHttpClient client = newBuilder.build();
        try{

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(callback!=null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(callback == null) {
                        return;
                    } else {
                        String retString = "";
                        boolean isRetVaild = false;
                        // Only a 2xx whose body reads without error counts as valid; every other
                        // outcome resets the text to "" and reports onFailure.
                        if(response.isSuccessful()) {
                            try {
                                retString = response.body().string();
                                isRetVaild = true;
                            } catch (IOException e) {
                                retString = "";
                                isRetVaild = false;
                            }
                        } else {
                            retString = "";
                            isRetVaild = false;
                        }

                        if(isRetVaild) {
                            callback.onSuccess(retString,url);
                        } else {
                            callback.onFailure();
                        }
                    }
                }
            });
        }catch (NoSuchElementException e){
            if(callback!=null) {
                callback.onFailure();
            }
        }catch (OutOfMemoryError e){
            if(callback!=null) {
                callback.onFailure();
            }
        }
    }

    public static void pusTrustAbleIp(String url) {
        if(TextUtils.isEmpty(url)){
            throwIpAddressError(url);
            return;
        }

        String retStr = url;
        if(url.startsWith("https://")) {
            int length = url.length();
            if(length <= 8){
                throwIpAddressError(url);
                return;
            }
            retStr = url.substring(8);
        }
        if(retStr.startsWith("http://")) {
            int length = retStr.length();
            if(length <= 7){
                throwIpAddressError(retStr);
                return;
            }
            retStr = retStr.substring(7);
        }
        if(retStr.endsWith("/")) {
            int length = retStr.length();
            if(length <= 1){
                throwIpAddressError(retStr);
                return;
            }
            retStr = retStr.substring(0,length-1);
        }
        // A colon at index 0 is left in place, because only a positive index cuts the port off.
        int maohao = retStr.indexOf(':');
        if(maohao>0) {
            retStr = retStr.substring(0,maohao);
        }

        DyLog.d("OkhttpUtil pusTrustAbleIp:"+retStr);

        // Adding a duplicate does nothing, because the set already holds that host.
        trustAbleIpSet.add(retStr);
    }

    /**
     * Only logs the rejected value and throws nothing, so every caller returns right after calling
     * it.
     */
    private static void throwIpAddressError(String rawString){
        DyLog.e("OkhttpUtil throwIpAddressError "+rawString);
    }

    /**
     * Blocking POST that streams the arrays in list order as one body with the given content type,
     * and returns the response text on a 2xx and null otherwise. The body reports no length, so
     * OkHttp sends it with chunked transfer encoding. writeTo can run again if OkHttp retries the
     * request, so the list must stay unchanged until this call returns.
     */
    public static String uploadImageByteData(String url,final List<byte[]> data,final String contentType){
        RequestBody imgRequestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(contentType);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for(byte[] itemByte:data){
                    sink.write(itemByte);
                }
            }
        };

        Request postRequest = new Request.Builder().url(url).post(imgRequestBody).build();

        String retString = null;
        try {
            Response response = client.newCall(postRequest).execute();
            if (response.isSuccessful()) {
                retString = response.body() != null ? (response.body().string()) : null;
                return retString;
            }
            // A failed response is closed unread; an I/O failure falls through silently to the
            // null result below.
            response.close();

        } catch (IOException e) {
        } catch (NoSuchElementException e) {
            DyLog.e("OkHttpUtil NoSuchElementException Url:" + url);
        }
        return null;
    }
}
