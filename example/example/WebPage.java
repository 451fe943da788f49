/*
 * Plays the web engine and the page for the example host and the tests. Robolectric's WebView keeps
 * what the app asks it to load and evaluate, but fetches nothing and runs no JavaScript. load()
 * fetches what the app loaded last from its server and tells the app's clients as a browser does:
 * started, progress, title, finished; a failed connection as onReceivedError, a 4xx/5xx reply as
 * onReceivedHttpError. tap() does what a button, link or file input of the page does when touched
 * (a button's onclick calls window.<bridge>.tryResponse(...)); call() calls a bridge as the page's
 * script would. reply() is what the app handed back to the page's replyc2web.
 */
package example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class WebPage {

    private static final Map<WebView, String> pages = new WeakHashMap<>();

    /** Puts the page file on the server; returns its address. */
    public static String serve(LocalServer server, String path) throws IOException {
        File page = new File(path);
        Files.copy(page.toPath(), new File(server.root(), "files/" + page.getName()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return server.url() + "files/" + page.getName();
    }

    /** The web view on the top screen. */
    public static WebView view() {
        return (WebView) Screens.view("webbroswer");
    }

    /** Loads what the app asked the web view to load last, as the engine would; what the app shows. */
    public static String load() throws Exception {
        WebView view = view();
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        shadowOf(view).pushEntryToHistory(url);
        client.onPageStarted(view, url, null);
        String html = "";
        if (!url.equals("about:blank")) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("web view got " + status + " for " + url);
                if (status >= 400) {
                    client.onReceivedHttpError(view, new Request(url), new WebResourceResponse("text/html", "utf-8",
                            status, connection.getResponseMessage(), Collections.emptyMap(), null));
                }
            } catch (IOException e) {
                System.out.println("web view failed on " + url + ": " + e);
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
        pages.put(view, html);
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        chrome.onProgressChanged(view, 50);
        chrome.onReceivedTitle(view, title.find() ? title.group(1) : url);
        chrome.onProgressChanged(view, 100);
        client.onPageFinished(view, url);
        Screens.follow();
        return state();
    }

    /** What the web board shows on the top screen. */
    public static String state() {
        WebView view;
        try {
            view = view();
        } catch (IllegalArgumentException e) {
            return "no web board on " + Screens.top().getClass().getSimpleName() + onUnity();
        }
        return "web board at " + view.getUrl() + ", shown:" + shown("page_head_bar") + shown("loading_bar")
                + shown("rl_refresh") + shown("input_bar") + shown("rl_bottom_bar_with_bt") + onUnity();
    }

    /** How many views the game's UnityPlayer holds over its own, when it is on top. */
    private static String onUnity() {
        if (Screens.top() != UnityPlayer.currentActivity) {
            return "";
        }
        ViewGroup content = Screens.top().findViewById(android.R.id.content);
        return "; views on Unity's player: " + ((ViewGroup) content.getChildAt(0)).getChildCount();
    }

    private static String shown(String id) {
        return Screens.view(id).isShown() ? " " + id : "";
    }

    /** Touches the page's element with that id: a button runs its onclick, a link or a file input opens. */
    public static String tap(String id) throws Exception {
        WebView view = view();
        Matcher tag = Pattern.compile("<\\w+[^>]*\\bid=\"" + Pattern.quote(id) + "\"[^>]*>").matcher(pages.get(view));
        if (!tag.find()) {
            throw new IllegalArgumentException("no element " + id + " on the page");
        }
        Matcher onclick = Pattern.compile("onclick='(?:window\\.)?(\\w+)\\.tryResponse\\((?:JSON\\.stringify\\((.*)\\))?\\)'")
                .matcher(tag.group());
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(tag.group());
        if (onclick.find()) {
            return call(onclick.group(1), onclick.group(2));
        } else if (href.find()) {
            String url = URI.create(view.getUrl()).resolve(href.group(1)).toString();
            System.out.println("page goes to " + url);
            if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new Request(url))) {
                view.loadUrl(url);
            }
        } else {
            System.out.println("page opens its file input");
            shadowOf(view).getWebChromeClient().onShowFileChooser(view,
                    uris -> System.out.println("page file input got " + Arrays.toString(uris)), null);
        }
        return Screens.follow();
    }

    /** Calls window.<bridge>.tryResponse(json), or tryResponse() when json is null, as the page's script does. */
    public static String call(String bridge, String json) throws Exception {
        Object kit = shadowOf(view()).getJavascriptInterface(bridge);
        if (kit == null) {
            return "page: " + bridge + " is not defined";
        }
        System.out.println("page calls " + bridge + ".tryResponse(" + (json == null ? "" : json) + ")");
        if (json == null) {
            kit.getClass().getMethod("tryResponse").invoke(kit);
        } else {
            kit.getClass().getMethod("tryResponse", String.class).invoke(kit, json);
        }
        return Screens.follow();
    }

    /**
     * The page's replyc2web argument the app passed last, each picture shown by its size. While there
     * is none, it waits up to 5 s for one (the app builds its message on a thread of its own).
     */
    public static String reply() throws Exception {
        WebView view = view();
        String js = null;
        for (int i = 0; i < 500 && (js == null || !js.startsWith("replyc2web(")); i++) {
            Thread.sleep(i == 0 ? 0 : 10);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(view).getLastEvaluatedJavascript();
            String url = shadowOf(view).getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:")) {
                js = url.substring("javascript:".length());
            }
        }
        if (js == null || !js.startsWith("replyc2web(")) {
            return "no reply";
        }
        JSONObject reply = new JSONObject(unquote(js.substring("replyc2web(".length(), js.length() - 1)));
        JSONArray images = reply.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            String image = images.getString(i);
            byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            images.put(i, (image.indexOf(',') > 0 ? image.substring(0, image.indexOf(',')) + " " : "")
                    + (picture == null ? "unreadable" : picture.getWidth() + "x" + picture.getHeight() + " picture"));
        }
        return "replyc2web " + reply.toString().replace("\\/", "/");
    }

    /** The text of a JavaScript string literal. */
    private static String unquote(String literal) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            if (c == '\\') {
                c = literal.charAt(++i);
                c = c == 'n' ? '\n' : c;
            }
            text.append(c);
        }
        return text.toString();
    }

    /** A request for a page, as the engine hands it to the app's client. */
    public static class Request implements WebResourceRequest {
        private final Uri url;

        public Request(String url) {
            this.url = Uri.parse(url);
        }

        @Override
        public Uri getUrl() {
            return url;
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return true;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
