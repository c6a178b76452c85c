package me.welretor.ui;

import android.support.v7.app.ActionBarActivity;

/**
 * The onboarding screens. Compile-only for now.
 */
public class OnboardingFlowActivity extends ActionBarActivity {
}
