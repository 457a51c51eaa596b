/*
 * Unchecked exception for a request whose device type or port name is still missing after the
 * fallback to settings; Spring answers it with HTTP 400.
 */
package ru.seldavia.qrcodereader.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class WrongRequestParametersException extends RuntimeException {

    public WrongRequestParametersException(String message) {
        super(message);
    }
}
