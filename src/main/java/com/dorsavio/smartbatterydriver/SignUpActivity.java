/*
 * Collects first name, last name, password, confirmation and vehicle number, and validates them in
 * that order, showing only the first failing check. When all pass, it stores the user through
 * DatabaseHelper.insertNewUser, marks the login in BatterySharedPreference and replaces itself
 * with MainActivity. Views are looked up in initViews before the register handler reads them.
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

public class SignUpActivity extends Activity {

    EditText mFirstNameEditTxt, mLastNameEditTxt, mPwdEditTxt, mConfirmPwdEditTxt, mVehicleNoEditTxt;
    Button mRegisterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set after requestWindowFeature and before initViews looks up views by
        // ID.
        setContentView(R.layout.sign_up);

        initViews();

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = mFirstNameEditTxt.getText().toString();
                String lastName = mLastNameEditTxt.getText().toString();
                String pwd = mPwdEditTxt.getText().toString();
                String confirmPwd = mConfirmPwdEditTxt.getText().toString();
                String vehicleNo = mVehicleNoEditTxt.getText().toString();
                // Example: password "abc" with confirmation "abd" gives "Passwords do not match",
                // even if the vehicle number is also empty, because that check comes first.
                if (firstName.isEmpty()) {
                    Utility.showToastMessage(SignUpActivity.this, "Please enter First Name");
                } else if (lastName.isEmpty()) {
                    Utility.showToastMessage(SignUpActivity.this, "Please enter Last Name");
                } else if (pwd.isEmpty()) {
                    Utility.showToastMessage(SignUpActivity.this, "Please enter Password");
                } else if (confirmPwd.isEmpty()) {
                    Utility.showToastMessage(SignUpActivity.this, "Please Confirm Password");
                } else if (!pwd.equals(confirmPwd)) {
                    Utility.showToastMessage(SignUpActivity.this, "Passwords do not match");
                } else if (vehicleNo.isEmpty()) {
                    Utility.showToastMessage(SignUpActivity.this, "Please enter Vehicle Number");
                } else {
                    DatabaseHelper databaseHelper = new DatabaseHelper(SignUpActivity.this);
                    // The confirmation is passed along with the password, although the check above
                    // has already made them equal.
                    databaseHelper.insertNewUser(firstName, lastName, pwd, confirmPwd, vehicleNo);
                    // Registration also counts as signing in, so the user skips SignInActivity and
                    // goes straight to MainActivity.
                    BatterySharedPreference.setLoginStatus(true);
                    startActivity(new Intent(SignUpActivity.this, MainActivity.class));
                    // Finishing removes the registration form from the back stack.
                    finish();
                }
            }
        });
    }

    private void initViews() {
        mFirstNameEditTxt = findViewById(R.id.first_name);
        mLastNameEditTxt = findViewById(R.id.last_name);
        mPwdEditTxt = findViewById(R.id.password);
        mConfirmPwdEditTxt = findViewById(R.id.confirm_password);
        mVehicleNoEditTxt = findViewById(R.id.vehicle_no);
        mRegisterBtn = findViewById(R.id.register);
    }
}
