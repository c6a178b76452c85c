/*
 * Event model that Gson fills from listApplicationsV2's answer. It has only getters, and
 * sortEventsByStartDate orders a list of events in place.
 */
package me.welretor.api.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.v2.MapLevel;

/**
 * An event (an "application" on the server) with its dates, look and configuration.
 */
public class Admin {

    private String id;
    private String name;
    private String description;
    private String icon;
    private Date startDate;
    private Date endDate;
    private String timeZone;
    private String primaryColor;
    private Configuration configuration;
    private List<MapLevel> mapLevels;

    /**
     * The event's configuration: what a post can be about.
     */
    public static class Configuration {
        private List<UpdateObjects> updateObjects;

        public List<UpdateObjects> getUpdateObjects() {
            return updateObjects;
        }
    }

    /**
     * Sorts by start date, undated events last.
     */
    public static void sortEventsByStartDate(List<Admin> events) {
        Collections.sort(events, new Comparator<Admin>() {
            @Override
            public int compare(Admin lhs, Admin rhs) {
                // Null dates sort after any date: a null lhs gives 1, a null rhs gives -1, and
                // both null give 0. Example: [undated, March, January] becomes [January, March,
                // undated]. The sort is stable, so undated events keep their relative order, and
                // the list must be mutable.
                if (lhs.startDate == null || rhs.startDate == null) {
                    return lhs.startDate == null ? (rhs.startDate == null ? 0 : 1) : -1;
                }
                return lhs.startDate.compareTo(rhs.startDate);
            }
        });
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public List<MapLevel> getMapLevels() {
        return mapLevels;
    }
}
