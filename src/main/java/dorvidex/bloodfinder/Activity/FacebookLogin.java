/*
 * Shows a login button that starts a Facebook sign-in. On success it copies four account fields
 * into an Intent, starts RegisterUser and closes itself; on cancel it shows a short toast and
 * stays open so the user can try again.
 */
package dorvidex.bloodfinder.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.FacebookSignIn;

import org.json.JSONObject;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.utility.AppConstants;

/**
 * Signs the user in with Facebook and hands name, gender, email and Facebook id to RegisterUser.
 */
public class FacebookLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);
        getSupportActionBar().hide();

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookSignIn.logIn(FacebookLogin.this, new FacebookSignIn.Callback() {
                    @Override
                    public void onSuccess(JSONObject account) {
                        Intent intent = new Intent(FacebookLogin.this, RegisterUser.class);
                        // optString gives an empty string, not null or an exception, when the
                        // account lacks a field (an email the user didn't share, say), so
                        // RegisterUser receives all four extras in every case.
                        intent.putExtra("Name", account.optString("name"));
                        intent.putExtra("Gender", account.optString("gender"));
                        intent.putExtra("Email", account.optString("email"));
                        intent.putExtra("FacebookId", account.optString("id"));
                        startActivity(intent);
                        // finish removes this screen from the back stack, so Back from
                        // RegisterUser doesn't return to the login button; RegisterTest checks
                        // isFinishing after a successful sign-in.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(FacebookLogin.this, AppConstants.LoginCancelled, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
