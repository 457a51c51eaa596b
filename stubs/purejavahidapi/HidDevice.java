// Replacement for purejavahidapi, which no reachable registry serves: only what this service calls.
// Reads the input reports of a Linux hidraw device file.
package purejavahidapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class HidDevice {

    private static final int REPORT_SIZE = 64;

    private final InputStream input;

    HidDevice(InputStream input) {
        this.input = input;
    }

    public void setInputReportListener(InputReportListener listener) {
        Thread reader = new Thread(() -> {
            try {
                byte[] report = new byte[REPORT_SIZE];
                int length;
                while ((length = input.read(report)) > 0) {
                    listener.onInputReport(this, report[0], Arrays.copyOf(report, length), length - 1);
                }
            } catch (IOException e) {
                // the device was closed or unplugged: no more reports
            }
        }, "hidraw-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void close() {
        try {
            input.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
