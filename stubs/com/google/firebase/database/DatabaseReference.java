/*
 * Stand-in for the Firebase Realtime Database's reference (see FirebaseDatabase in this folder).
 * A bean is stored as its properties, mapped by Jackson.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static long sLastPushTime;
    private static int sPushCount;

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = path;
    }

    /**
     * No path part is checked here; the library's child throws DatabaseException for a path
     * holding '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                path.add(part);
            }
        }
        return new DatabaseReference(mDatabase, path);
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        // E.g. the third push in millisecond 1700000000000 gets key -1700000000000 followed by
        // 0002. The library's push IDs are 20 characters, with the time encoded in the first 8 and
        // random characters after.
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            sPushCount = now == sLastPushTime ? sPushCount + 1 : 0;
            sLastPushTime = now;
            return child(String.format("-%013d%04d", now, sPushCount));
        }
    }

    public Task<Void> setValue(Object value) {
        try {
            Object tree = toTree(value);
            synchronized (mDatabase) {
                write(mDatabase.mRoot, 0, tree);
            }
            return new Task<>(null);
        } catch (Exception e) {
            return new Task<>(e);
        }
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (mDatabase) {
            snapshot = new DataSnapshot(getKey(), toTree(read()));
        }
        // This read only sees the in-process tree and never calls onCancelled; the library reads
        // from the server or its cache and can cancel a read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private Object read() {
        Object node = mDatabase.mRoot;
        for (String key : mPath) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Writes the value under mPath from depth on; empty nodes are removed, as the server does. */
    @SuppressWarnings("unchecked")
    private void write(Map<String, Object> node, int depth, Object value) {
        if (depth == mPath.size()) {
            node.clear();
            if (value instanceof Map) {
                node.putAll((Map<String, Object>) value);
            }
            return;
        }
        String key = mPath.get(depth);
        if (depth == mPath.size() - 1 && !(value instanceof Map)) {
            if (value == null) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        write((Map<String, Object>) child, depth + 1, value);
        if (((Map<?, ?>) child).isEmpty()) {
            node.remove(key);
        }
    }

    /** A deep copy of the value as the tree stores it: maps, strings, numbers and booleans. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return value instanceof Double || value instanceof Float
                    ? (Object) number.doubleValue() : (Object) number.longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> tree = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    tree.put(String.valueOf(entry.getKey()), child);
                }
            }
            return tree.isEmpty() ? null : tree;
        }
        return toTree(MAPPER.convertValue(value, Map.class));
    }
}
