// Stand-in for Firebase (its SDK is not served): the in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error");
    }
}
