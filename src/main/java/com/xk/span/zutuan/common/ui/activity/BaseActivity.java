package com.xk.span.zutuan.common.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's screens. The screens call nothing of it beyond AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
