// Stand-in for the Firestore client's snapshot listener type; see FirebaseFirestore and README.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
