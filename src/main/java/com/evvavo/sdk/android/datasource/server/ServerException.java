/*
 * Checked exception holding a message and, through the second constructor, the underlying cause.
 */
package com.evvavo.sdk.android.datasource.server;

public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
