package me.welretor.api.model;

import java.io.Serializable;

/**
 * The person a lead was scanned from.
 */
public class LeadUser implements Serializable {

    public String getId() {
        return null;
    }

    public String getIdentifier() {
        return null;
    }

    public void setIdentifier(String identifier) {
    }

    public String getFirstName() {
        return null;
    }

    public void setFirstName(String firstName) {
    }

    public String getLastName() {
        return null;
    }

    public void setLastName(String lastName) {
    }

    public void setEmailAddress(String emailAddress) {
    }

    public String getTitle() {
        return null;
    }

    public void setTitle(String title) {
    }

    public String getCompany() {
        return null;
    }

    public void setCompany(String company) {
    }

    public String getImageUrl() {
        return null;
    }
}
