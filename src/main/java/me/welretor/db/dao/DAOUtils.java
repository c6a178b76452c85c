package me.welretor.db.dao;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import me.welretor.db.tables.ItemTable;

/** SQL-building helpers for the DAOs. */
public class DAOUtils {
    private static final Set<String> ITEM_COLUMNS = new HashSet<String>();

    static {
        ITEM_COLUMNS.add("_id");
        // Collects every public String constant of ItemColumns. A public field of another type
        // would fail the cast during class init.
        for (Field field : ItemTable.ItemColumns.class.getFields()) {
            try {
                ITEM_COLUMNS.add((String) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Joins a projection into a select list. Bare "items" column names are qualified and aliased
     * ("items.name AS name"), so they stay unambiguous when the items table is joined with
     * list/filter tables. A null projection selects every items column.
     */
    public static String getColumsfromProj(String[] projection) {
        if (projection == null || projection.length == 0) {
            return "items.*";
        }
        StringBuilder columns = new StringBuilder();
        for (String column : projection) {
            if (columns.length() > 0) {
                columns.append(", ");
            }
            String name = column.trim();
            // The lookup uses the trimmed name, but other entries are copied untouched: {"name",
            // "list.name"} gives "items.name AS name, list.name".
            columns.append(ITEM_COLUMNS.contains(name) ? "items." + name + " AS " + name : column);
        }
        return columns.toString();
    }

    /** "?,?,?" for count parameters (count >= 1). */
    public static String makePlaceholders(int count) {
        StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            placeholders.append(",?");
        }
        return placeholders.toString();
    }
}
