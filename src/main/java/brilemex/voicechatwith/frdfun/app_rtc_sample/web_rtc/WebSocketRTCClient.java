/*
 * Opens one WebSocket per call to the room server and turns its JSON traffic into SignalingEvents.
 * connectToRoom opens the socket and sends the join once it opens; onServerMessage handles the
 * server's replies and onPeerMessage handles messages relayed from the other member. Outgoing
 * descriptions and candidates are wrapped by sendToPeer. disconnectFromRoom sets closing so that
 * the close it causes is not reported as an error.
 */
package brilemex.voicechatwith.frdfun.app_rtc_sample.web_rtc;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Signalling over one WebSocket to the room server. The client sends {"cmd":"join","room":id},
 * then {"cmd":"send","msg":message} for each message to the other member. The server answers
 * {"cmd":"joined","initiator":bool,"messages":[what the other member sent while alone]} or
 * {"cmd":"full"}, and relays later messages as {"cmd":"msg","msg":message}. A message is an offer
 * or answer {"type","sdp"}, a candidate {"type":"candidate","label","id","candidate"}, candidate
 * removals {"type":"remove-candidates","candidates":[...]} or {"type":"bye"}.
 */
public class WebSocketRTCClient implements AppRTCClient {
    /**
     * JVM system property naming the room server to use instead of the room URL, for instance
     * ws://127.0.0.1:8089.
     */
    public static final String ROOM_SERVER_PROPERTY = "apprtc.room_server";
    private static final String TAG = "WSRTCClient";

    private final SignalingEvents events;
    private WebSocketClient socket;
    /**
     * Written by disconnectFromRoom on the caller's thread and read by the socket's callbacks,
     * hence volatile.
     */
    private volatile boolean closing;

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(RoomConnectionParameters parameters) {
        String server = System.getProperty(ROOM_SERVER_PROPERTY, parameters.roomUrl);
        URI uri = URI.create(server.replaceFirst("^http", "ws") + "/join");
        Log.d(TAG, "Joining room " + parameters.roomId + " at " + uri);
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // The join is sent from onOpen, once the socket can carry messages.
                send(json("cmd", "join", "room", parameters.roomId).toString());
            }

            @Override
            public void onMessage(String text) {
                try {
                    // A reply that is not valid JSON, or that lacks a required field, becomes a
                    // channel error instead of an exception on the socket thread.
                    onServerMessage(new JSONObject(text));
                } catch (JSONException e) {
                    events.onChannelError("Signalling message error: " + e.getMessage());
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (!closing) {
                    events.onChannelError("Signalling connection closed: " + reason);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!closing) {
                    events.onChannelError("Signalling connection error: " + e.getMessage());
                }
            }
        };
        // Only wss needs a TLS socket factory; ws stays plain.
        if ("wss".equals(uri.getScheme())) {
            // Certification.setCertificates put the bundled trust into the default factory.
            socket.setSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        }
        socket.connect();
    }

    private void onServerMessage(JSONObject message) throws JSONException {
        switch (message.getString("cmd")) {
            case "joined":
                // If several offers were queued, the last one wins; queued messages other than
                // offers and candidates are dropped.
                SessionDescription offer = null;
                List<IceCandidate> candidates = new ArrayList<>();
                JSONArray queued = message.getJSONArray("messages");
                for (int i = 0; i < queued.length(); i++) {
                    JSONObject queuedMessage = queued.getJSONObject(i);
                    String type = queuedMessage.getString("type");
                    if (type.equals("offer")) {
                        offer = new SessionDescription(SessionDescription.Type.OFFER, queuedMessage.getString("sdp"));
                    } else if (type.equals("candidate")) {
                        candidates.add(toCandidate(queuedMessage));
                    }
                }
                // Sent even when nothing was queued, in which case offer is null and the candidate
                // list is empty.
                events.onConnectedToRoom(new SignalingParameters(message.getBoolean("initiator"), offer, candidates));
                break;
            case "full":
                events.onChannelError("Room is full");
                break;
            case "msg":
                onPeerMessage(message.getJSONObject("msg"));
                break;
            default:
                Log.e(TAG, "Unexpected signalling message: " + message);
        }
    }

    private void onPeerMessage(JSONObject message) throws JSONException {
        String type = message.getString("type");
        switch (type) {
            case "offer":
            case "answer":
                events.onRemoteDescription(new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(type), message.getString("sdp")));
                break;
            case "candidate":
                events.onRemoteIceCandidate(toCandidate(message));
                break;
            case "remove-candidates":
                JSONArray removed = message.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[removed.length()];
                for (int i = 0; i < removed.length(); i++) {
                    candidates[i] = toCandidate(removed.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(candidates);
                break;
            case "bye":
                events.onChannelClose();
                break;
            default:
                Log.e(TAG, "Unexpected peer message: " + message);
        }
    }

    /**
     * A JSON object of the given keys and values, in pairs.
     */
    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            // Steps by two, with element i as the key and i + 1 as its value, so arguments must
            // come in pairs with String keys.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            // Rethrown unchecked, so callers that build messages need not handle JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    private void sendToPeer(JSONObject message) {
        // Messages sent before the socket opens or after it closes are dropped without notice.
        if (socket != null && socket.isOpen()) {
            socket.send(json("cmd", "send", "msg", message).toString());
        }
    }

    /**
     * label holds sdpMLineIndex and id holds sdpMid; toCandidate reads them back the same way.
     */
    private static JSONObject toJson(IceCandidate candidate) {
        return json("type", "candidate", "label", candidate.sdpMLineIndex, "id", candidate.sdpMid,
                "candidate", candidate.sdp);
    }

    private static IceCandidate toCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    private void sendSdp(SessionDescription sdp) {
        sendToPeer(json("type", sdp.type.canonicalForm(), "sdp", sdp.description));
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        sendSdp(sdp);
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        sendSdp(sdp);
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {
        sendToPeer(toJson(candidate));
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
        JSONArray removed = new JSONArray();
        for (IceCandidate candidate : candidates) {
            removed.put(toJson(candidate));
        }
        sendToPeer(json("type", "remove-candidates", "candidates", removed));
    }

    /**
     * Tells the other member goodbye and leaves the room.
     */
    @Override
    public void disconnectFromRoom() {
        if (socket == null) {
            return;
        }
        // bye is sent while the socket is still open, and closing is set before close so the
        // resulting onClose is not reported as an error.
        sendToPeer(json("type", "bye"));
        closing = true;
        socket.close();
    }
}
