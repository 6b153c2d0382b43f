package com.telvivo.nuoche.ui.activity;

import android.app.Activity;

/**
 * Base class of every screen.
 */
public class BaseActivity extends Activity {
}
