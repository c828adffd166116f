// Stand-in for the room server at appr.tc (can't be had here), on loopback: rooms of two over
// WebSocket, in the protocol that WebSocketRTCClient describes. The first member of a room is the
// initiator; what a member sends while alone is kept and handed to the second member with its
// join; later messages are relayed; a third member is refused. pointAppAtIt() sets the property
// that makes the app's signalling client use it.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RoomServer extends WebSocketServer {
    private final Map<String, List<WebSocket>> rooms = new HashMap<>();
    private final Map<String, JSONArray> kept = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public RoomServer() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("Room server did not start");
        }
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public RoomServer pointAppAtIt() {
        System.setProperty("apprtc.room_server", url());
        return this;
    }

    /** How many messages the room keeps for a second member that has not joined yet. */
    public synchronized int kept(String room) {
        return kept.containsKey(room) ? kept.get(room).length() : 0;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        try {
            JSONObject message = new JSONObject(text);
            if (message.getString("cmd").equals("join")) {
                String room = message.getString("room");
                List<WebSocket> members = rooms.computeIfAbsent(room, r -> new ArrayList<>());
                if (members.size() >= 2) {
                    conn.send(new JSONObject().put("cmd", "full").toString());
                    return;
                }
                members.add(conn);
                conn.setAttachment(room);
                JSONArray messages = kept.remove(room);
                conn.send(new JSONObject().put("cmd", "joined").put("initiator", members.size() == 1)
                        .put("messages", messages != null ? messages : new JSONArray()).toString());
            } else if (message.getString("cmd").equals("send") && conn.getAttachment() != null) {
                String room = conn.getAttachment();
                JSONObject peerMessage = message.getJSONObject("msg");
                WebSocket other = other(room, conn);
                if (other != null) {
                    other.send(new JSONObject().put("cmd", "msg").put("msg", peerMessage).toString());
                } else {
                    kept.computeIfAbsent(room, r -> new JSONArray()).put(peerMessage);
                }
            }
        } catch (JSONException e) {
            conn.close(1003, "Bad message: " + e.getMessage());
        }
    }

    private WebSocket other(String room, WebSocket conn) {
        for (WebSocket member : rooms.getOrDefault(room, new ArrayList<>())) {
            if (member != conn) {
                return member;
            }
        }
        return null;
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String room = conn.getAttachment();
        List<WebSocket> members = room == null ? null : rooms.get(room);
        if (members != null && members.remove(conn) && members.isEmpty()) {
            rooms.remove(room);
            kept.remove(room);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }
}
