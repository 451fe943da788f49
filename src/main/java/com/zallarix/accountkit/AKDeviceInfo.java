/*
 * Stores, loads and downloads a device identifier, and persists arbitrary key-value strings for
 * the calling app. Each key is passed through md5Encode and each value is DES-encrypted with the
 * configured key and IV. The result is written to the app's private SharedPreferences or to
 * Settings.System, and reads check preferences first, then system settings. downloadIdentifier
 * builds a request URL from a bundled properties file or from setURL, and appends encrypted device
 * id and model parameters. It fetches that URL over HTTPS with a trust store built from embedded
 * certificates, saves the identifier on success and broadcasts the outcome. KeyString and IvString
 * are shared static state, so setKeyConfig must run before any store or read for both directions
 * to use the same key and IV.
 */
package com.zallarix.accountkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class AKDeviceInfo {

    /**
     * Key and IV used by the settings read/write path and by Response decoding; setKeyConfig
     * replaces them process-wide, so every later call sees the last values set.
     */
    private static String KeyString = "";
    private static String IvString = "";
    /**
     * Key for the ECB-mode encryption that the one-argument getDesEncString applies to URL
     * parameters.
     */
    private static String DefKeyString = "";
    /**
     * Fallback request URL, used only when neither setURL nor the assets properties file supplies
     * one.
     */
    private static final String URL = "https://mobile.pf.accountkit.example/func/iface_user_r.aspx?act=ios_getidentifier";
    private static final String ERROR = "";
    private static final String MSG_INIT_ERROR = "";
    private static final String CERT1 = "";
    private static final String CERT2 = "";
    /**
     * cipherDoFinal picks the ECB transformation when no IV is given and the CBC one when an IV is
     * given; both pad with PKCS5.
     */
    private static final String ALGORITHM = "DES";
    private static final String CIPHER_ECB_ALGORITHM = "DES/ECB/PKCS5Padding";
    private static final String CIPHER_CBC_ALGORITHM = "DES/CBC/PKCS5Padding";
    private static final String CHAR_SET = "utf-8";

    /**
     * Separates the numeric result code from the encrypted message in a server reply.
     */
    private static final String separator = ",";
    /**
     * Logical name the identifier is stored under; it is hashed like any other key before it
     * reaches storage.
     */
    private static final String KEY_IDENTIFIER = "com.zallarix.akdeviceinfo";
    private static final String FILE_NAME = "accountkit.properties";

    /**
     * Connect and read timeouts in milliseconds, so 12 seconds each.
     */
    static final int TIME_OUT = 12000;
    private static final int CODE_SUCCESS = 0;
    /**
     * Code of a Response whose body was empty and never parsed; httpGet keeps trying while it sees
     * this value.
     */
    private static final int INIT_CODE = -1000000;
    /**
     * Total number of attempts in httpGet, not extra retries: get runs at most twice.
     */
    static final int RETRY_COUNT = 2;

    /**
     * Extra names and action of the result broadcast built in sendBroadcast.
     */
    public static final String APP_PACKET_NAME = "apppacket";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String ACTION_INFO_GOT = "com.zallarix.akdeviceinfo.ACTION_INFO_GOT";

    private static final String PREFS_NAME = "EnginePrefsFile";

    private static final String KEY = "url";
    private static String NEW_URL; // 通过setURL指定的URL，优先于配置文件中的URL

    /**
     * 保存一个键值对（覆盖功能可选）
     *
     * @param context   调用者所在的context
     * @param key       需要保存的键
     * @param value     该键存储的值
     * @param overwrite 是否覆盖原有存储的value
     * @return true表示存储成功; false表示存储失败
     */
    public static boolean setValue(Context context, String key, String value, boolean overwrite, boolean isPrefs) {

        // A null or empty key is rejected before any storage is touched.
        if (isStringEmpty(key))
            return false;

        // Overwrite mode writes unconditionally and returns true.
        if (overwrite) {
            settingsInfoSet(context, key, value, isPrefs);
            return true;
        } else {
            // The existing value is read from preferences and then from system settings, whatever
            // isPrefs says. A non-empty old value blocks the write: if "k" already holds "a",
            // setValue(ctx, "k", "b", false, true) returns false and "a" stays.
            String old = settingsInfoGet(context, key);
            if (isStringEmpty(old)) {
                settingsInfoSet(context, key, value, isPrefs);
                return true;
            } else
                return false;
        }
    }

    /**
     * 获取一个键对应的值
     *
     * @param context 调用者所在的context
     * @param key     需要获取的键
     * @return 该键对应的值; 如果该键不存在, 返回null
     */
    public static String getValue(Context context, String key) {

        // A key stored in neither place yields null, because Settings.System returns null and
        // getDesDecString passes null through.
        if (isStringEmpty(key))
            return null;

        return settingsInfoGet(context, key);
    }

    /**
     * 获取唯一标识
     *
     * @param context 调用者所在的context
     * @return 唯一标识的值
     */
    public static String getIdentifier(Context context) {

        return loadIdentifier(context);
    }

    /**
     * 获取唯一标识，获取结果会以广播的形式提交
     *
     * @param context 调用者所在的context
     * @return 无
     */
    public static void downloadIdentifier(final Context context) {

        // The network call runs on its own thread, and the result reaches callers only through the
        // broadcast, not a return value.
        new Thread() {
            public void run() {
                try {
                    Response response = httpGet(getPropertiesURL(context));
                    // Only a success code saves the identifier. Without overwrite, a server value
                    // is stored only when no identifier is stored yet.
                    if (CODE_SUCCESS == response.code) {
                        saveIdentifier(context, response.msg);
                    }
                    // Failure codes are broadcast too. If every attempt in httpGet returned null,
                    // reading response.code throws and the catch below broadcasts -1 with an empty
                    // message.
                    sendBroadcast(context, response.code, response.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendBroadcast(context, -1, "");
                }
            }
        }.start();
    }

    /**
     * 加载本地存储的唯一标识
     *
     * @param context 调用者所在的context
     * @return 唯一标识的值
     */
    private static String loadIdentifier(Context context) {
        // Reads the same hashed key that saveIdentifier writes, preferences first.
        return settingsInfoGet(context, KEY_IDENTIFIER);
    }

    /**
     * 将唯一标识保存到本地缓存中
     *
     * @param context    调用者所在的context
     * @param identifeir 唯一标识的值
     * @return 无
     */
    private static void saveIdentifier(Context context, String identifeir) {
        // Passes isPrefs as false, so Settings.System is tried first and preferences are used only
        // if that write throws.
        settingsInfoSet(context, KEY_IDENTIFIER, identifeir, false);
    }

    /**
     * 设置唯一标识值（默认不覆盖原唯一标识值）
     *
     * @param context     调用者所在的context
     * @param identifeier 唯一标识的值
     * @return 无
     */
    public static void setIdentifier(Context context, String identifeier) {

        setIdentifier(context, identifeier, false);

    }

    /**
     * 设置唯一标识值（可选是否覆盖原唯一标识值）
     *
     * @param context     调用者所在的context
     * @param identifier  唯一标识的值
     * @param isOverwrite 是否覆盖原有的唯一标识值
     * @return 无
     */
    public static void setIdentifier(Context context, String identifier, boolean isOverwrite) {

        // Without overwrite, the first stored identifier wins and later calls are ignored.
        if (isOverwrite) {
            saveIdentifier(context, identifier);
        } else {
            String old = loadIdentifier(context);
            if (isStringEmpty(old)) {
                saveIdentifier(context, identifier);
            }
        }
    }

    private static boolean isStringEmpty(String str) {
        // Treats null and the empty string alike.
        if (null == str || str.equals(""))
            return true;
        else
            return false;
    }

    /**
     * 设置编解码中的key和iv参数
     *
     * @param key         编解码中的key参数
     * @param initVector  编解码中的iv参数
     * @return 无
     */
    public static void setKeyConfig(String key, String initVector) {
        // Later reads decrypt with these values, including data that was written under earlier
        // ones. A null initVector switches both directions to ECB mode.
        KeyString = key;
        IvString = initVector;
    }

    private static String settingsInfoGet(Context context, String name) {

        // The hashed name is the storage key in both SharedPreferences and Settings.System, so
        // reads and writes must hash identically.
        String md5String = md5Encode(name);
        String value = "";
        SharedPreferences Prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // Any exception here leaves value empty, which sends the lookup on to system settings.
            value = Prefs.getString(md5String, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Settings.System.getString returns null when the name is absent, and getDesDecString
        // returns null for it.
        if (value.length() == 0)
            value = Settings.System.getString(context.getContentResolver(), md5String);
        // Decrypts with the current static key and IV. Any failure is caught below and yields
        // null.
        return getDesDecString(value, KeyString, IvString);
    }

    private static void settingsInfoSet(Context context, String name, String value, boolean isPrefs) {
        String md5String = md5Encode(name);
        // The value becomes uppercase hex ciphertext before either store sees it; a null value
        // stays null.
        String str = getDesEncString(value, KeyString, IvString);
        if (isPrefs) {
            SharedPreferences Prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = Prefs.edit();
            editor.putString(md5String, str);
            // commit writes synchronously, so the value is on disk before this method returns.
            editor.commit();
        } else {
            try {
                // Writing system settings throws when the app is not permitted to; the catch then
                // stores the same encrypted value in preferences.
                Settings.System.putString(context.getContentResolver(), md5String, str);
            } catch (Exception e) {
                e.printStackTrace();
                SharedPreferences Prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = Prefs.edit();
                editor.putString(md5String, str);
                editor.commit();
            }
        }

    }

    private static String md5Encode(String md5String) {
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance(ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }

        // Each char keeps only its low 8 bits, so U+4E2D becomes byte 0x2D, the same as '-'. Names
        // differing only in high bits therefore hash alike.
        char[] md5char = md5String.toCharArray();
        byte[] md5byte = new byte[md5char.length];

        for (int i = 0; i < md5char.length; i++)
            md5byte[i] = (byte) md5char[i];

        byte[] digest = algorithm.digest(md5byte);

        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            // Masking turns a signed byte such as -1 into 255 before hex conversion.
            int value = digest[i] & 0xff;
            // Get 8 bit hex value in string
            if (value < 0x10)
                hexString.append("0");

            hexString.append(Integer.toHexString(value));
        }
        return hexString.toString();
    }

    private static Key getKey(String strKey) {
        Key key = null;
        try {
            // DESKeySpec reads the first 8 bytes of the UTF-8 key and throws when fewer exist. The
            // catch then returns a null key, and cipher.init fails later in cipherDoFinal.
            DESKeySpec dks = new DESKeySpec(getBytes(strKey));

            // 创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            key = keyFactory.generateSecret(dks);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    private static AlgorithmParameterSpec getIv(String initVector) {
        AlgorithmParameterSpec spec = null;
        try {
            // DES in CBC mode needs an 8-byte IV; any other length makes cipher.init throw in
            // cipherDoFinal, which is caught there.
            spec = new IvParameterSpec(getBytes(initVector));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spec;
    }

    private static String getDesEncString(String strMing) {
        // A null IV selects ECB mode with DefKeyString; this path encodes only the URL parameters.
        return getDesEncString(strMing, DefKeyString, null);
    }

    /**
     * Public entry used by Response.init to decode the server message with the configured key and
     * IV.
     */
    public static String getDesDecString(String strMi) {
        return getDesDecString(strMi, KeyString, IvString);
    }

    private static String getDesEncString(String strMing, String keyString, String initVectore) {
        // null passes straight through as null.
        if (null == strMing)
            return null;
        String strMi = null;
        try {
            byte[] byteMing = getBytes(strMing);
            byte[] byteMi = getDesEnCode(byteMing, keyString, initVectore);
            // Ciphertext bytes are rendered as uppercase hex, so the stored text is twice the
            // ciphertext length.
            strMi = byte2hex(byteMi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strMi;
    }

    private static String getDesDecString(String strMi, String keyString, String initVectore) {
        if (null == strMi)
            return null;

        String strMing = null;
        try {
            // The hex text is turned back into bytes two characters at a time. An odd length
            // throws, and the throw is caught below.
            byte[] byteMi = hex2byte(getBytes(strMi));
            byte[] byteMing = getDesDeCode(byteMi, keyString, initVectore);
            // Any failure, including a cipher failure that leaves byteMing null, ends with a null
            // result.
            strMing = getString(byteMing);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strMing;
    }

    private static byte[] getDesEnCode(byte[] byteMi, String keyString, String initVectore) {
        byte[] byteMing = cipherDoFinal(byteMi, Cipher.ENCRYPT_MODE, keyString, initVectore);
        return byteMing;
    }

    private static byte[] getDesDeCode(byte[] byteS, String keyString, String initVectore) {
        byte[] decryptede = cipherDoFinal(byteS, Cipher.DECRYPT_MODE, keyString, initVectore);
        return decryptede;
    }

    private static byte[] cipherDoFinal(byte[] byteS, int mode, String keyString, String initVectore) {
        Cipher cipher = null;
        byte[] finalByteS = null;
        try {
            // A null IV means ECB, any non-null IV means CBC, so encrypt and decrypt must be given
            // the same choice.
            if (initVectore == null) {
                cipher = Cipher.getInstance(CIPHER_ECB_ALGORITHM);
                Key key = getKey(keyString);
                cipher.init(mode, key);
            } else {
                cipher = Cipher.getInstance(CIPHER_CBC_ALGORITHM);
                Key key = getKey(keyString);
                AlgorithmParameterSpec iv = getIv(initVectore);
                cipher.init(mode, key, iv);
            }
            // Bad keys, IVs, padding or data are all caught below and produce a null result.
            finalByteS = cipher.doFinal(byteS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalByteS;
    }

    /**
     * 二进制转十六进制字符串
     *
     * @param byteSource 需要转换的字节数组
     * @return 大写的十六进制字符串
     */
    private static String byte2hex(byte[] byteSource) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < byteSource.length; n++) {
            // Byte -1 gives "ff"; byte 5 gives "5", which is padded to "05" below.
            stmp = (Integer.toHexString(byteSource[n] & 0XFF));
            if (stmp.length() == 1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs.toUpperCase();
    }

    private static byte[] hex2byte(byte[] buffer) {
        // Every byte takes two hex characters, so the input length must be even.
        if ((buffer.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");

        byte[] b2 = new byte[buffer.length / 2];

        for (int n = 0; n < buffer.length; n += 2) {
            // Two ASCII characters are parsed as base-16: "FF" parses to 255, and the byte cast
            // makes it -1.
            String item = getString(buffer, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    private static byte[] getBytes(String str) {
        byte[] b = null;
        try {
            // UTF-8 is always available, so the catch is not expected to run; a null str throws
            // NullPointerException to the caller.
            b = str.getBytes(CHAR_SET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return b;
    }

    private static String getString(byte[] str) {
        String s = null;
        try {
            s = new String(str, CHAR_SET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static String getString(byte[] str, int offset, int count) {
        String s = null;
        try {
            s = new String(str, offset, count, CHAR_SET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static String getPropertiesURL(Context context) {
        String url = null;

        Properties pro = new Properties();
        try {
            // A missing asset or a missing "url" entry leaves url null.
            pro.load(context.getAssets().open(FILE_NAME));
            url = pro.getProperty(KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Precedence is setURL first, then the properties file, then the built-in constant.
        if (url == null)
            url = URL;

        if (NEW_URL != null)
            url = NEW_URL;

        // Each parameter starts with '&', so a base ".../x" becomes
        // ".../x?&deviceId=...&model=...".
        if (url.indexOf("?") == -1)
            url += "?";

        // createParam drops parameters whose value is null or empty.
        url += createParam("deviceId", getDeviceId(context));
        url += createParam("model", getModel());

        return url;
    }

    private static String createParam(String key, String value) {
        String result = "";
        if (value != null && !value.equals("")) {
            result += "&";
            result += key;
            result += "=";
            // The value is URL-encoded and then DES-ECB encrypted into uppercase hex, which needs
            // no further escaping in the query.
            result += getDesEncString(URLEncoder.encode(value));
        }
        return result;
    }

    private static Response httpGet(String url) {
        Response res = null;
        // Stops at the first response with a parsed code. A null result, or an empty body that
        // leaves INIT_CODE, leads to another try, up to RETRY_COUNT in all.
        for (int i = 0; i < RETRY_COUNT; i++) {
            res = get(url);
            if (res != null && res.code != INIT_CODE)
                break;
        }
        return res;
    }
    public static void setURL(String url) {
        // Static, so the override applies to every later download in the process.
        NEW_URL = url;
    }

    private static SSLSocketFactory createSSLSocketFactory() throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException,
            KeyManagementException {
        // Loading with null streams creates an empty store, so only the certificates added below
        // are trusted.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);

        CertificateFactory cf = CertificateFactory.getInstance("");

        InputStream caInput = new ByteArrayInputStream(CERT1.getBytes());
        Certificate ca = null;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        trustStore.setCertificateEntry("", ca);

        InputStream caInput2 = new ByteArrayInputStream(CERT2.getBytes());
        Certificate ca2 = null;
        try {
            ca2 = cf.generateCertificate(caInput2);
        } finally {
            caInput2.close();
        }

        trustStore.setCertificateEntry("", ca2);

        // Trust managers come from this store alone, so a server chain must lead to one of the
        // embedded certificates.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, because the client presents no certificate; null selects the
        // default random source.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    private static Response get(String url) {
        URL casURL;
        try {
            casURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection http;
        try {
            http = (HttpURLConnection) casURL.openConnection();
            // Only HTTPS connections get the custom socket factory. An IOException while building
            // it reaches the outer catch and makes get return null.
            if (http instanceof HttpsURLConnection) {
                try {
                    HttpsURLConnection https = (HttpsURLConnection) http;
                    https.setSSLSocketFactory(createSSLSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Timeouts and caching must be set before connect for them to take effect.
        http.setConnectTimeout(TIME_OUT);
        http.setReadTimeout(TIME_OUT);
        http.setUseCaches(false);
        BufferedReader reader = null;
        try {
            http.connect();

            reader = new BufferedReader(new InputStreamReader(http.getInputStream(), CHAR_SET));

            String line = "";
            StringBuilder sb = new StringBuilder();
            // Lines are appended without separators, so a multi-line body becomes one string.
            while (true) {
                line = reader.readLine();
                if (line == null)
                    break;
                sb.append(line);
            }

            // Parsing errors from Response, such as a non-numeric code or a missing comma, are not
            // IOExceptions. They escape get and are caught in downloadIdentifier.
            return new Response(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Runs on every path, after the reader is closed.
            http.disconnect();
        }
    }

    /**
     * The intent carries the caller's package name, the result code and the decrypted message
     * under the public extra names.
     */
    static void sendBroadcast(Context context, int code, String result) {
        Intent in = new Intent(ACTION_INFO_GOT);
        in.putExtra(APP_PACKET_NAME, context.getPackageName());
        in.putExtra(CODE, code);
        in.putExtra(MSG, result);
        context.sendBroadcast(in);

    }

    private static Response onError() {
        return new Response(INIT_CODE, MSG_INIT_ERROR);
    }

    /**
     * Parsed server reply: a numeric code plus the message decrypted with the configured key and
     * IV.
     */
    static class Response {

        /**
         * These defaults remain when the body is empty, and httpGet reads INIT_CODE as no answer.
         */
        public int code = INIT_CODE;
        public String msg = null;

        public Response(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public Response(String resvData) {
            init(resvData);
        }

        public void init(String resvData) {
            if (null == resvData || resvData.equals(""))
                return;

            // Expects "code,hexCiphertext". For "0,A1B2...", code becomes 0 and msg is the
            // decrypted text. Without a comma, str[1] throws ArrayIndexOutOfBoundsException.
            String[] str = resvData.split(separator);
            code = Integer.parseInt(str[0]);
            String key = AKDeviceInfo.getDesDecString(str[1]);
            msg = key;
        }

        @Override
        public String toString() {
            // A null message prints as empty, not as "null".
            String result = msg;
            if (msg == null)
                result = "";

            return "Response{" + "code=" + code + ", msg=" + result + '}';
        }

    }

    private static String getModel() {
        // Brand and model are joined by one space; createParam encodes it before sending.
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * Tries the Wi-Fi service first and falls back to the ARP table only when it returns null; any
     * exception leaves the result null.
     */
    private static String getMac(Context context) {
        String result = null;
        try {
            result = getMacFromWifi(context);
            if (result == null) {
                result = getMacFromFile(context);
            }
            if (result != null) {
                result = result.replaceAll("", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getMacFromWifi(Context context) {
        String result = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A null WifiManager or WifiInfo throws here, and getMac catches it.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        result = wifiInfo.getMacAddress();
        return result;
    }

    public static String getMacFromFile(Context context) {
        String result = null;
        // Looks for the ARP row whose IP equals this device's first non-loopback IPv4 address.
        String local_ip = getLocalIpv4Address();
        if (local_ip != null && local_ip.length() > 0) {
            List<String> ret = readFileLines("/proc/net/arp");
            if (ret != null && ret.size() > 1) {
                for (int i = 1; i < ret.size(); i++) {
                    List<String> value = new ArrayList<String>();
                    String valueString = ret.get(i);
                    // Columns are separated by runs of spaces, so the empty pieces between them
                    // are dropped.
                    String[] valueArray = valueString.split(" ");
                    for (int j = 0; j < valueArray.length; j++) {
                        if (valueArray[j] != null && valueArray[j].length() > 0) {
                            value.add(valueArray[j]);
                        }
                    }
                    // ip/type/flag/hw/mask/dev, hw is mac
                    if (value.size() > 4) {
                        // Rows need at least five columns before the address and hardware fields
                        // are read.
                        String key = value.get(0); // ip
                        if (key.equalsIgnoreCase(local_ip)) {
                            result = value.get(3);  //hw
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String getDeviceId(Context context) {
        // String concatenation turns a null ANDROID_ID into the text "null", so the result always
        // contains "_".
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL;
    }

    private static List<String> readFileLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        // Read errors return whatever lines were read so far, possibly none.
        List<String> ret = new ArrayList<String>();
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                ret.add(line);
            }
            // Closing inside try and nulling the reader keeps finally from closing it a second
            // time.
            reader.close();
            reader = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    // Get IPv4 address from first non-localhost interface
    private static String getLocalIpv4Address() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order. It
            // returns null when none exists or when the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements();) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements();) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("WifiPreference IpAddress," + ex.toString());
        }
        return null;
    }

}
