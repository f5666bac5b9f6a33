// Stand-in for the Firestore client's error type. The in-memory store never fails, so listeners
// always get null here; see README.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
