/*
 * Shows the activity_what_growing_record layout as a plain page whose back image simply finishes
 * the activity.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.os.Bundle;
import android.view.View;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.BaseActivity;

public class WhatGrowingRecordActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_what_growing_record);

        findViewById(R.id.img_Back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
