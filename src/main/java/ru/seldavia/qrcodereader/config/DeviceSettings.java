/*
 * Holds the scanner connection settings bound from properties under the device prefix, such as
 * device.port-name and device.device-type. demo.properties on the classpath is loaded as a
 * property source, and the tests override these keys to pick a HID device by its serial number.
 */
package ru.seldavia.qrcodereader.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.seldavia.qrcodereader.web.enums.DeviceType;

@Component
@ConfigurationProperties(prefix = "device")
@PropertySource("classpath:demo.properties")
public class DeviceSettings {

    private int baudRate;
    /**
     * Binds from text such as HID, as the tests set it.
     */
    private DeviceType deviceType;
    private String portName;

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }
}
