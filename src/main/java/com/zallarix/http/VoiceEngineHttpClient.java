package com.zallarix.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * The HTTP requests of VoiceEngineHttpTask: a multipart upload, a download to a file and a form
 * post. Each answers the status code and the body (for a download, the saved file's path), or
 * null when the request could not be made.
 */
public class VoiceEngineHttpClient {
    private static final String TAG = "ALLTAG";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient mClient = new OkHttpClient();

    public static class VoiceEngineHttpResult {
        public int responseCode;
        public String responseContent;
    }

    public VoiceEngineHttpResult UploadFiles(String url, Map<String, String> headers, Map<String, String> params,
                                             Map<String, File> files) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                // Read before the request: a body that fails mid-write leaves OkHttp 3.14's connection
                // pooled with the unsent start of the request, which garbles the next request on it.
                try (BufferedSource source = Okio.buffer(Okio.source(file.getValue()))) {
                    body.addFormDataPart(file.getKey(), file.getValue().getName(),
                            RequestBody.create(OCTET_STREAM, source.readByteArray()));
                } catch (IOException e) {
                    LogUtil.e(TAG, "VoiceEngineHttpClient " + url + ": " + e);
                    return null;
                }
            }
        }
        return execute(request(url, headers).post(body.build()).build(), null);
    }

    public VoiceEngineHttpResult DownloadFiles(String url, String dir, String fileName) {
        return execute(new Request.Builder().url(url).build(), new File(dir, fileName));
    }

    public VoiceEngineHttpResult PostFeedback(String url, Map<String, String> headers, Map<String, String> params,
                                              Context context) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.add(param.getKey(), param.getValue());
            }
        }
        return execute(request(url, headers).post(body.build()).build(), null);
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            request.headers(Headers.of(headers));
        }
        return request;
    }

    /** With a target file, a 200 reply's body is saved there and the file's path is the content. */
    private VoiceEngineHttpResult execute(Request request, File target) {
        try (Response response = mClient.newCall(request).execute()) {
            VoiceEngineHttpResult result = new VoiceEngineHttpResult();
            result.responseCode = response.code();
            if (target != null && response.code() == 200) {
                target.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                result.responseContent = target.getPath();
            } else {
                result.responseContent = response.body().string();
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "VoiceEngineHttpClient " + request.url() + ": " + e);
            return null;
        }
    }
}
