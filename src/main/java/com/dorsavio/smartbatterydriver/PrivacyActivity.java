/*
 * Shows the privacy policy in a WebView with JavaScript and DOM storage on and mixed content
 * blocked. Accepting opens UserRegister and closes this screen.
 */
package com.dorsavio.smartbatterydriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity {
    WebView viewhtml;
    Button Accept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        Accept = (Button) findViewById(R.id.acceptbtn);
        viewhtml = (WebView) findViewById(R.id.viewhtml);
        viewhtml.getSettings().setDomStorageEnabled(true);
        viewhtml.getSettings().setAppCacheEnabled(true);
        viewhtml.getSettings().setLoadsImagesAutomatically(true);
        viewhtml.getSettings().setJavaScriptEnabled(true);
        // With MIXED_CONTENT_NEVER_ALLOW, plain-HTTP resources on the HTTPS page are blocked.
        viewhtml.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        viewhtml.loadUrl("https://www.vendor.example/privacy.html");
        Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PrivacyActivity.this, UserRegister.class);
                // CLEAR_TOP reuses an existing UserRegister in the task by clearing the activities
                // above it, and finish also removes this screen from back navigation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
