package ru.seldavia.qrcodereader.service;

public interface HidDeviceListenerService {

    byte[] readQrBytes(String serialNumber);

}
