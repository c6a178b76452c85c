package me.welretor.api.model.v2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import me.welretor.api.model.LeadUser;

/**
 * A scanned lead: the scan data, its LeadUser, notes and sync state.
 */
public class Lead implements Serializable {

    public Lead() {
    }

    /**
     * Reads the row at the cursor's position (UtilCursor.ILeadsQuery projection).
     */
    public Lead(Cursor cursor) {
    }

    public boolean hasScannedData() {
        return false;
    }

    public String getScannedData() {
        return null;
    }

    public void setScannedData(String scannedData) {
    }

    public void setScanType(int scanType) {
    }

    public long getTryNextStamp() {
        return 0;
    }

    public void setTryNextStamp(long tryNextStamp) {
    }

    public void setSynced(boolean synced) {
    }

    public boolean hasLinkedUser() {
        return false;
    }

    public LeadUser getLeadUser() {
        return null;
    }

    public void setLeadUser(LeadUser leadUser) {
    }

    public void setSource(int source) {
    }

    public void setTempId(String tempId) {
    }

    public void setCreated(Date created) {
    }

    public User getUser() {
        return null;
    }

    public void setUser(User user) {
    }

    public boolean hasNotes() {
        return false;
    }

    public String getNotes() {
        return null;
    }

    public void setNotes(String notes) {
    }
}
