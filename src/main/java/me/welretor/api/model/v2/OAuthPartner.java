package me.welretor.api.model.v2;

/**
 * Social partners the user can connect through OAuth.
 */
public enum OAuthPartner {
    /**
     * One constant per network that User keeps an OAuth-connected flag for.
     */
    TWITTER,
    LINKEDIN,
    FACEBOOK
}
