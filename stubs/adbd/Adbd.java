/*
 * Stand-in for the device's adbd listening on its TCP port (ADB over TCP), which CmdTools reaches on
 * localhost:5555 to run commands with the shell's privileges. It speaks the ADB wire protocol as far as
 * adblib's client uses it: the client's CNXN gets an AUTH token; a signature by a key it holds gets
 * CNXN, any other a new token; a public key offered (AUTH type 3) is taken, as the user allowing
 * debugging for the app's key, and gets CNXN. Then each OPEN of "shell:<command>" gets OKAY, the
 * command's output as WRTE, each after the client's OKAY, then CLSE.
 *
 * Its shell has one command, screencap: `screencap -p <path>` writes the screen, a PNG of one colour
 * at the display's size, at path, /sdcard being the device's shared storage; any other command gets
 * the shell's "inaccessible or not found".
 *
 * From a script: $adbd = adbd.Adbd start 5555, and $adbd stop.
 */
package adbd;

import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Adbd {

    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            WRTE = 0x45545257, CLSE = 0x45534c43;
    private static final int VERSION = 0x01000000;
    private static final int AUTH_TOKEN = 1, AUTH_SIGNATURE = 2, AUTH_RSA_PUBLIC_KEY = 3;
    /** What an ADB signature signs before the token: SHA-1's DigestInfo header (PKCS #1 v1.5). */
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02,
            0x1a, 0x05, 0x00, 0x04, 0x14};
    /** The screen's one colour. */
    private static final int SCREEN_RGB = 0x3060a0;

    private final ServerSocket server;
    private final Set<PublicKey> keys = ConcurrentHashMap.newKeySet();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    private Adbd(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Listens on this machine's port. */
    public static Adbd start(int port) throws IOException {
        Adbd adbd = new Adbd(port);
        Thread accept = new Thread(adbd::accept, "adbd");
        accept.setDaemon(true);
        accept.start();
        System.out.println("adbd on port " + port);
        return adbd;
    }

    public void stop() throws IOException {
        server.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                connections.add(socket);
                Thread connection = new Thread(() -> serve(socket), "adbd connection");
                connection.setDaemon(true);
                connection.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /** One client connection: its messages in turn until it goes. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] token = null;
            boolean authorised = false;
            int maxData = 4096;
            int lastId = 0;
            Map<Integer, Stream> streams = new HashMap<>();
            while (true) {
                byte[] head = new byte[24];
                in.readFully(head);
                ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int command = header.getInt();
                int arg0 = header.getInt();
                int arg1 = header.getInt();
                byte[] data = new byte[header.getInt()];
                header.getInt();
                if (header.getInt() != ~command) {
                    throw new IOException("bad message");
                }
                in.readFully(data);
                if (command == CNXN) {
                    maxData = Math.min(arg1, 256 * 1024);
                    token = new byte[20];
                    new SecureRandom().nextBytes(token);
                    send(out, AUTH, AUTH_TOKEN, 0, token);
                } else if (command == AUTH && arg0 == AUTH_SIGNATURE && !signed(token, data)) {
                    new SecureRandom().nextBytes(token);
                    send(out, AUTH, AUTH_TOKEN, 0, token);
                } else if (command == AUTH && (arg0 == AUTH_SIGNATURE || arg0 == AUTH_RSA_PUBLIC_KEY)) {
                    if (arg0 == AUTH_RSA_PUBLIC_KEY) {
                        keys.add(publicKey(data));
                    }
                    authorised = true;
                    send(out, CNXN, VERSION, maxData, "device::\0".getBytes(StandardCharsets.UTF_8));
                } else if (command == OPEN && authorised) {
                    String service = new String(data, 0, data.length - 1, StandardCharsets.UTF_8);
                    if (!service.startsWith("shell:")) {
                        send(out, CLSE, 0, arg0, new byte[0]);
                        continue;
                    }
                    Stream stream = new Stream(++lastId, arg0, shell(service.substring(6)), maxData);
                    streams.put(stream.id, stream);
                    send(out, OKAY, stream.id, arg0, new byte[0]);
                    stream.next(out, streams);
                } else if (command == OKAY && streams.containsKey(arg1)) {
                    streams.get(arg1).next(out, streams);
                } else if (command == CLSE) {
                    streams.remove(arg1);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            // the client went, or the connection was stopped
        } finally {
            connections.remove(socket);
        }
    }

    /** A shell stream's output still to go; each piece goes after the client's OKAY for the last. */
    private static final class Stream {
        final int id;
        final int remoteId;
        final ArrayDeque<byte[]> output = new ArrayDeque<>();

        Stream(int id, int remoteId, byte[] bytes, int maxData) {
            this.id = id;
            this.remoteId = remoteId;
            for (int i = 0; i < bytes.length; i += maxData) {
                output.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + maxData)));
            }
        }

        /** Writes the next piece, or closes the stream when the output is all gone. */
        void next(OutputStream out, Map<Integer, Stream> streams) throws IOException {
            if (output.isEmpty()) {
                streams.remove(id);
                send(out, CLSE, id, remoteId, new byte[0]);
            } else {
                send(out, WRTE, id, remoteId, output.poll());
            }
        }
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int checksum = 0;
        for (byte b : data) {
            checksum += b & 0xff;
        }
        out.write(ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(arg0)
                .putInt(arg1).putInt(data.length).putInt(checksum).putInt(~command).put(data).array());
        out.flush();
    }

    /** Whether a key this adbd holds signed the token. */
    private boolean signed(byte[] token, byte[] signature) {
        for (PublicKey key : keys) {
            try {
                Signature rsa = Signature.getInstance("NONEwithRSA");
                rsa.initVerify(key);
                rsa.update(SHA1_DIGEST_INFO);
                rsa.update(token);
                if (rsa.verify(signature)) {
                    return true;
                }
            } catch (GeneralSecurityException e) {
                // not this key's signature
            }
        }
        return false;
    }

    /**
     * A key as the client offers it: Base64 of Android's RSA public key (word count, n0inv, the modulus
     * and R^2 mod n as little-endian 32-bit words, the exponent), then " user@host" and a NUL.
     */
    private static PublicKey publicKey(byte[] data) throws GeneralSecurityException {
        String text = new String(data, StandardCharsets.US_ASCII).trim();
        ByteBuffer key = ByteBuffer.wrap(Base64.getDecoder().decode(text.split(" ")[0])).order(ByteOrder.LITTLE_ENDIAN);
        int words = key.getInt();
        key.getInt();
        byte[] modulus = new byte[words * 4];
        for (int i = modulus.length - 1; i >= 0; i--) {
            modulus[i] = key.get();
        }
        key.position(key.position() + words * 4);
        return KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(key.getInt())));
    }

    /** Runs a command line as the device's shell does and gives what it prints. */
    private static byte[] shell(String line) throws IOException {
        List<String> words = new ArrayList<>();
        Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (word.find()) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2));
        }
        if (!words.get(0).equals("screencap")) {
            return ("/system/bin/sh: " + words.get(0) + ": inaccessible or not found\n").getBytes(StandardCharsets.UTF_8);
        }
        if (words.size() != 3 || !words.get(1).equals("-p")) {
            return "usage: screencap -p FILENAME\n".getBytes(StandardCharsets.UTF_8);
        }
        String path = words.get(2);
        if (!path.startsWith("/sdcard/")) {
            return ("Error opening file: " + path + " (Permission denied)\n").getBytes(StandardCharsets.UTF_8);
        }
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        BufferedImage screen = new BufferedImage(display.widthPixels, display.heightPixels, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) screen.getRaster().getDataBuffer()).getData(), SCREEN_RGB);
        try (OutputStream file = new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length())))) {
            ImageIO.write(screen, "png", file);
        } catch (FileNotFoundException e) {
            return ("Error opening file: " + path + " (No such file or directory)\n").getBytes(StandardCharsets.UTF_8);
        }
        return new byte[0];
    }
}
