/*
 * Sends an email and password login request asynchronously and reports the outcome to a
 * ValidateUserInterface. A 2xx response hands the parsed body to validateUserPanel. Any 401
 * reports the invalid_detail string, and every other failure reports something_went_wrong. Each
 * call to validateLoginPanel creates its own client and request, so repeated calls run
 * independently.
 */
package com.valtavo.evoguard.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.valtavo.evoguard.R;
import com.valtavo.evoguard.misc.common.Utils;
import com.valtavo.evoguard.model.callbacks.validateLoginPanelCallback;
import com.valtavo.evoguard.model.webrequest.RetrofitPost;
import com.valtavo.evoguard.view.interfaces.ValidateUserInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginPresenter {

    String sc = "";
    int random;
    private ValidateUserInterface validateUserInterface;
    private Context context;

    /**
     * Both references are kept for the callbacks. The context must stay non-null, because every
     * failure path resolves its message through context.getResources().
     */
    public LoginPresenter(ValidateUserInterface validateUserInterface, Context context) {
        this.validateUserInterface = validateUserInterface;
        this.context = context;
    }

    /**
     * Returns right away; the result arrives later through validateUserInterface, from Retrofit's
     * callback executor, which on Android is the main thread by default.
     */
    public void validateLoginPanel(String useremail, String password) {
        try {
            Retrofit retrofit = Utils.retrofitObject(context);
            // If no Retrofit instance is available, no request is sent, and a failure is reported
            // only when the context is non-null.
            if (retrofit != null) {
                RetrofitPost postServices = retrofit.create(RetrofitPost.class);
                JsonObject requestBody = new JsonObject();
                requestBody.addProperty("email", useremail);
                requestBody.addProperty("password", password);
                Call<validateLoginPanelCallback> callBackCall = postServices.validateLoginPanel(requestBody);

                callBackCall.enqueue(new Callback<validateLoginPanelCallback>() {
                    @Override
                    public void onResponse(Call<validateLoginPanelCallback> call, Response<validateLoginPanelCallback> response) {
                        // isSuccessful covers only 2xx codes, so redirects and errors fall through
                        // to the branches below.
                        if (response.isSuccessful()) {
                            validateUserInterface.validateUserPanel(response.body());
                        } else {
                            // Any 401 ends in invalid_detail whatever its status message is. A
                            // JSON parse error is only printed and does not change what the view
                            // receives.
                            if (response.code() == 401) {
                                if (response.message().equalsIgnoreCase("Unauthorized")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.errorBody().toString());
                                        String message = jsonObject.getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    validateUserInterface.onFailed(context.getResources().getString(R.string.invalid_detail));
                                } else {
                                    validateUserInterface.onFailed(context.getResources().getString(R.string.invalid_detail));
                                }
                            } else {
                                // Any other non-2xx code, for example 500 or 404, is reported as a
                                // generic failure.
                                validateUserInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<validateLoginPanelCallback> call, Throwable t) {
                        // Called for I/O errors or a response that could not be converted, so no
                        // HTTP status is available here.
                        validateUserInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
                    }
                });
            } else if (context != null) {
                validateUserInterface.onFailed(context.getResources().getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
