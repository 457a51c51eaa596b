/*
 * Checked exception for a read that used up its polling attempts without a complete result; Spring
 * answers it with HTTP 408.
 */
package ru.seldavia.qrcodereader.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.REQUEST_TIMEOUT)
public class ToLongReadException extends Exception {

    public ToLongReadException(String message) {
        super(message);
    }
}
