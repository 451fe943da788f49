/*
 * Static helpers called from Unity. They check permissions, read and copy packaged assets, and
 * report network, device and locale details. Each method that needs a Context gets it from
 * UnityPlayer.currentActivity through GetUnityActivity, so these methods depend on Unity having
 * set a current activity. Network queries go to NativeNet and the installed-app listing goes to
 * NativeNormal. The other values come straight from Build, Locale, Settings and TelephonyManager.
 */
package com.zallarix.nativehelp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class NativeHelp {
    /**
     * The result is true only when the check yields PERMISSION_GRANTED. Outside an IPC call,
     * checkCallingOrSelfPermission reports this app's own grant.
     */
    public static boolean HasPermission(String permission) {
        Activity activity = GetUnityActivity();
        Context context = activity.getApplicationContext();
        int ret = context.checkCallingOrSelfPermission(permission);
        boolean has = (ret == PackageManager.PERMISSION_GRANTED);
        return has;
    }

    /**
     * The check opens the asset to see whether it exists. A missing path makes open throw
     * IOException, which is swallowed so the result is false.
     */
    public static boolean IsAssetsFile(String path) {
        AssetManager assetsMgr = GetUnityActivity().getAssets();

        try {
            InputStream inputStream = assetsMgr.open(path);
            if (inputStream != null){
                inputStream.close();
                return true;
            }

        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Reads the whole asset into memory in 1024-byte chunks. It returns null when the stream is
     * null or when an IOException is printed, so callers must handle a null result as well as the
     * declared Exception.
     */
    public static byte[] LoadAssetsFile(String path) throws Exception {
        AssetManager assetsMgr = GetUnityActivity().getAssets();

        try {
            InputStream inputStream = assetsMgr.open(path);
            if (inputStream == null)
                return null;

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int end = -1;
            // read returns the number of bytes it actually filled, which can be fewer than 1024,
            // so only that many are written. A return of -1 marks the end of the stream.
            while ((end = inputStream.read(buf)) != -1) {
                data.write(buf, 0, end);
            }

            data.close();
            inputStream.close();

            return data.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Recursively mirrors an asset path onto the file system. list returns the children of a
     * directory and an empty array for a file, and that choice picks the branch. For example,
     * "data" holding "a.txt" and "sub" creates newPath, then recurses into "data/a.txt" and
     * "data/sub". Any exception is printed and ends that branch of the copy, and files already
     * written stay in place.
     */
    public static void CopyAssets(String oldPath, String newPath, boolean cover) {
        try {
            String fileNames[] = GetUnityActivity().getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    CopyAssets(oldPath + "/" + fileName, newPath + "/" + fileName, cover);
                }
            } else {//如果是文件
                InputStream is = GetUnityActivity().getAssets().open(oldPath);
                File file = new File(newPath);

                // When cover is false, an existing target is left untouched. The asset stream
                // opened above must be closed here because the try-with-resources below is never
                // reached.
                if(file.exists() == true && cover == false){
                    is.close();
                    return;
                }

                // A failed mkdirs is only printed. The FileOutputStream below then fails into the
                // outer catch.
                if(!file.getParentFile().exists()){
                    if (!file.getParentFile().mkdirs()) {
                        System.out.println("创建失败");
                    }
                }
                // Listing is as a resource closes the asset stream together with the output file,
                // even when a write throws.
                try (InputStream in = is; FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = in.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String GetNetType()
    {
        Activity activity = GetUnityActivity();
        Context context = activity.getApplicationContext();
        return NativeNet.getNetType(context);
    }

    public static String GetIp()
    {
        Activity activity = GetUnityActivity();
        Context context = activity.getApplicationContext();
        return NativeNet.getIPAddress(context);
    }

    public static String GetMac()
    {
        return NativeNet.getMacAddress();
    }

    /**
     * Returns an empty string unless READ_PHONE_STATE is granted. From API 26 it uses getImei, and
     * on older versions getDeviceId. A null or empty result falls back to Build.SERIAL, and the
     * value "unknown" becomes "". Any exception, including a missing activity, is caught and the
     * value held so far is returned.
     */
    public static String GetImei() {
        String result = "";
        try {
            Activity mActivity = GetUnityActivity();
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            Context context = GetUnityActivity().getBaseContext();
            if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 26) {
                    result = telephonyManager.getImei();
                }else{
                    result = telephonyManager.getDeviceId();
                }

                if (result == null || result.isEmpty()) {
                    result = Build.SERIAL;
                    if ("unknown".equals(result)) {
                        result = "";
                    }
                }
            }
        }
        catch (Exception e) {
            StringWriter e2 = new StringWriter();
            e.printStackTrace(new PrintWriter(e2));
        }

        return result;
    }

    public static String GetAndroidID(){
        Activity activity = GetUnityActivity();
        String androidID = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    public static String GetSystemModel(){
        String m_szDevIDShort = Build.MODEL;
        return m_szDevIDShort;
    }

    public static String GetDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Joins the language and country codes with an underscore, for example "en_US". A default
     * locale with no country gives a trailing underscore, such as "en_".
     */
    public static String GetLC() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry();
        return language + "_" + country;
    }

    /**
     * Build.ID is the build label, not the SDK level.
     */
    public static String GetBuildVersion(){
        return android.os.Build.ID;
    }

    public static String GetAppsTimeInfo() {
        PackageManager pm = GetUnityActivity().getPackageManager();
        return NativeNormal.GetAppsTimeInfo(pm);
    }

    /**
     * Unity sets this static field, and it can be null before its player activity exists. Callers
     * outside a try block then throw NullPointerException, while GetImei and CopyAssets catch it.
     */
    private static Activity GetUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
