/*
 * Gson model of a user-submitted masjid: nine string fields, each tied to a JSON key by its
 * annotation, with plain getters and setters. serialize turns the whole object into a JSON string.
 * Coordinates, zip and phone are kept as text, so no number parsing or range check happens here.
 */
package com.alledor.masjidi.rest.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a masjid that a user sends because the server does not list it yet.
 */
public class CreatedMasjid {

    @SerializedName("title")
    private String title;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zip")
    private String zip;

    @SerializedName("country")
    private String country;

    /**
     * The JSON key and the field share the underscore form, which is why the accessors are named
     * getPhone_number and setPhone_number.
     */
    @SerializedName("phone_number")
    private String phone_number;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * Builds a new Gson on each call and writes every field under its serialized name. Gson leaves
     * null fields out by default, so unset values are missing from the JSON rather than written as
     * null.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }
}
