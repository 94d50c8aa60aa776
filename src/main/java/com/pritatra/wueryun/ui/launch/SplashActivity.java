package com.pritatra.wueryun.ui.launch;

import android.content.Intent;
import android.os.Bundle;

import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.HomeActivity;

/**
 * 启动页: the launcher's entry, also reopened with no extras after a logout or an expired token.
 * BaseActivity restores a stored login (if any); HomeActivity serves both users and guests.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
