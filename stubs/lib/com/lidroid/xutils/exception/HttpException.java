// Stand-in for xUtils 2 HttpException: a failed request (no connection, or an HTTP error status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int statusCode, String message) {
        super(statusCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
