/*
 * Lead model used three ways: built from a local table row by the cursor constructor, created
 * empty and filled by setters, and sent to and read back from the server by syncLeads. The
 * capturer is held only as an id, so the whole object, with its LeadUser, stays Serializable.
 * getUser and setUser convert to and from a User that carries just that id. The StringUtils checks
 * treat null and empty notes or scan data alike.
 */
package me.welretor.api.model.v2;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import me.welretor.api.model.LeadUser;
import me.welretor.ui.itemlists.UtilCursor.ILeadsQuery;

import org.apache.commons.lang3.StringUtils;

/**
 * A scanned lead: the scan data, its LeadUser, notes and sync state. id is the server's id, null
 * until the lead is synced; tempId is given on the device when the lead is scanned.
 */
public class Lead implements Serializable {

    private String id;
    private String tempId;
    private String scannedData;
    private int scanType;
    private int source;
    private String notes;
    private Date created;
    /** The capturer's id; User itself is not Serializable. */
    private String capturerId;
    private LeadUser leadUser;
    private boolean synced;
    private long tryNextStamp;

    /**
     * Used when a lead is built through setters; Gson also uses a no-arg constructor when one is
     * present.
     */
    public Lead() {
    }

    /**
     * Reads the row at the cursor's position (UtilCursor.ILeadsQuery projection).
     */
    public Lead(Cursor cursor) {
        // Columns are read by fixed ILeadsQuery indices, so the query must use that projection in
        // that order.
        id = cursor.getString(ILeadsQuery.LEAD_ID);
        tempId = cursor.getString(ILeadsQuery.TEMP_ID);
        scannedData = cursor.getString(ILeadsQuery.SCANNED_DATA);
        scanType = cursor.getInt(ILeadsQuery.SCAN_TYPE);
        source = cursor.getInt(ILeadsQuery.SOURCE);
        notes = cursor.getString(ILeadsQuery.NOTES);
        // Only a stored value of exactly 1 counts as synced; any other value reads as false.
        synced = cursor.getInt(ILeadsQuery.SYNCED) == 1;
        tryNextStamp = cursor.getLong(ILeadsQuery.TRY_NEXT_STAMP);
        // The column is taken as epoch milliseconds, which is what new Date(long) expects.
        created = new Date(cursor.getLong(ILeadsQuery.SCANNED_AT));
        capturerId = cursor.getString(ILeadsQuery.CAPTURER_ID);
        // A LeadUser is always created here, so for a lead read from the cursor, hasLinkedUser
        // depends only on USER_ID being non-null.
        leadUser = new LeadUser();
        leadUser.setId(cursor.getString(ILeadsQuery.USER_ID));
        leadUser.setIdentifier(cursor.getString(ILeadsQuery.USER_IDENTIFIER));
        leadUser.setFirstName(cursor.getString(ILeadsQuery.USER_FIRST_NAME));
        leadUser.setLastName(cursor.getString(ILeadsQuery.USER_LAST_NAME));
        leadUser.setEmailAddress(cursor.getString(ILeadsQuery.USER_EMAIL));
        leadUser.setTitle(cursor.getString(ILeadsQuery.USER_TITLE));
        leadUser.setCompany(cursor.getString(ILeadsQuery.USER_COMPANY));
        leadUser.setImageUrl(cursor.getString(ILeadsQuery.USER_IMAGE_URL));
    }

    public String getId() {
        return id;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    /**
     * False for both null and empty scan data.
     */
    public boolean hasScannedData() {
        return StringUtils.isNotEmpty(scannedData);
    }

    public String getScannedData() {
        return scannedData;
    }

    public void setScannedData(String scannedData) {
        this.scannedData = scannedData;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTryNextStamp() {
        return tryNextStamp;
    }

    public void setTryNextStamp(long tryNextStamp) {
        this.tryNextStamp = tryNextStamp;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /** A lead is linked once the server matched its badge to a user. */
    public boolean hasLinkedUser() {
        return leadUser != null && leadUser.getId() != null;
    }

    public LeadUser getLeadUser() {
        return leadUser;
    }

    public void setLeadUser(LeadUser leadUser) {
        this.leadUser = leadUser;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public User getUser() {
        // Returns a fresh User that carries only the capturer's id, or null when none is set. No
        // other User field is restored.
        if (capturerId == null) {
            return null;
        }
        User user = new User();
        user.setId(capturerId);
        return user;
    }

    public void setUser(User user) {
        // Keeps only the id, and passing null clears the capturer.
        capturerId = user == null ? null : user.getId();
    }

    public boolean hasNotes() {
        return StringUtils.isNotEmpty(notes);
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
