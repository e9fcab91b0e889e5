/*
 * Checks a user ID and password against the local database through DatabaseHelper.checkUserExist.
 * On a match it records the login in BatterySharedPreference and replaces itself with
 * MainActivity; otherwise it shows a toast. A second button swaps this screen for SignUpActivity.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dorsavio.smartbatterydriver.db.DatabaseHelper;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;

public class SignInActivity extends Activity {

    EditText mUserIdEditTxt, mPasswordEditTxt;
    Button mSignInBtn, mSignUpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set after the window feature request, as Android requires, and before
        // initView looks up views from it.
        setContentView(R.layout.sign_in);

        // The click handlers below use the fields that initView fills, so this call must come
        // first.
        initView();

        mSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = mUserIdEditTxt.getText().toString();
                String password = mPasswordEditTxt.getText().toString();
                // Checks stop at the first failure: with both fields empty, only the user ID
                // prompt appears.
                if (userId.isEmpty()) {
                    Utility.showToastMessage(SignInActivity.this, "Please enter user id");
                } else if (password.isEmpty()) {
                    Utility.showToastMessage(SignInActivity.this, "Please enter password");
                } else {
                    DatabaseHelper databaseHelper = new DatabaseHelper(SignInActivity.this);
                    // The login flag is set only on a database match, so MainActivity opens only
                    // after a successful check.
                    if (databaseHelper.checkUserExist(userId,password)) {
                        BatterySharedPreference.setLoginStatus(true);
                        Utility.showToastMessage(SignInActivity.this,"Login Success");
                        startActivity(new Intent(SignInActivity.this, MainActivity.class));
                        // Finishing removes sign-in from the back stack, so Back from MainActivity
                        // does not return here.
                        finish();
                    } else {
                        Utility.showToastMessage(SignInActivity.this, "Invalid User id or Password");
                    }
                }

            }
        });

        mSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
                // Sign-in is finished too, so reaching it again depends on the target screen.
                finish();

            }
        });

    }

    private void initView() {
        mUserIdEditTxt = findViewById(R.id.user_id);
        mPasswordEditTxt = findViewById(R.id.password);
        mSignInBtn = findViewById(R.id.sign_in);
        mSignUpBtn = findViewById(R.id.sign_up);
    }
}
