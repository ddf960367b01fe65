/*
 * Event carrying one authentication token string, fixed at construction and read back unchanged by
 * getToken.
 */
package com.alledor.masjidi.events;

public class AuthTokenAvailable {

    private String authToken = "";

    public AuthTokenAvailable(String auth_token) {
        this.authToken = auth_token;
    }

    public String getToken() {
        return authToken;
    }
}
