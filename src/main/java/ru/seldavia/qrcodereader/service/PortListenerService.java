/*
 * Contract for reading one QR payload from a named serial port, either as a string or as raw
 * bytes, plus a cancel call that asks a running read to stop.
 */
package ru.seldavia.qrcodereader.service;

import ru.seldavia.qrcodereader.exception.AbortByClientException;
import ru.seldavia.qrcodereader.exception.GetQRException;
import ru.seldavia.qrcodereader.exception.ToLongReadException;

public interface PortListenerService {

    String readQR(String portName) throws GetQRException, InterruptedException, ToLongReadException, AbortByClientException;

    byte[] readQRBytes(String portName) throws GetQRException, InterruptedException, ToLongReadException, AbortByClientException;

    void cancel();

}
