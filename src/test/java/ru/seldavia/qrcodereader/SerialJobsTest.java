/*
 * Exercises the serial endpoints through a pseudo-terminal pair made by socat: the service opens
 * end A while the test writes scanner bytes into end B. Each request runs asynchronously and gets
 * a one-second head start, so the service is already waiting before any bytes are written. The
 * tests cover text from /getQR, Base64 from /getQRBytes, cancelling through /cancel, two requests
 * sharing one read, bad requests and a timeout.
 */
package ru.seldavia.qrcodereader;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SerialJobsTest {

    @TempDir
    static Path dir;
    static Process socat;

    @Autowired
    private TestRestTemplate rest;

    @BeforeAll
    static void startSerialPair() throws Exception {
        // raw with echo=0 passes bytes through unchanged and echoes nothing back; link gives each
        // end a fixed path in the temporary folder.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("A"),
                "pty,raw,echo=0,link=" + dir.resolve("B")).inheritIO().start();
        // socat creates the links after it starts, so this waits up to 50 × 100 ms = 5 seconds for
        // B to appear, then goes on regardless.
        for (int i = 0; i < 50 && !Files.exists(dir.resolve("B")); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopSerialPair() {
        socat.destroy();
    }

    private CompletableFuture<ResponseEntity<String>> request(String path) throws InterruptedException {
        CompletableFuture<ResponseEntity<String>> response = CompletableFuture.supplyAsync(() -> rest.getForEntity(path, String.class));
        // Gives the request time to reach the service and open port A before the test writes any
        // bytes.
        Thread.sleep(1000);
        return response;
    }

    private void scan(byte[] bytes) throws Exception {
        // Bytes written to B arrive on A, as they would from a scanner.
        Files.write(dir.resolve("B"), bytes);
    }

    @Test
    void getQrReturnsTextSentByScanner() throws Exception {
        CompletableFuture<ResponseEntity<String>> response = request("/getQR?portName=" + dir.resolve("A"));
        scan("hello QR".getBytes());
        assertThat(response.get().getStatusCode().value()).isEqualTo(200);
        assertThat(response.get().getBody()).isEqualTo("{\"qr\":\"hello QR\"}");
    }

    @Test
    void getQrBytesReturnsBase64OfBytesSent() throws Exception {
        CompletableFuture<ResponseEntity<String>> response = request("/getQRBytes?deviceType=COM&portName=" + dir.resolve("A"));
        scan(new byte[]{0x00, (byte) 0xFF});
        // AP8= is the Base64 of the two bytes 0x00 and 0xFF.
        assertThat(response.get().getBody()).isEqualTo("{\"qr\":\"AP8=\"}");
    }

    @Test
    void cancelEndsWaitingRead() throws Exception {
        CompletableFuture<ResponseEntity<String>> response = request("/getQR?portName=" + dir.resolve("A"));
        assertThat(rest.getForEntity("/cancel", String.class).getStatusCode().value()).isEqualTo(200);
        // The cancelled read is expected to end with 410 Gone.
        assertThat(response.get().getStatusCode().value()).isEqualTo(410);
    }

    @Test
    void secondRequestWaitsForReadUnderWayAndSharesItsResult() throws Exception {
        CompletableFuture<ResponseEntity<String>> first = request("/getQR?portName=" + dir.resolve("A"));
        // Both requests are already waiting before the single scan, and both are expected to
        // receive its text.
        CompletableFuture<ResponseEntity<String>> second = request("/getQR?portName=" + dir.resolve("A"));
        scan("shared".getBytes());
        assertThat(first.get().getBody()).isEqualTo("{\"qr\":\"shared\"}");
        assertThat(second.get().getBody()).isEqualTo("{\"qr\":\"shared\"}");
    }

    @Test
    void missingPortNameAndUnopenablePortAreBadRequests() {
        assertThat(rest.getForEntity("/getQRBytes", String.class).getStatusCode().value()).isEqualTo(400);
        // none is a path socat never created, so the port can't be opened.
        assertThat(rest.getForEntity("/getQR?portName=" + dir.resolve("none"), String.class).getStatusCode().value()).isEqualTo(400);
    }

    @Test
    void silentScannerEndsWithTimeout() {
        // Nothing is written to B, so the read waits until the service gives up with 408.
        assertThat(rest.getForEntity("/getQR?portName=" + dir.resolve("A"), String.class).getStatusCode().value()).isEqualTo(408);
    }
}
