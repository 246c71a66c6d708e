/*
 * Builds one Retrofit client for the council API and exposes it statically. init must run first:
 * it takes the base address from the api_url string and uses Gson to map JSON bodies onto the
 * model classes. getInstance then returns the shared Api, whose methods each return a Call that
 * the caller executes or enqueues. The account, password, settings and logout calls send the
 * session in an Authorization header and name the user by id in the path. Sign-up and the notice
 * reads send no such header.
 */
package com.calrario.council.utils;

import android.content.Context;

import com.calrario.council.R;
import com.calrario.council.model.ChangePasswordRequest;
import com.calrario.council.model.ChangePasswordResponse;
import com.calrario.council.model.Notice;
import com.calrario.council.model.Settings;
import com.calrario.council.model.SignUpRequest;
import com.calrario.council.model.User;

import java.util.List;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The council's REST API, at the address in the api_url string. The application hands the
 * context in with init before any screen starts.
 */
public class ApiUtils {

    /**
     * Null until init runs, so getInstance returns null before the application has started.
     */
    private static Api sApi;

    public interface Api {
        @POST("users")
        Call<User> signUp(@Body SignUpRequest request);

        @GET("users/{id}")
        Call<User> getAccount(@Header("Authorization") String authorization, @Path("id") String id);

        @PUT("users/{id}")
        Call<User> putAccount(@Header("Authorization") String authorization, @Path("id") String id, @Body User user);

        @PUT("users/{id}/password")
        Call<ChangePasswordResponse> changePassword(@Header("Authorization") String authorization, @Path("id") String id,
                                                    @Body ChangePasswordRequest request);

        @GET("users/{id}/settings")
        Call<Settings> getSettings(@Header("Authorization") String authorization, @Path("id") String id);

        @PUT("users/{id}/settings")
        Call<Void> putSettings(@Header("Authorization") String authorization, @Path("id") String id, @Body Settings settings);

        @POST("logout")
        Call<Void> logout(@Header("Authorization") String authorization);

        /**
         * Notices of the council within radius metres of the point, in the given categories (none:
         * all), sorted by "distance" or "startDate" in "asc" or "desc" order.
         */
        @GET("notices")
        Call<List<Notice>> getNotices(@Query("councilID") String councilID, @Query("limit") int limit,
                                      @Query("offset") int offset, @Query("lat") double latitude,
                                      @Query("lon") double longitude, @Query("radius") int radius,
                                      @Query("sort") String sort, @Query("categories") List<String> categories,
                                      @Query("order") String order);

        @GET("notices/{id}")
        Call<Notice> getNoticeById(@Path("id") String id);
    }

    public static void init(Context context) {
        // Calling init again replaces the client. Retrofit creates the Api implementation at
        // runtime from the annotations above.
        sApi = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    public static Api getInstance() {
        return sApi;
    }
}
