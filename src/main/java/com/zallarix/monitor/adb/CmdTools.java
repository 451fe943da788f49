package com.zallarix.monitor.adb;

import android.os.Environment;
import android.util.Base64;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;
import com.zallarix.monitor.core.APMController;
import com.zallarix.monitor.core.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Runs shell commands with the shell's privileges (e.g. screencap) through an ADB connection to the
 * device's own adbd on its TCP port; the device must have ADB over TCP on and accept this app's key.
 */
public class CmdTools {
    private static final int ADB_PORT = 5555;
    private static final int CONNECT_TIMEOUT = 3000;
    private static AdbConnection sConnection;

    public static boolean isInitialized() {
        return sConnection != null;
    }

    public static synchronized boolean generateConnection() {
        if (sConnection != null) {
            return true;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("localhost", ADB_PORT), CONNECT_TIMEOUT);
            AdbConnection connection = AdbConnection.create(socket, getCrypto());
            if (!connection.connect(10, TimeUnit.SECONDS, false)) {
                connection.close();
                return false;
            }
            sConnection = connection;
            return true;
        } catch (Exception e) {
            Log.e("adb connect failed: " + e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /** The app's ADB key pair, made once and kept in its files folder. */
    private static AdbCrypto getCrypto() throws Exception {
        AdbBase64 base64 = new AdbBase64() {
            @Override
            public String encodeToString(byte[] data) {
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
        };
        File dir = APMController.getContext().getFilesDir();
        File privateKey = new File(dir, "adbkey");
        File publicKey = new File(dir, "adbkey.pub");
        if (privateKey.isFile() && publicKey.isFile()) {
            return AdbCrypto.loadAdbKeyPair(base64, privateKey, publicKey);
        }
        AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(base64);
        crypto.saveAdbKeyPair(privateKey, publicKey);
        return crypto;
    }

    /** The command's output, or null without a connection; output after timeoutMs is not waited for. */
    public static String execHighPrivilegeCmd(String cmd, int timeoutMs) {
        final AdbConnection connection = sConnection;
        if (connection == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder();
        try {
            final AdbStream stream = connection.open("shell:" + cmd);
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!stream.isClosed()) {
                            String chunk = new String(stream.read(), StandardCharsets.UTF_8);
                            synchronized (out) {
                                out.append(chunk);
                            }
                        }
                    } catch (Exception e) {
                        // the stream closed
                    }
                }
            });
            reader.start();
            reader.join(timeoutMs);
            stream.close();
        } catch (Exception e) {
            Log.e("adb shell " + cmd + " failed: " + e);
            if (!(e instanceof InterruptedException)) {
                dropConnection(connection);
            }
            return null;
        }
        synchronized (out) {
            return out.toString();
        }
    }

    /** Closes a broken connection so that generateConnection() makes a new one. */
    private static synchronized void dropConnection(AdbConnection connection) {
        if (sConnection == connection) {
            sConnection = null;
        }
        try {
            connection.close();
        } catch (Exception ignored) {
        }
    }

    /** The path under which the shell sees an app file on the shared storage. */
    public static String getPathInShell(File file) {
        file.getParentFile().mkdirs();
        String path = file.getAbsolutePath();
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith(storage) ? "/sdcard" + path.substring(storage.length()) : path;
    }
}
