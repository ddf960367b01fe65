package com.alledor.masjidi.adapters;

import android.net.Uri;
import android.util.Log;

import com.alledor.masjidi.JSONParser;
import com.alledor.masjidi.utils.URLS;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Asks the places service for the places whose description matches what the user typed.
 */
public class PlaceAPI {

    private static final String AUTOCOMPLETE_URL = "https://api.example/places/autocomplete/json?input=";

    /**
     * The descriptions of the predictions, in the service's order; empty when it can't be reached.
     */
    public ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<String>();
        String body = new JSONParser().makeHttpRequest(URLS.server(AUTOCOMPLETE_URL + Uri.encode(input)));
        try {
            JSONArray predictions = new org.json.JSONObject(body).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                resultList.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e("PlaceAPI", "Cannot process JSON results", e);
        }
        return resultList;
    }
}
