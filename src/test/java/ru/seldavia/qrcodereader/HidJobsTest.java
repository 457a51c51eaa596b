/*
 * Exercises the HID endpoints against a fake hidraw tree that is built in a temporary folder and
 * pointed to by the hidraw.root system property. makeScanner lays out three devices. hidraw0 is
 * named Test Scanner, has serial SN123 and holds two 64-byte reports; hidraw1 has no device file;
 * hidraw2 holds only the first report. The tests check the /getHid listing, the Base64 of the
 * gathered payload from /getQRBytes, a 400 for an unknown or unopenable serial, and a 408 when the
 * last report never arrives.
 */
package ru.seldavia.qrcodereader;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"device.device-type=HID", "device.port-name=SN123"})
@Timeout(30)
class HidJobsTest {

    @TempDir
    static Path root;
    // Seventy bytes, filled with 1 to 70, so they need two 64-byte reports: 56 bytes in the first
    // and 14 in the second.
    static byte[] payload = new byte[70];

    @Autowired
    private TestRestTemplate rest;

    @BeforeAll
    static void makeScanner() throws Exception {
        Path device = Files.createDirectories(root.resolve("sys/class/hidraw/hidraw0/device"));
        Files.writeString(device.resolve("uevent"), "HID_NAME=Test Scanner\nHID_UNIQ=SN123\n");
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i + 1);
        }
        // The reader hands back one 64-byte report per read, each led by report ID 2. The first
        // report carries payload bytes 0–55 at offsets 1–56, and the second carries bytes 56–69 at
        // offsets 65–78.
        byte[] reports = new byte[128];
        reports[0] = 2;
        System.arraycopy(payload, 0, reports, 1, 56);
        // The first report's last byte is 1 while the second's stays 0; hidraw2 below gets only
        // the first report.
        reports[63] = 1;
        reports[64] = 2;
        System.arraycopy(payload, 56, reports, 65, 14);
        Files.write(Files.createDirectories(root.resolve("dev")).resolve("hidraw0"), reports);
        // hidraw1 is listed under sys but has no file under dev, so opening it fails.
        addDevice("hidraw1", "SNGONE", null);
        addDevice("hidraw2", "SNNOEND", Arrays.copyOf(reports, 64));
        // This is set last, after every file exists; the HID listing and opening read this
        // property on each call, so later changes take effect at once.
        System.setProperty("hidraw.root", root.toString());
    }

    static void addDevice(String name, String serial, byte[] reports) throws Exception {
        Path device = Files.createDirectories(root.resolve("sys/class/hidraw/" + name + "/device"));
        Files.writeString(device.resolve("uevent"), "HID_NAME=Other\nHID_UNIQ=" + serial + "\n");
        if (reports != null) {
            Files.write(root.resolve("dev/" + name), reports);
        }
    }

    @AfterAll
    static void forgetScanner() {
        // Cleared so that later test classes in the same JVM fall back to the real root.
        System.clearProperty("hidraw.root");
    }

    @Test
    void getHidListsDevicesWithSerialNumbers() throws Exception {
        assertThat(rest.getForObject("/getHid", String.class)).contains("\"serialNumberString\":\"SN123\"", "Test Scanner");
        // An empty folder has no sys/class/hidraw, so listing fails quietly and the result
        // serializes as []. The root is restored afterwards for the other tests.
        System.setProperty("hidraw.root", Files.createDirectories(root.resolve("empty")).toString());
        assertThat(rest.getForObject("/getHid", String.class)).isEqualTo("[]");
        System.setProperty("hidraw.root", root.toString());
    }

    @Test
    void getQrBytesGathersReportsFromParametersOrSettings() {
        String expected = "{\"qr\":\"" + Base64.getEncoder().encodeToString(payload) + "\"}";
        assertThat(rest.getForObject("/getQRBytes?portName=SN123&deviceType=HID", String.class)).isEqualTo(expected);
        // Without parameters, the HID type and serial SN123 come from the properties on the class
        // annotation.
        assertThat(rest.getForObject("/getQRBytes", String.class)).isEqualTo(expected);
    }

    @Test
    void unknownSerialOrDeviceThatCantBeOpenedIsBadRequest() {
        assertThat(rest.getForEntity("/getQRBytes?portName=NOPE&deviceType=HID", String.class).getStatusCode().value()).isEqualTo(400);
        assertThat(rest.getForEntity("/getQRBytes?portName=SNGONE&deviceType=HID", String.class).getStatusCode().value()).isEqualTo(400);
    }

    @Test
    @Timeout(60)
    void scanWithoutLastReportTimesOut() {
        assertThat(rest.getForEntity("/getQRBytes?portName=SNNOEND&deviceType=HID", String.class).getStatusCode().value()).isEqualTo(408);
    }
}
