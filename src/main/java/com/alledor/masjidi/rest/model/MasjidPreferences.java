/*
 * Optional links a masjid can publish, a donation page and a live broadcast page, read from the
 * masjid_preferences object in the API JSON.
 */
package com.alledor.masjidi.rest.model;

import com.google.gson.annotations.SerializedName;

public class MasjidPreferences {

    @SerializedName("donate_url")
    public String donate_url;

    @SerializedName("live_broadcast_page")
    public String live_broadcast_page;

    public String getLiveBroadcastPage(){
        return  live_broadcast_page;
    }

    public String getDonateUrl() {
        return donate_url;
    }
}
