package me.welretor.api.model.v2;

/** Kind of a list; the "list.type" column holds its ordinal. */
public enum ListType {
    /**
     * Stored by ordinal, so new kinds go after AGENDA; moving one changes stored lists.
     */
    REGULAR, AGENDA
}
