/*
 * Declares the Retrofit endpoint contract the presenters turn into a client with retrofit.create.
 * Each method only builds an unstarted Call, and nothing is sent until the caller enqueues or
 * executes it. Paths are relative, so they resolve against the base URL of the Retrofit instance
 * supplied by Utils.retrofitObject. There are two request styles: JSON bodies with bearer-token
 * headers, and form-encoded posts to api.php where the action field picks the server operation.
 */
package com.valtavo.evoguard.model.webrequest;

import com.google.gson.JsonObject;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.GetOvpnCallback;
import com.valtavo.evoguard.model.callbacks.GetServiceDetailsCallback;
import com.valtavo.evoguard.model.callbacks.GetValidateWhmcsUserCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.callbacks.validateLoginPanelCallback;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RetrofitPost {

    /**
     * The JsonObject is sent as the whole request body. LoginPresenter fills it with email and
     * password keys.
     */
    @POST("login")
    Call<validateLoginPanelCallback> validateLoginPanel(@Body JsonObject requestBody);

    /**
     * The fixed headers go on every call. The Authorization value varies per call, and
     * ServicesPresenter passes "Bearer " plus the stored token.
     */
    @Headers({"smarterapi:mobile", "Accept:application/json"})
    @GET("vpnservices")
    Call<getServicesPanelCallback> getServicesPanel(@Header("Authorization") String authorization);

    /**
     * The body is built by ServicesPresenter: action getMaxConnections plus the active service's
     * serviceid and userid.
     */
    @Headers({"smarterapi:mobile", "Accept:application/json"})
    @POST("addon-modules/smartersvpn")
    Call<GetMaxConnectionCallback> getMaxConnection(@Header("Authorization") String authorization, @Body JsonObject body);

    @POST("api.php")
    @FormUrlEncoded
    Call<GetValidateWhmcsUserCallback> validateLogin(@Header("Content-Type") String contentType, @Field("action") String action,
                                                     @Field("a") String aValue, @Field("e") String email,
                                                     @Field("p") String pass, @Field("r") String rValue,
                                                     @Field("sc")String sc);

    /**
     * The int userId is written into the form as its decimal text, for example 12 becomes u=12.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<GetServiceDetailsCallback> getServices(@Header("Content-Type") String contentType, @Field("action") String action,
                                                @Field("e") String email, @Field("r") String pass,
                                                @Field("a") String aValue, @Field("sc") String sc,
                                                @Field("u") int userId);

    /**
     * Unlike validateLogin and getServices, this call takes no Content-Type header parameter.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<GetOvpnCallback> getOvpn(@Field("action") String action, @Field("a") String a, @Field("r") String passInput,
                                  @Field("e") String emailInput, @Field("sc") String sc);

    @FormUrlEncoded
    @POST("api.php")
    Call<GetMaxConnectionCallback> getConnection(@Field("action") String action, @Field("a") String aValue,
                                                 @Field("e") String email, @Field("r") String pass,
                                                 @Field("sc")String sc, @Field("u")  int userId);
    /**
     * This is the same request as getConnection plus two extra form fields, conDisconStatus and
     * macAddress.
     */
    @FormUrlEncoded
    @POST("api.php")
    Call<GetMaxConnectionCallback> getConnectionWithStatus(@Field("action") String action, @Field("a") String aValue,
                                                           @Field("conDisconStatus") String status, @Field("e") String email,
                                                           @Field("r") String pass, @Field("macAddress") String macAddress,
                                                           @Field("sc")String sc, @Field("u")  int userId);
}
