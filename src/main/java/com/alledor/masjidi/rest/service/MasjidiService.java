/*
 * Declares the masjid REST calls for Retrofit, which builds the implementation. Each method
 * returns nothing and hands the parsed response or the error to its Callback asynchronously.
 * Sign-in is answered as ApiSignInResponse and every other call as ApiResponse.
 */
package com.alledor.masjidi.rest.service;

import com.alledor.masjidi.rest.model.ApiResponse;
import com.alledor.masjidi.rest.model.ApiSignInResponse;
import com.alledor.masjidi.rest.model.CreatedMasjid;
import com.alledor.masjidi.rest.model.IqamahTimes;
import com.alledor.masjidi.rest.model.MasjidiUser;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface MasjidiService {


    @POST("/masjids")
    void createMasjid(
            @Body CreatedMasjid masjid,
            Callback<ApiResponse> cb);

    /**
     * The int path values are inserted in plain decimal, so month 3 becomes 3, not 03.
     */
    @GET("/masjids/{id}/iqamahtimes/{year}/{month}/{day}")
    void getIqamahForDay(
            @Path("id") String id,
            @Path("year") int year,
            @Path("month") int month,
            @Path("day") int day,
            Callback<ApiResponse> cb);

    @PUT("/masjids/{id}/iqamahtimes")
    void postIqamah(@Path("id") String id,
                    @Body IqamahTimes iqamahTimes,
                    Callback<ApiResponse> cb);

    @POST("/signin")
    void loginUser(
            @Body MasjidiUser masjidiUser,
            Callback<ApiSignInResponse> cb);
}
