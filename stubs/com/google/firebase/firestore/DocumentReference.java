// Stand-in for the Firestore client's document reference: reads, writes and listens to the
// in-memory store of FirebaseFirestore; see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** The document as it is now; the task completes later on the main thread. */
    public Task<DocumentSnapshot> get() {
        return completeLater(firestore.read(path));
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        firestore.write(path, data, false);
        return completeLater(null);
    }

    /** SetOptions.merge() is the only option: the given fields overwrite, the others are kept. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        firestore.write(path, data, true);
        return completeLater(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }

    private static <T> Task<T> completeLater(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        FirebaseFirestore.post(() -> source.setResult(result));
        return source.getTask();
    }
}
