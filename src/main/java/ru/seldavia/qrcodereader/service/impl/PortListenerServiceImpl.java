/*
 * Reads a QR code from a serial port with jssc, and only one caller at a time drives the port.
 * That caller takes the lock and opens the port at the configured baud rate with 8N1 and RTS/CTS
 * flow control. It polls until data arrives, then keeps reading in 200 ms steps until the port
 * goes quiet. Callers arriving during a read wait for the lock to be released, then report the
 * outcome left in the shared fields by that read. cancel sets the abort flag, which the polling
 * loop checks on each pass.
 */
package ru.seldavia.qrcodereader.service.impl;

import java.util.concurrent.locks.ReentrantLock;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.seldavia.qrcodereader.config.DeviceSettings;
import ru.seldavia.qrcodereader.exception.AbortByClientException;
import ru.seldavia.qrcodereader.exception.GetQRException;
import ru.seldavia.qrcodereader.exception.ToLongReadException;
import ru.seldavia.qrcodereader.service.PortListenerService;

@Service
public class PortListenerServiceImpl implements PortListenerService {

    private static final Logger log = LoggerFactory.getLogger(PortListenerServiceImpl.class);
    private final DeviceSettings deviceSettings;

    private static final int maxAttempts = 100;
    /**
     * Shared outcome of the latest read, written by the reading caller and read afterwards by it
     * and by every waiting caller.
     */
    private Boolean abort = false;
    private Boolean serialPortError = false;
    private ReentrantLock isWorkingMutex = new ReentrantLock();
    private byte[] lastResult = new byte[]{};
    private int attempt = 0;

    public PortListenerServiceImpl(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    @Override
    public String readQR(String portName) throws GetQRException, InterruptedException, ToLongReadException, AbortByClientException {
        // new String(byte[]) decodes with the platform default charset.
        return new String(getBytes(portName));
    }

    @Override
    public byte[] readQRBytes(String portName) throws GetQRException, InterruptedException, ToLongReadException, AbortByClientException {
        return getBytes(portName);
    }

    private byte[] getBytes(String portName) throws AbortByClientException, InterruptedException, ToLongReadException, GetQRException {
        // A caller runs the read only when no read holds the lock; otherwise it waits in the else
        // branch.
        if (!isWorkingMutex.isLocked()) {
            isWorkingMutex.lock();
            SerialPort serialPort = new SerialPort(portName);
            // Reset before each read so that flags left by an earlier read do not decide this
            // result.
            abort = false;
            attempt = 0;
            serialPortError = false;
            byte[] buffer = null;
            try {
                log.info("serial is opened: {}", serialPort.isOpened());
                serialPort.openPort();
                serialPort.setParams(deviceSettings.getBaudRate(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
                // Each pass is one attempt; on an idle port each pass sleeps 300 ms, so 100 passes
                // give up after about 30 seconds, and abort is checked between passes.
                while (buffer == null && !abort && attempt < maxAttempts) {
                    buffer = serialPort.readBytes();
                    if (buffer == null) {
                        Thread.sleep(300);
                    } else {
                        // After the first data arrives, the port is read again every 200 ms and
                        // each chunk is appended; chunks of 10 and 6 bytes give a 16-byte buffer,
                        // and the inner loop stops at the first read that returns null.
                        Thread.sleep(200);
                        byte[] nextBuffer = serialPort.readBytes();
                        while (nextBuffer != null) {
                            Thread.sleep(200);
                            byte[] resultBuffer = new byte[buffer.length + nextBuffer.length];
                            System.arraycopy(buffer, 0, resultBuffer, 0, buffer.length);
                            System.arraycopy(nextBuffer, 0, resultBuffer, buffer.length, nextBuffer.length);
                            buffer = resultBuffer;
                            nextBuffer = serialPort.readBytes();
                        }
                    }
                    attempt++;
                }
                // Null when the loop ended by abort or by running out of attempts; in those cases
                // the checks below throw before lastResult is returned.
                lastResult = buffer;
            } catch (SerialPortException ex) {
                log.error("Serial port Error", ex);
                serialPortError = true;
            } finally {
                // The port is closed and the lock released even when opening, configuring or
                // reading throws.
                closePort(serialPort);
                isWorkingMutex.unlock();
            }
        } else {
            // A waiting caller polls every 17 ms until the lock is released, then falls through
            // and reports the outcome of that read.
            while (isWorkingMutex.isLocked()) {
                Thread.sleep(17);
            }
        }
        // Checked in order: port error, then abort, then timeout; the buffered result is returned
        // only when none of them applies.
        if (serialPortError)
            throw new GetQRException("Can't read port");
        if (abort)
            throw new AbortByClientException();
        if (attempt >= maxAttempts)
            throw new ToLongReadException("to long");
        return lastResult;
    }

    private void closePort(SerialPort serialPort) {
        try {
            serialPort.closePort();
        } catch (SerialPortException ex) {
            log.error("Close port error", ex);
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag; the read loop sees it on its next outer pass.
        abort = true;
    }
}
