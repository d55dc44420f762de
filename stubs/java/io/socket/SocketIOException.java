/*
 * Stand-in for the socket.io client's io.socket.SocketIOException, which no registry serves.
 */
package io.socket;

public class SocketIOException extends Exception {
    private static final long serialVersionUID = 1L;

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
