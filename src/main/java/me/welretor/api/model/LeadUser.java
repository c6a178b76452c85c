/*
 * Serializable holder of a lead's person, filled field by field by Lead's cursor constructor or by
 * Gson. Its getters and setters do no checks, so any field may be null.
 */
package me.welretor.api.model;

import java.io.Serializable;

/**
 * The person a lead was scanned from: what the badge gave, and once the server matched the badge
 * to a user, that user's id, names and picture.
 */
public class LeadUser implements Serializable {

    /**
     * Null until the server matches the badge to a user, and Lead.hasLinkedUser tests exactly this
     * field.
     */
    private String id;
    /**
     * What the scanned badge identified the person by, kept separate from the server's user id in
     * id.
     */
    private String identifier;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String title;
    private String company;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
