/*
 * Stand-in for the socket.io client's io.socket.IOAcknowledge, which no registry serves.
 * Written from the app's callers; see SocketIO for the wire protocol.
 */
package io.socket;

public interface IOAcknowledge {
    void ack(Object... args);
}
