/*
 * Turns a Facebook or Google sign-in into the app's own login. Both paths extract an id, a display
 * name and an avatar address, then call loginSocial. loginSocial posts them as a "social" login
 * through a TaskHttp tagged "LOGIN_DONE" and keeps that task in
 * GlobalUtils.getInstance().mTaskHttp, replacing any earlier one. The Facebook path works through
 * a callback registered on the caller's CallbackManager. The Google path is called with the result
 * intent of the sign-in screen.
 */
package com.pelvevex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.karaokefull.R;

import org.json.JSONObject;

public class SocialUtils {

    /**
     * Registers the login callback. On success, it asks the Graph API in the background for the
     * signed-in user's id and name. Cancel and error do nothing, and a RuntimeException during
     * registration is printed instead of propagating.
     */
    public static void initFacebookLogin(CallbackManager mCallbackManager) {
        try {
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject me, GraphResponse response) {
                                            try {
                                                // The avatar is the Graph picture address for that
                                                // id, at 256 by 256. If a field is missing,
                                                // getString throws, the exception is printed and no
                                                // login is sent.
                                                String avatar = "https://graph.facebook.com/" + me.getString("id") + "/picture?width=256&height=256";
                                                loginSocial(me.getString("id"), me.getString("name"), avatar);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException error) {

                        }
                    });
        } catch (RuntimeException r) {
            r.printStackTrace();
        }
    }

    /**
     * Proceeds only when the task parsed from the intent is already complete. An incomplete task
     * or an ApiException shows the cannot-login toast, while a null account does nothing and shows
     * nothing.
     */
    public static void initGoogleLogin(Context context, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isComplete()) {
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // An account without a photo sends an empty avatar.
                    String avatar = "";
                    if (account.getPhotoUrl() != null) {
                        avatar = account.getPhotoUrl().toString();
                    }
                    loginSocial(account.getId(), account.getDisplayName(), avatar);
                }
            } catch (ApiException e) {
                Toast.makeText(context, context.getString(R.string.cannot_login_with), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.cannot_login_with), Toast.LENGTH_LONG).show();
        }
    }

    private static void loginSocial(String id, String name, String avatar) {
        // The id fills the first two places of the login array, followed by the fixed "social"
        // type, the name and the avatar.
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("LOGIN_DONE",
                "POST", "https://api.example/karaoke/api/a_user.php?action=login", MakeParamsHttp.makeLoginJson(new String[]{id, id, "social", name, avatar}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }
}
