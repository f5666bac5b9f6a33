// Stand-in for the Firestore client's listener handle; see FirebaseFirestore and README.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** No event reaches the listener after this, not even one already posted. */
    void remove();
}
