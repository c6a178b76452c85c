/*
 * Holds one user's profile in the current event as a serializable bean: names, job title, company,
 * city and phone, social account ids, whether messages to the user are allowed, which OAuth
 * partners the account is connected to, and whether the user is an exhibitor. Only the editable
 * profile fields have setters; the identifiers, the token and the connection flags are read-only
 * through this class.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;

/**
 * The user's profile in the current event.
 */
public class User implements Serializable {

    /**
     * Two separate identifiers are kept, and setId changes only id, never userId.
     */
    private String id;
    private String userId;
    /**
     * Has a getter but no setter, like userId, facebookUserId and linkedInUserId.
     */
    private String passwordToken;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String city;
    private String phone;
    private String twitterUserName;
    private String facebookUserId;
    private String linkedInUserId;
    /**
     * Boolean fields start as false, so a new User disallows messaging and reports no OAuth
     * connection until a value is assigned.
     */
    private boolean allowMessaging;
    /**
     * One flag per OAuthPartner value; none of the three has a setter here.
     */
    private boolean oAuthConnectedToFacebook;
    private boolean oAuthConnectedToTwitter;
    private boolean oAuthConnectedToLinkedIn;
    /** Whether the user is an exhibitor of the event. */
    private boolean exhibitor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public String getLinkedInUserId() {
        return linkedInUserId;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }

    public boolean isOAuthConnectedToFacebook() {
        return oAuthConnectedToFacebook;
    }

    public boolean isOAuthConnectedToTwitter() {
        return oAuthConnectedToTwitter;
    }

    public boolean isOAuthConnectedToLinkedIn() {
        return oAuthConnectedToLinkedIn;
    }

    public boolean isExhibitor() {
        return exhibitor;
    }
}
