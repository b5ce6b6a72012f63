package com.pridatra.catchtoy;

/**
 * Error of a server call. getType() tells what failed; getCode() is the HTTP status for
 * TYPE_HTTP_ERROR and 0 otherwise.
 */
public class AppException extends Exception {

    /** The server answered with an HTTP error status (see getCode()). */
    public static final int TYPE_HTTP_ERROR = 4;
    /** The host could not be reached: no connection, unknown host, timeout. */
    public static final int TYPE_NETWORK = 6;
    /** The answer was not the JSON expected. */
    public static final int TYPE_JSON = 8;

    private final int type;
    private final int code;

    /**
     * Private, so instances come only from the three factories, and the code is 0 for every type
     * except TYPE_HTTP_ERROR.
     */
    private AppException(int type, int code, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
        this.code = code;
    }

    public static AppException http(int statusCode) {
        return new AppException(TYPE_HTTP_ERROR, statusCode, "HTTP error " + statusCode, null);
    }

    public static AppException network(Throwable e) {
        // The message embeds the cause's toString, so the exception class shows beside its text.
        return new AppException(TYPE_NETWORK, 0, "Host unreachable: " + e, e);
    }

    public static AppException json(Exception e) {
        // The parser's own message is used as is and may be null.
        return new AppException(TYPE_JSON, 0, e.getMessage(), e);
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
