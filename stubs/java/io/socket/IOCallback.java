/*
 * Stand-in for the socket.io client's io.socket.IOCallback, which no registry serves.
 * Written from the app's callers; see SocketIO for the wire protocol.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JSONObject json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

    void onError(SocketIOException socketIOException);
}
