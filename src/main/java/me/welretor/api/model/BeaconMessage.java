package me.welretor.api.model;

import android.database.Cursor;

/**
 * A message attached to a beacon, read from a BeaconMessagesTable cursor. Compile-only for now.
 */
public class BeaconMessage {

    public BeaconMessage(Cursor cursor) {
    }
}
