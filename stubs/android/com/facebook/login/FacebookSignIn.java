/*
 * Stand-in for the Facebook sign-in service (a sign-in service is not rebuilt here): logIn answers
 * with the account set on it (id, name, email, gender), or with a cancelled sign-in when none was
 * set. Only a test's own call sets an account.
 */
package com.facebook.login;

import android.app.Activity;

import org.json.JSONObject;

public class FacebookSignIn {
    public interface Callback {
        void onSuccess(JSONObject account);

        void onCancel();
    }

    private static JSONObject account;

    public static void setAccount(JSONObject signedInAccount) {
        account = signedInAccount;
    }

    public static void logIn(Activity activity, Callback callback) {
        if (account == null)
            callback.onCancel();
        else
            callback.onSuccess(account);
    }
}
