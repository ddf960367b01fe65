/*
 * Holds a user's sign-in data as a Gson-mapped body, which MasjidiService.loginUser sends as its
 * request. The fields map to the JSON keys username, name, id_token and auth_token.
 */
package com.alledor.masjidi.rest.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MasjidiUser {


    /**
     * The email is written and read under the JSON key username, not email.
     */
    @SerializedName("username")
    private String email;
    @SerializedName("name")
    private String name;


    @SerializedName("id_token")
    private String id_token;


    @SerializedName("auth_token")
    private String auth_token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Falls back to id_token while auth_token is null, so callers get whichever token is set.
     */
    public String getAuth_token() {
        if(auth_token==null)
            return  id_token;
        else
            return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getId_token() {
        return id_token;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }

    /**
     * A fresh default Gson is used, and it leaves null fields out of the output.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }

    public void setAuthType(String authType) {

    }

    public void setProfilePicURL(String profilePicURL) {

    }
}
