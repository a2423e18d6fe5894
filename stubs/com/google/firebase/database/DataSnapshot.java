/*
 * Stand-in for the Firebase Realtime Database's snapshot (see FirebaseDatabase in this folder):
 * a copy of one node of the tree at the time it was read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    /** A Map for a node with children, else a String, Long, Double or Boolean; null when absent. */
    public Object getValue() {
        return mValue;
    }

    public <T> T getValue(Class<T> valueType) {
        return mValue == null ? null : DatabaseReference.MAPPER.convertValue(mValue, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mValue).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
