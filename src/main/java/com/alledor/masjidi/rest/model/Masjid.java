/*
 * Holds one masjid's details and daily prayer times as parsed from the API, plus any upcoming
 * iqamah change. Times and details are strings that start as a single space, which the length
 * checks below treat as unset. The is...Changing methods compare each current iqamah or jumma time
 * with the matching entry in next_iqamah_change through isIqamahChanging. The is...Valid methods
 * test whether a time is longer than four characters. serialize writes the whole object back out
 * as JSON.
 */
package com.alledor.masjidi.rest.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.alledor.masjidi.utils.EmptyCheckTypeAdapterFactory;

public class Masjid {

    @SerializedName("masjid_id")  // It can be used to override the JSON values in a (de)serialization
    private String masjid_id=" ";

    @SerializedName("title")
    private String title=" ";

    @SerializedName("address")
    private String address=" ";

    @SerializedName("city")
    private String city=" ";

    @SerializedName("state")
    private String state=" ";

    @SerializedName("zip")
    private String zip=" ";

    @SerializedName("contact_email")
    private String contact_email=" ";

    @SerializedName("web_url")
    private String web_url=" ";

    @SerializedName("phone_number")
    private String phone_number=" ";

    @SerializedName("supported")
    private String supported=" ";

    @SerializedName("latitude")
    private String latitude=" ";

    @SerializedName("longitude")
    private String longitude=" ";

    @SerializedName("announcement")
    private String announcement=" ";

    @SerializedName("time_for")
    private String time_for=" ";

    /**
     * Start times, shuruq and maghrib have no change or validity checks here.
     */
    @SerializedName("fajr_start_time")
    private String fajr_start_time=" ";

    @SerializedName("fajr_iqama_time")
    private String fajr_iqama_time=" ";

    @SerializedName("shuruq")
    private String shuruq=" ";

    @SerializedName("zuhr_start_time")
    private String zuhr_start_time=" ";

    @SerializedName("zuhr_iqama_time")
    private String zuhr_iqama_time=" ";

    @SerializedName("asr_start_time")
    private String asr_start_time=" ";

    @SerializedName("asr_iqama_time")
    private String asr_iqama_time=" ";

    @SerializedName("magrib_start_time")
    private String magrib_start_time=" ";

    @SerializedName("magrib_iqama_time")
    private String magrib_iqama_time=" ";

    @SerializedName("isha_start_time")
    private String isha_start_time=" ";

    @SerializedName("isha_iqama_time")
    private String isha_iqama_time=" ";

    @SerializedName("jumma1_azan")
    private String jumma1_azan=" ";

    @SerializedName("jumma1_iqama")
    private String jumma1_iqama=" ";

    @SerializedName("jumma2_azan")
    private String jumma2_azan=" ";

    @SerializedName("jumma2_iqama")
    private String jumma2_iqama=" ";

    @SerializedName("last_updated")
    private String last_updated=" ";

    /**
     * Raw JSON of the next scheduled change, keyed by the same names as the iqamah fields plus
     * change_date. It starts empty, so with no change given every get returns null.
     */
    @SerializedName("next_iqamah_change")
    public JsonObject next_iqamah_change = new JsonObject();


    /**
     * Starts as an empty MasjidPreferences, whose two links are null until filled.
     */
    @SerializedName("masjid_preferences")
    public MasjidPreferences masjid_preferences = new MasjidPreferences();

    /**
     * Unlike the other strings, this one has no default and is null until set.
     */
    @SerializedName("hijri_date")
    private String hijri_date;

    public MasjidPreferences getMasjid_preferences() {
        return masjid_preferences;
    }

    public String getAddress() {
        return address;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getAsr_iqama_time() {
        return asr_iqama_time;
    }

    /**
     * Only some time fields have setters; the place details change only through deserialization.
     */
    public void setAsr_iqama_time(String asr_iqama_time) {
        this.asr_iqama_time = asr_iqama_time;
    }

    public String getAsr_start_time() {
        return asr_start_time;
    }

    public void setAsr_start_time(String asr_start_time) {
        this.asr_start_time = asr_start_time;
    }

    public String getCity() {
        return city;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getFajr_iqama_time() {
        return fajr_iqama_time;
    }

    public void setFajr_iqama_time(String fajr_iqama_time) {
        this.fajr_iqama_time = fajr_iqama_time;
    }

    /**
     * Example: current "5:30 AM" and next fajr_iqama_time "5:45 AM" differ, so this returns true.
     * The same time in a different letter case returns false, because both sides are upper-cased.
     */
    public boolean isFajrChanging(){
        boolean chnge = false;
        // A missing key gives null here, which reads as "null" and so as no change. A key that is
        // present keeps its JSON quotes.
        JsonElement newValueJson =  next_iqamah_change.get("fajr_iqama_time");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getFajr_iqama_time().toUpperCase())){
            chnge = true;
            // change_date is read here only for this log line.
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" Fajr Change");
        }
        return chnge;
    }

    public boolean isZuhrChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("zuhr_iqama_time");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getZuhr_iqama_time().toUpperCase())){
            chnge = true;
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" Zuhr Change");
        }
        return chnge;
    }

    public boolean isAsrChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("asr_iqama_time");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getAsr_iqama_time().toUpperCase())){
            chnge = true;
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" Asr Change");
        }
        return chnge;
    }

    public boolean isIshaChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("isha_iqama_time");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getIsha_iqama_time().toUpperCase())){
            chnge = true;
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" Isha Change");
        }
        return chnge;
    }

    /**
     * Both jumma slots are checked this way for the azan as well as the iqamah.
     */
    public boolean isJumma1AzanChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("jumma1_azan");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getJumma1_azan().toUpperCase())){
            chnge = true;
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" J1A Change");
        }
        return chnge;
    }

    public boolean isJumma1IqamahChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("jumma1_iqama");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getJumma1_iqama().toUpperCase())){
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" J1I Change");
            chnge = true;
        }
        return chnge;
    }

    public boolean isJumma2AzanChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("jumma2_azan");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getJumma2_azan().toUpperCase())){
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" J2A Change");
            chnge = true;
        }
        return chnge;
    }

    public boolean isJumma2IqamahChanging(){
        boolean chnge = false;
        JsonElement newValueJson =  next_iqamah_change.get("jumma2_iqama");
        String newValue = String.valueOf(newValueJson);
        if(isIqamahChanging(newValue,getJumma2_iqama().toUpperCase())){
            chnge = true;
            Log.d("jsonObject",next_iqamah_change.get("change_date").toString()+" J2I Change");
        }
        return chnge;
    }

    /**
     * nValue is the JSON text of the next value, and iValue is the current time, already
     * upper-cased. A change is reported only when both are longer than four characters and they
     * differ ignoring case. So a blank current time or a missing next value never counts. Example:
     * nValue "\"6:15 PM\"" has nine characters, and dropping the first and last leaves 6:15 PM to
     * compare.
     */
    private boolean isIqamahChanging(String nValue, String iValue){
        boolean chnge = false;

        if(nValue.equals(null)){
            chnge = false;
        }
        else {
            // Four is the cut-off because "null" has exactly four characters and the space default
            // has one.
            if(iValue.length()>4  && nValue.length()>4) {
                // nValue is the quoted JSON text, so the time sits between the quotes
                if (iValue.toUpperCase().equals(nValue.substring(1, nValue.length() - 1).toUpperCase())) {
                    Log.e("jsonObject", " same ");
                } else {
                    Log.e("jsonObject", " chng ");

                    chnge = true;
                }
            }else {
                chnge = false;
            }
        }
        return chnge;
    }



    public String getFajr_start_time() {
        return fajr_start_time;
    }

    public void setFajr_start_time(String fajr_start_time) {
        this.fajr_start_time = fajr_start_time;
    }

    public String getIsha_iqama_time() {
        return isha_iqama_time;
    }

    public void setIsha_iqama_time(String isha_iqama_time) {
        this.isha_iqama_time = isha_iqama_time;
    }

    public String getIsha_start_time() {
        return isha_start_time;
    }

    public void setIsha_start_time(String isha_start_time) {
        this.isha_start_time = isha_start_time;
    }

    public String getJumma1_azan() {
        return jumma1_azan;
    }

    public void setJumma1_azan(String jumma1_azan) {
        this.jumma1_azan = jumma1_azan;
    }

    public String getJumma1_iqama() {
        return jumma1_iqama;
    }

    public void setJumma1_iqama(String jumma1_iqama) {
        this.jumma1_iqama = jumma1_iqama;
    }

    public String getJumma2_azan() {
        return jumma2_azan;
    }

    public void setJumma2_azan(String jumma2_azan) {
        this.jumma2_azan = jumma2_azan;
    }

    public String getJumma2_iqama() {
        return jumma2_iqama;
    }

    public void setJumma2_iqama(String jumma2_iqama) {
        this.jumma2_iqama = jumma2_iqama;
    }

    public String getLast_updated() {
        return last_updated;
    }


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMagrib_start_time() {
        return magrib_start_time;
    }

    public void setMagrib_start_time(String magrib_start_time) {
        this.magrib_start_time = magrib_start_time;
    }

    public String getMagrib_iqama_time() {
        return magrib_iqama_time;
    }

    public String getMasjid_id() {
        return masjid_id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getShuruq() {
        return shuruq;
    }

    public String getState() {
        return state;
    }

    public String getSupported() {
        return supported;
    }

    public String getTime_for() {
        return time_for;
    }

    public String getTitle() {
        return title;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getZip() {
        return zip;
    }

    public String getZuhr_iqama_time() {
        return zuhr_iqama_time;
    }

    public void setZuhr_iqama_time(String zuhr_iqama_time) {
        this.zuhr_iqama_time = zuhr_iqama_time;
    }

    public String getZuhr_start_time() {
        return zuhr_start_time;
    }

    public void setZuhr_start_time(String zuhr_start_time) {
        this.zuhr_start_time = zuhr_start_time;
    }


    public String getHijri_date(){
        return hijri_date;
    }

    /**
     * A new Gson is built on each call. serializeNulls keeps null fields, such as an unset
     * hijri_date, in the output as JSON null instead of dropping them. The registered factory is
     * consulted for each type Gson writes here.
     */
    public String serialize() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        gsonBuilder.registerTypeAdapterFactory(new EmptyCheckTypeAdapterFactory());
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }



    /**
     * Example: "05:30 AM" is valid, while the single-space default or a four-character "5:30" is
     * not. The checks below apply the same rule to their own fields.
     */
    public boolean isFajrIValid(){
        boolean flag = false;
        if(getFajr_iqama_time().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isZuhrIValid(){
        boolean flag = false;
        if(getZuhr_iqama_time().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isAsrIValid(){
        boolean flag = false;
        if(getAsr_iqama_time().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isIshaIValid(){
        boolean flag = false;
        if(getIsha_iqama_time().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isJ1AValid(){
        boolean flag = false;
        if(getJumma1_azan().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isJ1IValid(){
        boolean flag = false;
        if(getJumma1_iqama().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isJ2AValid(){
        boolean flag = false;
        if(getJumma2_azan().toString().length()>4){
            flag = true;
        }
        return flag;
    }

    public boolean isJ2IValid(){
        boolean flag = false;
        if(getJumma2_iqama().toString().length()>4){
            flag = true;
        }
        return flag;
    }
}
