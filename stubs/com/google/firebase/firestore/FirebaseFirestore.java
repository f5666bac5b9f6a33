// Stand-in for the Firestore client: an in-memory store in this process, started from
// seed.properties beside this class; see README.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The one store of the process, shared by every caller. Documents are keyed by their path
 * ("collection/document"). Writes apply at once; task results and listener events are posted to
 * the main looper, so they reach the caller later, never inside the call that caused them.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<Listener>> listeners = new HashMap<>();

    private FirebaseFirestore() {
        Properties seed = new Properties();
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("seed.properties")) {
            if (in == null) {
                throw new IllegalStateException("seed.properties is not on the class path");
            }
            seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Each key is "collection/document/field"; a quoted value is a String, true or false a
        // Boolean, and anything else a whole number (Long).
        for (String key : seed.stringPropertyNames()) {
            int slash = key.lastIndexOf('/');
            String value = seed.getProperty(key).trim();
            Object parsed;
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                parsed = value.substring(1, value.length() - 1);
            } else if (value.equals("true") || value.equals("false")) {
                parsed = Boolean.valueOf(value);
            } else {
                parsed = Long.valueOf(value);
            }
            documents.computeIfAbsent(key.substring(0, slash), k -> new HashMap<>())
                    .put(key.substring(slash + 1), parsed);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(documents.get(path));
    }

    /**
     * Replaces the document, or with merge overwrites only the given fields and keeps the others.
     * Every listener of the document is told when its data changed.
     */
    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> old = documents.get(path);
        Map<String, Object> doc = merge && old != null ? new HashMap<>(old) : new HashMap<>();
        data.forEach((field, value) -> doc.put(field, normalize(value)));
        Map<String, Object> stored = Collections.unmodifiableMap(doc);
        documents.put(path, stored);
        if (!stored.equals(old)) {
            DocumentSnapshot snapshot = new DocumentSnapshot(stored);
            for (Listener listener : listeners.getOrDefault(path, List.of())) {
                listener.tell(snapshot);
            }
        }
    }

    /** The first event carries the document as it is now. */
    synchronized ListenerRegistration listen(String path,
                                             EventListener<DocumentSnapshot> eventListener) {
        Listener listener = new Listener(eventListener);
        listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(listener);
        listener.tell(read(path));
        return () -> {
            synchronized (this) {
                listener.active = false;
                listeners.get(path).remove(listener);
            }
        };
    }

    /** Whole numbers are kept as Long and others as Double, as the server stores them. */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(normalize(item)));
            return Collections.unmodifiableList(list);
        } else if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k.toString(), normalize(v)));
            return Collections.unmodifiableMap(map);
        }
        return value;
    }

    /** An event posted before remove() is dropped, so none arrives after it. */
    private static final class Listener {
        private final EventListener<DocumentSnapshot> eventListener;
        private volatile boolean active = true;

        Listener(EventListener<DocumentSnapshot> eventListener) {
            this.eventListener = eventListener;
        }

        void tell(DocumentSnapshot snapshot) {
            post(() -> {
                if (active) {
                    eventListener.onEvent(snapshot, null);
                }
            });
        }
    }
}
