/*
 * Names the cloud-config settings the app reads, each constant carrying the exact key string used
 * in the server's config.
 */
package me.welretor.cloudconfig;

/**
 * The event's cloud-config settings, each under its key in the config the server sends.
 */
public enum CloudConfigSetting {
    BADGE_SCAN_PARSE_EXPRESSION("badge_scan_parse_expression"),
    BADGE_SCAN_PARSE_GROUPS("badge_scan_parse_groups"),
    DISABLE_ITEM_ADDITIONS("disable_item_additions"),
    ENABLE_MY_AGENDA("enable_my_agenda"),
    EXHIBITOR_ADVERTISING_ENABLED("exhibitor_advertising_enabled"),
    MESSAGING_ENABLED("messaging_enabled"),
    PRIVACY_POLICY_URL("privacy_policy_url"),
    SOCIAL_NETWORKS("social_networks"),
    USE_AGENDA_FOR_MYAGENDA("use_agenda_for_myagenda");

    private final String mKey;

    CloudConfigSetting(String key) {
        mKey = key;
    }

    /**
     * Returns the lowercase key, e.g. "messaging_enabled" for MESSAGING_ENABLED; the constant's
     * name itself is not the key.
     */
    public String getKey() {
        return mKey;
    }
}
