// Stand-in for the Firebase Realtime Database (server and client SDK; neither can be had here):
// one in-memory tree per Firebase app, shared by every reference in the process. A value
// listener gets the current value when it is added, then the new value after every change at its
// path, each delivered later on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> databases = new WeakHashMap<>();

    private final FirebaseApp app;
    private final Map<String, Object> root = Values.newNode();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = databases.get(app);
        if (database == null) {
            database = new FirebaseDatabase(app);
            databases.put(app, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    /**
     * Any characters are accepted in a path segment here, unlike Firebase, which throws a
     * DatabaseException for a path containing '.', '#', '$', '[' or ']'.
     */
    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
        segments.removeIf(String::isEmpty);
        return segments;
    }

    String url() {
        String url = app.getOptions().getDatabaseUrl();
        return url != null ? url : "https://" + app.getName() + ".firebaseio.com";
    }

    /** Puts the value (null removes it) at the path; parents left empty vanish. */
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // A value that is not a map, such as a string, is dropped at the root, so the tree is
            // left empty. Firebase instead stores a plain value at the root.
            if (value instanceof Map) {
                root.putAll(Values.node(value));
            }
        } else {
            write(root, path, 0, value);
        }
        for (Registration registration : registrations) {
            Object now = read(registration.path);
            if (!Objects.equals(now, registration.last)) {
                deliver(registration, now);
            }
        }
    }

    private static void write(Map<String, Object> node, List<String> path, int depth, Object value) {
        String key = path.get(depth);
        if (depth == path.size() - 1) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = Values.newNode();
            node.put(key, child);
        }
        Map<String, Object> childNode = Values.node(child);
        write(childNode, path, depth + 1, value);
        if (childNode.isEmpty()) {
            node.remove(key);
        }
    }

    /** A copy of the value at the path, so later writes leave it unchanged. */
    private Object read(List<String> path) {
        Object value = root.isEmpty() ? null : root;
        for (String key : path) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return Values.copy(value);
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration, read(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void deliver(Registration registration, Object value) {
        registration.last = value;
        String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;
        Object last;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
