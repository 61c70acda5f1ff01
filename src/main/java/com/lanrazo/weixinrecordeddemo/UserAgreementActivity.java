/*
 * Reuses the privacy screen and replaces its title and text after super.onCreate has set them, so
 * the call must stay first.
 */
package com.lanrazo.weixinrecordeddemo;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 用户协议界面：和隐私政策界面一样，只是文字不同
 */
public class UserAgreementActivity extends PrivacyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.privacy_title)).setText(R.string.user_agreement_title);
        ((TextView) findViewById(R.id.privacy_text)).setText(R.string.user_agreement_text);
    }
}
