/*
 * Names the two kinds of scanner connection: serial port or HID device.
 */
package ru.seldavia.qrcodereader.web.enums;

public enum DeviceType {
    COM,
    HID
}
