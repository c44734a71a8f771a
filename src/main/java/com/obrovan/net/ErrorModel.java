package com.obrovan.net;

/**
 * A failed request: the server code with its message, or -1 (HTTP status), -2 (empty body), -3
 * (transport or parse error), -4 (unknown code).
 */
public final class ErrorModel {
    private final int code;
    private final String message;

    public ErrorModel(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
