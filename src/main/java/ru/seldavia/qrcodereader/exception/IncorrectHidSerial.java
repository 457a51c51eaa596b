/*
 * Unchecked exception raised when no attached HID device has the requested serial number; Spring
 * answers it with HTTP 400.
 */
package ru.seldavia.qrcodereader.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class IncorrectHidSerial extends RuntimeException {

    public IncorrectHidSerial(String message) {
        super(message);
    }
}
