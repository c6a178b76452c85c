package me.welretor;

import android.support.v7.app.ActionBarActivity;

/**
 * OAuth sign-in to a social partner; the int extra "MODE" picks the partner (1 Twitter,
 * 3 LinkedIn) and a RESULT_OK result carries the updated User as "USER". Compile-only for now.
 */
public class WebOAuthActivity extends ActionBarActivity {
}
