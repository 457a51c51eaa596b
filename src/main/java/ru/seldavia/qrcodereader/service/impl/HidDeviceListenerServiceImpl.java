/*
 * Reads one QR code from a HID scanner by finding the attached device with the matching serial
 * number, opening it, and registering a report listener. The listener hex-encodes part of each
 * report into a shared buffer and raises a done flag when a report marks the end. Meanwhile the
 * calling thread checks that flag every 200 ms for up to 150 checks, about 30 seconds. It then
 * closes the device, decodes the hex back to bytes and strips trailing zero padding.
 */
package ru.seldavia.qrcodereader.service.impl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.tomcat.util.buf.HexUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

import ru.seldavia.qrcodereader.exception.GetQRException;
import ru.seldavia.qrcodereader.exception.IncorrectHidSerial;
import ru.seldavia.qrcodereader.exception.ToLongReadException;
import ru.seldavia.qrcodereader.service.HidDeviceListenerService;

@Service
public class HidDeviceListenerServiceImpl implements HidDeviceListenerService {

    private static final Logger log = LoggerFactory.getLogger(HidDeviceListenerServiceImpl.class);

    private static final int maxAttempts = 150;

    @Override
    public byte[] readQrBytes(String serialNumber) throws GetQRException, ToLongReadException {
        final List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
        // When no device matches, the unchecked IncorrectHidSerial is thrown before any device is
        // opened.
        HidDeviceInfo currentHidDeviceInfo = devList.stream()
                .filter(dev -> dev.getSerialNumberString().equals(serialNumber))
                .findFirst()
                .orElseThrow(() -> new IncorrectHidSerial("Incorrect serial number"));

        HidDevice hidDevice = null;
        // The listener runs on another thread, so the done signal is passed through an
        // AtomicBoolean.
        AtomicBoolean allRead = new AtomicBoolean();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            hidDevice = PureJavaHidApi.openDevice(currentHidDeviceInfo);
            log.info("read");
            hidDevice.setInputReportListener((source, reportId, data, len) -> {
                        log.info("part");
                        StringBuilder tmpStringBuilder = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            tmpStringBuilder.append(String.format("%02X", data[i]));
                        }
                        // Keeps hex characters 2 to 113, which drops the first report byte and
                        // keeps the next 56; with a 64-byte report, bytes 1 to 56 are appended as
                        // 112 hex characters.
                        stringBuilder.append(tmpStringBuilder.substring(2, 114));
                        // A zero in the byte just past the reported length marks this report as
                        // the last one.
                        if (data[len] == 0) {
                            allRead.set(true);
                        }
                    }
            );
            int attempt = 0;
            while (!allRead.get() && attempt++ < maxAttempts) sleep();
            if (!allRead.get())
                throw new ToLongReadException("to long");
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new GetQRException("Can't read device");
        } finally {
            // Closing in finally releases the device after success, timeout or an I/O failure
            // alike.
            if (hidDevice != null) {
                hidDevice.close();
            }
        }

        return trim(HexUtils.fromHexString(stringBuilder.toString()));
    }

    /**
     * Removes trailing zero bytes, so {0x41, 0x42, 0, 0} becomes {0x41, 0x42}; an empty or
     * all-zero array becomes empty.
     */
    private byte[] trim(byte[] bytes) {
        int i = bytes.length - 1;
        while (i >= 0 && bytes[i] == 0) {
            --i;
        }

        return Arrays.copyOf(bytes, i + 1);
    }

    private void sleep() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
