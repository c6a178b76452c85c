/*
 * Read-side queries and a write helper for items stored in SQLite. Each query method takes a
 * content URI and pulls an id, a comma-separated id list or a search text from its path. It then
 * builds a SELECT over the items table, joined to list, filter_reference or filter where needed,
 * and returns the raw cursor from rawQuery, which the caller must close. Most queries keep only
 * items whose complete column is non-zero. The agenda queries can be narrowed further to the
 * user's favorite items when the cloud setting is on. cache goes the other way, inserting one Item
 * through the ContentResolver and notifying observers.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ListSortOrder;
import me.welretor.api.model.v2.ListType;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public class ItemDAO extends BaseDao {

    /**
     * Returns the items of one list, identified by the URI's last path segment. When the caller
     * gives no sort order, the list's stored sort value from the list table is used, with
     * alphabetical as the fallback when the list row is missing. ItemTable.getSortOrder turns that
     * value into an ORDER BY expression.
     */
    protected Cursor getItemByListId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String topicId = uri.getLastPathSegment();

        if (topicId == null) {
            return null;
        } else {
            if (StringUtils.isBlank(sortOrder)) {
                Cursor listCursor = db.query("list", new String[]{"sort"}, "list_id = ?", new String[]{topicId}, null, null, null);
                int sort = ListSortOrder.ALPHABETICAL.ordinal();

                if (listCursor != null && listCursor.moveToFirst()) {
                    sort = listCursor.getInt(0);
                }

                // The lookup cursor is closed right away because only its first value is needed.
                if(listCursor != null) {
                    listCursor.close();
                }

                sortOrder = ItemTable.getSortOrder(sort);
            }

            String whereClause = "list_id = ? AND complete != 0";

            String order = " order by " + sortOrder;
            String colums = DAOUtils.getColumsfromProj(projection);
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT Distinct " + colums + " FROM items where " + whereClause);
            queryBuilder.append(order);
            return db.rawQuery(queryBuilder.toString(), new String[]{topicId});
        }
    }

    /**
     * Searches one list's items by name or description. The list id is path segment 2 and the
     * search text is segment 4, so a URI with fewer than five segments throws
     * IndexOutOfBoundsException.
     */
    protected Cursor searchBusiness(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        List<String> pathSegments = uri.getPathSegments();
        String topicId = pathSegments.get(2);
        // Doubling single quotes keeps the text inside the quoted LIKE literal, so a search for
        // O'Brien becomes O''Brien and matches the name as written.
        String query = pathSegments.get(4).replaceAll("'", "''");
        if (topicId == null) {
            return null;
        } else {
            // A blank search leaves the pattern as '%%', which matches any item in the list with a
            // non-null name or description.
            if (StringUtils.isBlank(query)) {
                query = "";
            }

            String colums = DAOUtils.getColumsfromProj(projection);
            String whereClause = "list_id = ? AND complete != 0"
                    + " AND " + "( description LIKE " + "'%" + query + "%'" + " OR name LIKE '%" + query + "%' )";
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("Select distinct " + colums + " FROM items where " + whereClause + " order by " + sortOrder);
            return db.rawQuery(queryBuilder.toString(), new String[]{topicId});
        }
    }

    /**
     * Looks up one item by the id in the last path segment, accepting any non-zero complete value.
     */
    protected Cursor getItemById(Uri uri, String[] projection, SQLiteDatabase db) {
        String id = uri.getLastPathSegment();
        String whereClause = "id = ? and complete != 0";
        String colums = DAOUtils.getColumsfromProj(projection);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(("SELECT distinct " + colums + " FROM items where " + whereClause));
        return db.rawQuery(queryBuilder.toString(), new String[]{id});
    }

    /**
     * The last path segment holds comma-separated ids, so "12,15,20" splits into three values,
     * each bound to its own placeholder. Agenda-type items are excluded, and only rows with
     * complete exactly 1 are returned. The join to list supplies the type column used in that
     * condition.
     */
    protected Cursor getMultipleItemByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String ids = uri.getLastPathSegment();
        String[] idsArray = ids.split(",");
        String whereClause = "id IN (" + DAOUtils.makePlaceholders(idsArray.length) + ") AND complete = 1 AND type != " + ListType.AGENDA.ordinal();
        String colums = DAOUtils.getColumsfromProj(projection);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(("SELECT distinct " + colums + " FROM items LEFT OUTER JOIN list ON items.list_id = list.list_id where " + whereClause));
        queryBuilder.append(" order by " + sortOrder);
        return db.rawQuery(queryBuilder.toString(), idsArray);
    }

    /**
     * Uses the same id-list handling as getMultipleItemByIds but keeps only agenda-type items. The
     * filter joins can yield one row per filter reference, so GROUP BY items.id collapses them
     * into one row per item.
     */
    protected Cursor getMultipleAgendaByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String ids = uri.getLastPathSegment();
        String[] idsArray = ids.split(",");
        String whereClause = "id IN (" + DAOUtils.makePlaceholders(idsArray.length) + ") AND complete = 1 AND type = " + ListType.AGENDA.ordinal();
        String colums = DAOUtils.getColumsfromProj(projection);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(("SELECT distinct " + colums
                + " FROM items"
                + " LEFT OUTER JOIN list ON items.list_id = list.list_id"
                + " LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id"
                + " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id"
                + " where " + whereClause + " GROUP BY items.id"));
        queryBuilder.append(" order by " + sortOrder);
        return db.rawQuery(queryBuilder.toString(), idsArray);
    }

    /**
     * Returns one list's agenda items, narrowed by applied filters, an optional time window and,
     * when enabled, the user's favorites.
     */
    protected Cursor getAgendaByTopicId(Uri uri, String[] projection, SQLiteDatabase db) {
        String topicId = uri.getLastPathSegment();


        List<String> filterTrackIDs = new ArrayList<String>();

        if (topicId == null) {
            return null;
        } else {

            // Rows without a start_date get 1 in the first sort key and so come after dated rows,
            // which are then ordered by start date and then end date.
            String sortOrder = "case when start_date is  null then 1 else 0 end , start_date , end_date";

            //Fetch the applied filters for the topic.
            Cursor filterCursor = db.query("filter", new String[]{"filter_id"},
                    "filer_is_applied= ? AND list_id =  ? ", new String[]{"1", topicId}, null, null, null);

            // Collects the ids of filters marked applied for this list; when there are none, no
            // filter condition is added.
            while (filterCursor.moveToNext()) {
                filterTrackIDs.add(filterCursor.getString(0));
            }
            if (filterCursor != null) {
                filterCursor.close();
            }


            String filterTrackStr = "";
            String filterTrackAndCondStr = "";
            String timeFilterStr = "";
            if (filterTrackIDs != null && !filterTrackIDs.isEmpty()) {
                // An item passes when at least one of its filter references points to an applied
                // filter, so applied filters combine as OR.
                filterTrackStr = "items.id in (select filter_reference.item_id from filter_reference where filter_reference.filter_id IN ("
                        + DAOUtils.makePlaceholders(filterTrackIDs.size())
                        + "))";
            }
            if (!StringUtils.isEmpty(filterTrackStr)) {
                filterTrackAndCondStr = " AND " + " ( " + filterTrackStr + " ) ";
            }

            // The StartTime and EndTime query parameters must both be present and numeric,
            // otherwise Long.valueOf throws NumberFormatException. A zero in either one turns the
            // time window off.
            long startTime = Long.valueOf(uri.getQueryParameter("StartTime"));
            long endTime = Long.valueOf(uri.getQueryParameter("EndTime"));
            if (startTime != 0 && endTime != 0) {
                timeFilterStr = " AND ( start_date BETWEEN " + startTime + " AND " + endTime + " ) ";
            }

            String complete = " AND complete != 0 ";

            //Apply filter conditions.
            String whereClause = "items.list_id = ?" + timeFilterStr + filterTrackAndCondStr + complete;

            // The bound values must follow the placeholder order in the final text: list id, then
            // applied filter ids, then favorite ids. With two applied filters and three favorites,
            // the array is [topicId, f1, f2, fav1, fav2, fav3].
            List<String> params = new ArrayList<String>();
            params.add(topicId);
            if (filterTrackIDs != null && !filterTrackIDs.isEmpty()) {
                params.addAll(filterTrackIDs);
            }


            // Adding sub query for MyAgenda filter
            if(CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
                List<String> favItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
                if (favItemIds != null && !favItemIds.isEmpty()) {
                    params.addAll(favItemIds);
                    whereClause += " and id IN (" + DAOUtils.makePlaceholders(favItemIds.size()) + ") ";
                } else {
                    // With no favorites a single "0" is bound, so the IN list is never empty and
                    // only an item whose id equals 0 could match.
                    params.add("0");
                    whereClause += " and id IN (" + DAOUtils.makePlaceholders(1) + ") ";
                }
            }

            String groupby = "items.id";
            String colums = DAOUtils.getColumsfromProj(projection);
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(("SELECT distinct " + colums + " FROM items"
                    + " LEFT OUTER JOIN filter_reference"
                    + " ON items.id = filter_reference.item_id"
                    + " LEFT OUTER JOIN filter"
                    + " ON filter_reference.filter_id = filter.filter_id"
                    + " where " + whereClause + " group by " + groupby));
            queryBuilder.append(" order by " + sortOrder);
            return db.rawQuery(queryBuilder.toString(), params.isEmpty() ? null : params.toArray(new String[params.size()]));
        }
    }

    /**
     * Returns the distinct non-zero start dates of one list's items in ascending order. When the
     * favorites setting is on, only favorite items count.
     */
    protected Cursor getAgendaDays(Uri uri, SQLiteDatabase db) {
        String topicId = uri.getLastPathSegment();
        String whereClause = "list_id = ?"
                + " and start_date != 0 ";

        String[] params = new String[]{topicId};

        // Adding sub query for MyAgenda filter
        if(CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            List<String> favItemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
            // An empty favorites list gets "0" as its only id, so the IN clause still has one
            // placeholder.
            if(favItemIds.isEmpty()){
                favItemIds.add("0");
            }
            whereClause += " and id IN (" + DAOUtils.makePlaceholders(favItemIds.size()) + ") ";
            List<String> args = new ArrayList<String>();
            args.add(topicId);
            args.addAll(favItemIds);
            // Replaces the single-value array so the bound values run list id first, then favorite
            // ids, matching the placeholder order.
            params = args.toArray(new String[args.size()]);
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT distinct start_date FROM items"
                + " LEFT OUTER JOIN filter_reference"
                + " ON items.id = filter_reference.item_id"
                + " where " + whereClause);
        queryBuilder.append(" order by start_date");
        return db.rawQuery(queryBuilder.toString(), params);
    }

    /**
     * Reports, as 1 or 0 values formatted into the projection, whether the list has any filters
     * and whether any of them is applied.
     */
    protected Cursor getAgendaFilterStatus(Uri uri, String[] projection, SQLiteDatabase db) {
        String topicId = uri.getLastPathSegment();
        //Any filters are applied or not.
        Cursor cursor = db.query("filter", new String[]{"filter_id"}, "filer_is_applied= ? AND list_id =  ? ", new String[]{"1", topicId}, null, null, null);
        boolean isAnyFilterIsApplied = false;
        if (cursor.moveToFirst()) {
            isAnyFilterIsApplied = true;
        }

        cursor.close();

        //Any filters are available or not.
        boolean isAnyFilterIsAvaliable = false;
        // An applied filter is also an existing filter, so the second query is needed only when
        // none is applied.
        if (isAnyFilterIsApplied) {
            isAnyFilterIsAvaliable = true;
        } else {
            cursor = db.query("filter", new String[]{"filter_id"}, "list_id =  ? ", new String[]{topicId}, null, null, null);
            if (cursor.moveToFirst()) {
                isAnyFilterIsAvaliable = true;
            }
            cursor.close();
        }

        String colums = DAOUtils.getColumsfromProj(projection);

        // The projection columns must contain two integer format specifiers: the first receives
        // availability and the second the applied flag. For a list with filters but none applied,
        // they become 1 and 0.
        colums = String.format(colums, isAnyFilterIsAvaliable ? 1 : 0, isAnyFilterIsApplied ? 1 : 0);

        StringBuilder agendaCursorBuilder = new StringBuilder();
        // The values are constants in the select list, and LIMIT 1 returns them once; if the items
        // table has no rows, the cursor is empty.
        agendaCursorBuilder.append("select " + colums + " from items limit 1 ");
        return db.rawQuery(agendaCursorBuilder.toString(), null);
    }

    /**
     * Returns favorited items with a non-zero start date from every list, with no complete check.
     */
    protected Cursor getAllAgendaFavorites(String[] projection, String sortOrder, SQLiteDatabase db) {
        String colums = DAOUtils.getColumsfromProj(projection);
        String whereClause = "items.user_fav = 1 AND items.start_date != 0";
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(("SELECT distinct " + colums + " FROM items where " + whereClause));
        queryBuilder.append(" order by " + sortOrder);
        return db.rawQuery(queryBuilder.toString(), null);
    }

    /**
     * Returns the items linked through filter_reference to the filter whose id is the last path
     * segment.
     */
    protected Cursor getItemsByFilterId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String filterId = uri.getLastPathSegment();
        String colums = DAOUtils.getColumsfromProj(projection);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select distinct " + colums + " from items"
                + " LEFT OUTER JOIN filter_reference"
                + " ON items.id = filter_reference.item_id"
                + " where  filter_id =  ?");
        queryBuilder.append(" order by " + sortOrder);
        return db.rawQuery(queryBuilder.toString(), new String[]{filterId});
    }

    /**
     * Runs the same search as searchBusiness but scoped to a filter: segment 2 is the filter id
     * and segment 4 is the search text, escaped the same way.
     */
    protected Cursor searchItemByFilterId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        List<String> pathSegments = uri.getPathSegments();
        String filterId = pathSegments.get(2);
        String query = pathSegments.get(4).replaceAll("'", "''");

        if (StringUtils.isBlank(query)) {
            query = "";
        }

        String colums = DAOUtils.getColumsfromProj(projection);
        String whereClause = "( description LIKE " + "'%" + query + "%'" + " OR name LIKE '%" + query + "%' )";
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select distinct " + colums + " from items"
                + " LEFT OUTER JOIN filter_reference"
                + " ON items.id = filter_reference.item_id"
                + " where  filter_id =  ? AND " + whereClause);
        queryBuilder.append(" order by " + sortOrder);
        return db.rawQuery(queryBuilder.toString(), new String[]{filterId});
    }

    /**
     * Returns the type of the list that contains the item whose id is the last path segment.
     */
    protected Cursor getItemListType(Uri uri, SQLiteDatabase db) {
        String itemId = uri.getLastPathSegment();
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select distinct type from list"
                + " where  list_id in (select list_id"
                + " from items"
                + " where id"
                + " =  ? ) ");
        return db.rawQuery(queryBuilder.toString(), new String[]{itemId});
    }

    /**
     * Unlike getItemById, only rows whose complete value is exactly 1 are returned.
     */
    protected Cursor getCompleteItem(Uri uri, String[] projection, SQLiteDatabase db) {
        String id = uri.getLastPathSegment();
        String whereClause = "id = ? and complete = 1";
        String colums = DAOUtils.getColumsfromProj(projection);
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(("SELECT distinct " + colums + " FROM items where " + whereClause));
        return db.rawQuery(queryBuilder.toString(), new String[]{id});
    }

    @Override
    public String type() {
        return "Item";
    }

    /**
     * The model must be an Item, otherwise the cast throws ClassCastException. After the insert,
     * both the item URI and its complete URI are notified, so observers of either one see the
     * change.
     */
    @Override
    public void cache(Context context, BaseModel model, Object... args) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(ItemTable.buildItemUri(model.getId()), ((Item)model).getContentValues(true));
        resolver.notifyChange(ItemTable.buildItemUri(model.getId()), null);
        resolver.notifyChange(ItemTable.buildItemCompleteUri(model.getId()), null);
    }
}
