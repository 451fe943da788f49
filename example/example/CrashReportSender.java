/*
 * The crash-report sender that the game hands to CatchHandler.init (an AbsSendFileService; the
 * plug-in has none of its own): it posts each report to the local server's /crash-report.
 */
package example;

import com.zallarix.lib.utils.reports.AbsSendFileService;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class CrashReportSender extends AbsSendFileService {

    public static final String URL = "http://127.0.0.1:8785/crash-report";

    @Override
    protected boolean sendFile(File file) {
        try {
            byte[] report = Files.readAllBytes(file.toPath());
            System.out.println("sender got " + file.getName() + ": "
                    + new String(report, "UTF-8").split("\n")[0]);
            HttpURLConnection connection = (HttpURLConnection) new URL(URL + "?name=" + file.getName()).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report);
            }
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            System.out.println("sender failed: " + e);
            return false;
        }
    }
}
