/*
 * Contract for reading one QR payload as raw bytes from the HID device whose serial number is
 * given.
 */
package ru.seldavia.qrcodereader.service;

import ru.seldavia.qrcodereader.exception.GetQRException;
import ru.seldavia.qrcodereader.exception.ToLongReadException;

public interface HidDeviceListenerService {

    byte[] readQrBytes(String serialNumber) throws GetQRException, ToLongReadException;

}
