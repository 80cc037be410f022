/*
 * Stand-in for the request-signing SDK's Credential (com.ke.infrastructure.app.signature), which no
 * registry serves. Holds the credential string AbSecSignerPreferenceConfig supplies.
 */
package com.ke.infrastructure.app.signature;

public class Credential {

    private final String credential;

    public Credential(String credential) {
        this.credential = credential;
    }

    public String getCredential() {
        return credential;
    }
}
