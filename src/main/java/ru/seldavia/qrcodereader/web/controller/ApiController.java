/*
 * Exposes the readers through HTTP GET endpoints with CORS enabled. getQR returns a serial port's
 * payload as text. getQRBytes returns a payload Base64-encoded, from either a serial port or a HID
 * device, and takes missing parameters from DeviceSettings. cancel stops a running serial read,
 * and getHid lists the attached HID devices. Exceptions from the services become HTTP error
 * statuses through their annotations.
 */
package ru.seldavia.qrcodereader.web.controller;

import java.util.List;

import org.apache.tomcat.util.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

import ru.seldavia.qrcodereader.config.DeviceSettings;
import ru.seldavia.qrcodereader.exception.AbortByClientException;
import ru.seldavia.qrcodereader.exception.GetQRException;
import ru.seldavia.qrcodereader.exception.ToLongReadException;
import ru.seldavia.qrcodereader.exception.WrongRequestParametersException;
import ru.seldavia.qrcodereader.model.QrResult;
import ru.seldavia.qrcodereader.service.HidDeviceListenerService;
import ru.seldavia.qrcodereader.service.PortListenerService;
import ru.seldavia.qrcodereader.web.enums.DeviceType;

@RestController
public class ApiController {

    private static final Logger log = LoggerFactory.getLogger(ApiController.class);
    private final PortListenerService portListenerService;
    private final HidDeviceListenerService hidDeviceListenerService;
    private final DeviceSettings deviceSettings;

    @GetMapping("getQR")
    @CrossOrigin
    public QrResult getQr(@RequestParam String portName) throws GetQRException, ToLongReadException, InterruptedException, AbortByClientException {
        return new QrResult(portListenerService.readQR(portName));
    }

    @GetMapping("getQRBytes")
    @CrossOrigin
    public QrResult getQrBytes(@RequestParam(required = false) String portName,
                               @RequestParam(required = false) DeviceType deviceType) throws GetQRException, ToLongReadException, InterruptedException, AbortByClientException {
        // A request value overrides its setting; for example, ?deviceType=HID with no portName
        // uses the configured port name as the HID serial number.
        DeviceType mergedDeviceType = deviceType == null ? deviceSettings.getDeviceType() : deviceType;
        String mergedPortName = portName == null ? deviceSettings.getPortName() : portName;
        // An empty port name is rejected with HTTP 400, the same as a missing one.
        if (mergedDeviceType == null || mergedPortName == null || "".equals(mergedPortName))
            throw new WrongRequestParametersException("Incorrect device configuration");
        switch (mergedDeviceType) {
            case COM: {
                // Base64 keeps arbitrary binary payloads intact inside the text field of the JSON
                // result.
                return new QrResult(Base64.encodeBase64String(portListenerService.readQRBytes(mergedPortName)));
            }
            case HID: {
                // For HID, the port name is used as the device serial number.
                return new QrResult(Base64.encodeBase64String(hidDeviceListenerService.readQrBytes(mergedPortName)));
            }
        }
        // Reached only when the switch has no case for the resolved device type.
        throw new RuntimeException("Error");
    }

    @GetMapping("cancel")
    @CrossOrigin
    public ResponseEntity cancel() {
        // This reaches only the serial reader; a running HID read is not affected.
        portListenerService.cancel();
        return ResponseEntity.ok().build();
    }

    @CrossOrigin
    @RequestMapping(value = "/getHid", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
    public List<HidDeviceInfo> getHid() {
        // Devices are enumerated again on every call, so the list shows what is attached at
        // request time.
        return PureJavaHidApi.enumerateDevices();
    }

    public ApiController(final PortListenerService portListenerService,
                         final HidDeviceListenerService hidDeviceListenerService,
                         final DeviceSettings deviceSettings) {
        this.portListenerService = portListenerService;
        this.hidDeviceListenerService = hidDeviceListenerService;
        this.deviceSettings = deviceSettings;
    }

}
