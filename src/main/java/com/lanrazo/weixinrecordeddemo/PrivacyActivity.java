/*
 * Shows a title and a text from string resources and closes on the close button;
 * UserAgreementActivity reuses this layout with other text.
 */
package com.lanrazo.weixinrecordeddemo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 隐私政策界面
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);

        ((TextView) findViewById(R.id.privacy_title)).setText(R.string.privacy_title);
        ((TextView) findViewById(R.id.privacy_text)).setText(R.string.privacy_text);
        findViewById(R.id.privacy_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only ends the activity; no result is set.
                finish();
            }
        });
    }
}
