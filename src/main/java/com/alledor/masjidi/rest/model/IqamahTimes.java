/*
 * Request body for posting iqamah time changes: RestClient.postIqamah fills it through the
 * setters, and Gson writes each field under its snake_case JSON name. It has no getters, so it is
 * only ever sent. Fields left unset stay null, and RestClient's Gson, which does not serialize
 * nulls, leaves them out of the JSON.
 */
package com.alledor.masjidi.rest.model;

import com.google.gson.annotations.SerializedName;

public class IqamahTimes {

    @SerializedName("fajr_iqama_time")
    private String fajr_iqama_time;

    public void setFajr_iqama_time(String fajr_iqama_time){
        this.fajr_iqama_time = fajr_iqama_time;
    }

    @SerializedName("isha_iqama_time")
    private String isha_iqama_time;

    public void setIsha_iqama_time(String isha_iqama_time){
        this.isha_iqama_time = isha_iqama_time;
    }

    @SerializedName("jumma2_azan")
    private String jumma2_azan;

    public void setJumma2_azan(String jumma2_azan){
        this.jumma2_azan = jumma2_azan;
    }


    @SerializedName("jumma2_iqama")
    private String jumma2_iqama;

    public void setJumma2_iqama(String jumma2_iqama){
        this.jumma2_iqama = jumma2_iqama;
    }


    @SerializedName("jumma1_azan")
    private String jumma1_azan;

    public void setJumma1_azan(String jumma1_azan){
        this.jumma1_azan = jumma1_azan;
    }


    @SerializedName("asr_iqama_time")
    private String asr_iqama_time;

    public void setAsr_iqama_time(String asr_iqama_time){
        this.asr_iqama_time = asr_iqama_time;
    }


    @SerializedName("jumma1_iqama")
    private String jumma1_iqama;

    public void setJumma1_iqama(String jumma1_iqama){
        this.jumma1_iqama = jumma1_iqama;
    }

    @SerializedName("zuhr_iqama_time")
    private String zuhr_iqama_time;

    public void setZuhr_iqama_time(String zuhr_iqama_time){
        this.zuhr_iqama_time = zuhr_iqama_time;
    }

    /**
     * The day the new times take effect; postIqamah sets it to today's date as year-month-day.
     */
    @SerializedName("change_date")
    private String change_date;

    public void setChange_date(String date ){
        this.change_date = date;
    }

    /**
     * Email of the user making the change.
     */
    @SerializedName("last_updated_by")
    private String last_updated_by;

    public void setLast_updated_by(String user){
        this.last_updated_by = user;
    }
}
