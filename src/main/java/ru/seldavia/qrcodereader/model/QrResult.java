/*
 * Carries one scan result, serialized as JSON such as {"qr":"hello QR"}.
 */
package ru.seldavia.qrcodereader.model;

public record QrResult(String qr) {
}
