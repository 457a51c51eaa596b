/*
 * Starts the Spring Boot application, whose component scan finds the reader services and
 * controller in subpackages.
 */
package ru.seldavia.qrcodereader;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class QRCodeReaderApplication {
    public static void main(String[] args) {
        SpringApplication.run(QRCodeReaderApplication.class, args);
    }
}
