package me.welretor.ui.phone;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows one badge, passed as a Serializable extra. Compile-only for now.
 */
public class BadgeFragmentActivity extends BaseFragmentActivity {
}
