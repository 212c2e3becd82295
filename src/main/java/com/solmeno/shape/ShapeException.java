package com.solmeno.shape;

/**
 * Represents some type of error with a shape
 */
public class ShapeException extends RuntimeException {

    /**
     * Stays 500 unless the two-argument constructor supplies a code, such as the 404 for lookups
     * that find nothing.
     */
    private int responseCode = 500;

    public ShapeException(String message) {
        super(message);
    }

    public ShapeException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }

    public ShapeException(int responseCode, String message, Throwable cause) {
        super(message, cause);
        this.responseCode = responseCode;
    }

    public ShapeException(Throwable cause) {
        super(cause);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String toJson() {
        // escape the message so it cannot break out of the JSON string
        String message = String.valueOf(super.getMessage())
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        return "{\"error\":\"" + message + "\"}";
    }
}
