/*
 * Fetches the user's VPN services and the maximum connection count, authenticating with a bearer
 * token read from the loginPrefs SharedPreferences. Both methods build a client, enqueue one
 * request, and report through ServicesInterface: a 2xx body goes to the matching success method,
 * and any other outcome goes to onFailed with something_went_wrong. getMaxConnection also needs
 * SingletonActiveServices to already hold an active service, so it fails right away, without a
 * request, until that is set. The token is read at each call, so a token saved after construction
 * is still used.
 */
package com.valtavo.evoguard.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.SingletonActiveServices;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.callbacks.GetMaxConnectionCallback;
import com.valtavo.evoguard.model.callbacks.getServicesPanelCallback;
import com.valtavo.evoguard.model.pojo.getServicesPojo;
import com.valtavo.evoguard.model.webrequest.RetrofitPost;
import com.valtavo.evoguard.view.interfaces.ServicesInterface;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ServicesPresenter {

    private ServicesInterface servicesInterface;
    private SharedPreferences loginPreferencesAfterLogin;
    private Context context;

    public ServicesPresenter(ServicesInterface servicesInterface, Context context) {
        this.servicesInterface = servicesInterface;
        this.context = context;
        // The preferences handle is taken once here, so the constructor needs a non-null context.
        this.loginPreferencesAfterLogin = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
    }

    public void getUserServicesPanel() throws IOException {
        Retrofit retrofit = Utils.retrofitObject(context);
        // A missing token gives an empty string, so the header becomes just "Bearer " and the
        // server decides how to treat it.
        String bearerToken = loginPreferencesAfterLogin.getString("bearer_token","");
        if (retrofit != null ) {
            RetrofitPost postServices = retrofit.create(RetrofitPost.class);
            String authorizationToken = "Bearer " + bearerToken;
            Call<getServicesPanelCallback> callBackCall = postServices.getServicesPanel(authorizationToken);
            // The call runs asynchronously, so this method returns before the services list
            // exists.
            callBackCall.enqueue(new Callback<getServicesPanelCallback>() {
                @Override
                public void onResponse(Call<getServicesPanelCallback> call, Response<getServicesPanelCallback> response) {
                    if (response.isSuccessful()) {
                        // The body is passed as is; a 2xx response whose body failed to parse
                        // could reach the view as null.
                        servicesInterface.getUserServicesPanel(response.body());
                    } else {
                        servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<getServicesPanelCallback> call, Throwable t) {
                    servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                }
            });
        } else if (context != null) {
            servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Like getUserServicesPanel, this returns before the result is known and reports through
     * servicesInterface.
     */
    public void getMaxConnection() throws IOException {
        Retrofit retrofit = Utils.retrofitObject(context);
        String bearerToken = loginPreferencesAfterLogin.getString("bearer_token","");
        if (retrofit != null ) {
            RetrofitPost postServices = retrofit.create(RetrofitPost.class);
            // With no active service in the singleton (a QR login stores none), nothing is sent.
            getServicesPojo  activeService = SingletonActiveServices.getInstance().getActiveServiceList();
            if (activeService == null) {
                servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                return;
            }
            // For example, userId 12 and serviceId 34 produce the body
            // {"action":"getMaxConnections","serviceid":34,"userid":12}.
            int userId =  activeService.getUserId();
            int serviceId =  activeService.getId();
            String authorizationToken = "Bearer " + bearerToken;
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("action", "getMaxConnections");
            requestBody.addProperty("serviceid", serviceId);
            requestBody.addProperty("userid", userId);
            // The token and body are bound now, so later changes to the singleton do not affect
            // this request.
            Call<GetMaxConnectionCallback> callBackCall = postServices.getMaxConnection(authorizationToken,requestBody);
            callBackCall.enqueue(new Callback<GetMaxConnectionCallback>() {
                @Override
                public void onResponse(Call<GetMaxConnectionCallback> call, Response<GetMaxConnectionCallback> response) {
                    if (response.isSuccessful()) {
                        servicesInterface.getMaxConnection(response.body());
                    } else {
                        servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                    }
                }

                @Override
                public void onFailure(Call<GetMaxConnectionCallback> call, Throwable t) {
                    servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                }
            });
        } else if (context != null) {
            // With no Retrofit instance, failure is reported only when the context is present,
            // matching getUserServicesPanel.
            servicesInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
        }
    }

}
