/*
 * Holds the auth token that the sign-in call returns, read by RestClient.signIn.
 */
package com.alledor.masjidi.rest.model;

import com.google.gson.annotations.SerializedName;

public class ApiSignInResponse {

    @SerializedName("auth_token")
    private String auth_token;


    public String getAuth_token(){
        return auth_token;
    }

}
