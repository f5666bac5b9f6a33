// Stand-in for the Firestore client's document snapshot: a fixed copy of one stored document;
// see FirebaseFirestore and README.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    /** Null when the document does not exist. */
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Null for a missing field or document. */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** Null for a missing field; a ClassCastException when the field is not a number. */
    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).longValue();
    }
}
