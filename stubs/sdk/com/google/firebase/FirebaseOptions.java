// Stand-in for Firebase (its SDK is not served): the options an app is created with.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String databaseUrl;

    private FirebaseOptions(String applicationId, String databaseUrl) {
        this.applicationId = applicationId;
        this.databaseUrl = databaseUrl;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public static final class Builder {
        private String applicationId;
        private String databaseUrl;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId, databaseUrl);
        }
    }
}
