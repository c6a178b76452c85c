package me.welretor.api.model.v2;

/** Sort order of a list; the "list.sort" column holds its ordinal. */
public enum ListSortOrder {
    /**
     * Stored by ordinal: add new constants only at the end, or stored lists change order.
     */
    ALPHABETICAL, CHRONOLOGICAL, DISPLAYORDER
}
