/*
 * Checked exception for a serial read stopped by the client; Spring answers it with HTTP 410 Gone.
 */
package ru.seldavia.qrcodereader.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.GONE)
public class AbortByClientException extends Exception {

    public AbortByClientException() {
    }
}
