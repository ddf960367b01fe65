/*
 * Wraps the Retrofit service for the masjid API and turns its asynchronous results into bus events
 * or on-screen messages. The constructor builds one adapter whose interceptor adds an AuthToken
 * and an IdToken header to every request. Each header is read afresh from the signed-in user,
 * which is stored as JSON in the app's preferences. postIqamah, signIn and createMasjid each start
 * one call and return at once. Success is reported through the application's event bus where a
 * listener needs it, and failures through a Toast or the log.
 */
package com.alledor.masjidi.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alledor.masjidi.MyApplication;
import com.alledor.masjidi.events.AuthTokenAvailable;
import com.alledor.masjidi.events.TimesChanged;
import com.alledor.masjidi.rest.model.ApiResponse;
import com.alledor.masjidi.rest.model.ApiSignInResponse;
import com.alledor.masjidi.rest.model.CreatedMasjid;
import com.alledor.masjidi.rest.model.IqamahTimes;
import com.alledor.masjidi.rest.model.Masjid;
import com.alledor.masjidi.rest.model.MasjidiUser;
import com.alledor.masjidi.rest.service.MasjidiService;
import com.alledor.masjidi.utils.URLS;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class RestClient {

    private RestAdapter restAdapter;
    private MasjidiService apiService;
    private MyApplication mApplication;
    private Context mContext;
    private String token;

    /**
     * The application must be a MyApplication, because the cast here throws otherwise and the
     * callbacks post to its bus.
     */
    public RestClient(Context context){
        mContext = context;
        Log.d("Masjidi","RestClient");
        mApplication = (MyApplication) mContext.getApplicationContext();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields are read and written in this pattern, with milliseconds and a literal Z.
        gsonBuilder.setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'");
        Gson gson = gsonBuilder.create();

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                // Both getters run on every request, so a change to the stored user takes effect
                // on the next call without rebuilding the adapter. getIdToken runs second, so
                // afterwards the shared token field holds the id token.
                request.addHeader("AuthToken",getAuthToken());
                request.addHeader("IdToken",getIdToken());

            }
        };

        restAdapter =
            new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setEndpoint(URLS.server("https://prayer-api.example/salahtime/api/masjidi/v1"))
            .setConverter(new GsonConverter(gson))
            .setRequestInterceptor(requestInterceptor)
            .build();
        apiService = restAdapter.create(MasjidiService.class);
    }

    /**
     * When no user is stored, the empty string parses to null and the id token falls back to
     * "default". The value is also kept in the token field that getAuthToken writes too.
     */
    public String getIdToken(){
        SharedPreferences prefs = mContext.getSharedPreferences("com.alledor.masjidi",Context.MODE_PRIVATE);
        String muser = prefs.getString("MasjidiUser","");
        MasjidiUser user =  new Gson().fromJson(muser,MasjidiUser.class);
        if(user==null){
            user = new MasjidiUser();
            user.setId_token("default");
        }
        token = user.getId_token();

        Log.i("TOKEN SHOKEN", "getting the Id token "+user.getEmail());
        Log.i("TOKEN SHOKEN", "getting the Id token "+user.getName());
        Log.i("TOKEN SHOKEN", "getting the Id token");

        return token;
    }

    /**
     * Without a stored user, a placeholder user is built and its fixed auth token is returned. A
     * stored user whose auth token is empty falls back to its id token.
     */
    public String getAuthToken(){
        SharedPreferences prefs = mContext.getSharedPreferences("com.alledor.masjidi",Context.MODE_PRIVATE);
        String muser = prefs.getString("MasjidiUser","");
        MasjidiUser user =  new Gson().fromJson(muser,MasjidiUser.class);
        if(user == null){
            user = new MasjidiUser();
            user.setName("default_unsigned");
            user.setAuth_token("dddd-eeee-ffff-aaaa-uuuuu");
            user.setAuthType("default");
            user.setEmail("default@default.com");
        }
        token = user.getAuth_token();
        if(token.equals("")){
            token = user.getId_token();
        }
        Log.i("TOKEN SHOKEN", "getting the Auth token");

        return token;
    }

    public void postIqamah(Masjid masjid, MasjidiUser user){
        Calendar calendar = Calendar.getInstance();
        // The change date is today's date in the device's default time zone, written as
        // year-month-day digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String formatted = sdf.format(calendar.getTime());
        Log.i("TOKEN SHOKEN", "getting the Auth token @ toime"+formatted);

        // Only the fajr, zuhr, asr and isha iqamah times and the four jumma times are copied;
        // maghrib is not part of the posted body.
        IqamahTimes iqamahTimes = new IqamahTimes();
        iqamahTimes.setChange_date(formatted);
        iqamahTimes.setFajr_iqama_time(masjid.getFajr_iqama_time());
        iqamahTimes.setZuhr_iqama_time(masjid.getZuhr_iqama_time());
        iqamahTimes.setAsr_iqama_time(masjid.getAsr_iqama_time());
        iqamahTimes.setIsha_iqama_time(masjid.getIsha_iqama_time());
        iqamahTimes.setJumma1_azan(masjid.getJumma1_azan());
        iqamahTimes.setJumma1_iqama(masjid.getJumma1_iqama());
        iqamahTimes.setJumma2_azan(masjid.getJumma2_azan());
        iqamahTimes.setJumma2_iqama(masjid.getJumma2_iqama());
        iqamahTimes.setLast_updated_by(user.getEmail());


        apiService.postIqamah(masjid.getMasjid_id(), iqamahTimes, new Callback<ApiResponse>() {

            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.d("Retrofit - Iqamah Chnge",response.toString());
                Log.d("Retrofit - Reonse code",response.getStatus()+" ");
                // Bus listeners receive the HTTP status, not the parsed body.
                mApplication.getBusInstance().post(new TimesChanged(response.getStatus()));
            }

            @Override
            public void failure(RetrofitError error) {
                String errorMessage = null;
                Log.e("RESTClient","In failure method");
                if(error != null && error.getResponse() != null) {
                    Log.e("RESTClient", "API SVICE ERROR CODE:" + error.getResponse().getStatus());
                    Log.e("RESTClient", "API SVICE ERROR MESSAGE:" + error.getResponse().getReason());
                }

                // Can be more readable; a network error or timeout has no HTTP response.
                if(error.getResponse() == null){
                    errorMessage = "Error, Message:"+error.getMessage();
                }
                else if(error.getResponse().getStatus() == 403){
                    if(error.getResponse().getReason().equals("Masjid-Locked")){
                        errorMessage ="Masjid is Locked. Please Contact Masjid Admin for Iqamah Time Changes";
                    }
                    else{
                        errorMessage = "You dont have access to update Iqamah Times for this Masjid";
                    }

                }
                else{
                    // Example: a 500 with reason Internal Server Error shows "Error, Code:500
                    // Message:Internal Server Error".
                    errorMessage = "Error, Code:"+error.getResponse().getStatus()+" Message:"+error.getResponse().getReason();
                }

                Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void signIn(MasjidiUser user){
        apiService.loginUser(user, new Callback<ApiSignInResponse>() {
            @Override
            public void success(ApiSignInResponse signInResponse, Response response) {
                Log.w("Retrofit - Sign In",response.toString());
                Log.w("Retrofit - Sign In",signInResponse.getAuth_token());
                // The auth token is only handed to bus listeners; it is not saved here.
                mApplication.getBusInstance().post(new AuthTokenAvailable(signInResponse.getAuth_token()));

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext, "Sign in failed, times not saved: "+error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void createMasjid(CreatedMasjid masjid){
        apiService.createMasjid(masjid, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Log.w("Retrofit - MasjidCreatd",response.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Retrofit - MasjidCError",error.toString());
                // Only a 412 reaches the user, as a short toast. Every other failure, including
                // one without a response, is only logged.
                if(error.getResponse() != null && error.getResponse().getStatus() ==  412){
                    Toast.makeText(mContext, "Longitude and latitude not resolved", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

}
