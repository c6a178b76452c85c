/*
 * Holds one analytics event, built through Builder and handed to DDTrackerService. build() rejects
 * a missing type or identifier, then fills the payload for the type. Page views get ViewData, user
 * actions get UserActionData and checkpoints get CheckPointData. For any other type, the
 * identifier and target id go into the metadata map, which is always serialized to JSON as
 * metadata. track() and trackForceSync() put the metric into an intent as a Serializable extra and
 * start the service, which adds creation time, session, user ids and application id before storing
 * it.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.ViewData;
import me.welretor.api.model.v2.requests.CheckPointData;
import me.welretor.api.model.v2.requests.SessionData;
import me.welretor.api.model.v2.requests.UserActionData;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class Metric implements Serializable {

    /**
     * Separate tracking parser from Utils, used only to turn the builder's metadata map into the
     * metadata string.
     */
    private static Gson sGsonSerializer;

    static {
        sGsonSerializer = Utils.createV2GsonTrackingParser();
    }

    /**
     * Metric is Serializable so it can travel as an intent extra, and this value fixes the version
     * of its serialized form.
     */
    private static final long serialVersionUID = 1L;
    public static final int METRIC_TYPE_NONE = 0;
    public static final int METRIC_TYPE_START_SESSION = 1;
    public static final int METRIC_TYPE_END_SESSION = 2;
    public static final int METRIC_TYPE_PAGE_VIEW = 3;
    public static final int METRIC_TYPE_USER_ACTION = 5;
    public static final int METRIC_TYPE_CHECKPOINT = 6;
    public static final int METRIC_TYPE_ERROR = 7;
    public static final int METRIC_TYPE_STATE = 8;
    public static final int METRIC_TYPE_NOTIFICATION = 9;
    public static final int METRIC_TYPE_IMPRESSION = 10;

    /**
     * Marker for a type that was never set. The constructor starts with it and build() rejects it.
     */
    private static final int METRIC_TYPE_NOT_SET = -111;
    private int metricTypeId;
    private String created;
    private String metadata;
    private String applicationId;
    private String globalUserId;
    private String anonymousId;
    private ViewData viewData;
    private SessionData sessionData;
    private UserActionData userActionData;
    private CheckPointData checkPointData;
    private String identifier;
    private String targetId;

    /*****
     * INSTANTIATION
     ******/

    public Metric() {
        metricTypeId = METRIC_TYPE_NOT_SET;
    }


    /*****
     * GETTERS / SETTERS
     ******/

    public int getMetricType() {
        return metricTypeId;
    }

    public void setMetricType(int metricType) {
        this.metricTypeId = metricType;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public String getMetadata() {
        return metadata;
    }

    /**
     * Holds a JSON string. Builder.build() always overwrites it with the serialized metadata map.
     */
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getGlobalUserId() {
        return globalUserId;
    }

    public void setGlobalUserId(String globalUserId) {
        this.globalUserId = globalUserId;
    }

    public String getAnonymousId() {
        return anonymousId;
    }

    public void setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
    }

    public ViewData getViewData() {
        return viewData;
    }

    public void setViewData(ViewData viewData) {
        this.viewData = viewData;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    public UserActionData getUserActionData() {
        return userActionData;
    }

    public void setUserActionData(UserActionData userActionData) {
        this.userActionData = userActionData;
    }

    public CheckPointData getCheckPointData() {
        return checkPointData;
    }

    public void setCheckPointData(CheckPointData checkPointData) {
        this.checkPointData = checkPointData;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /*****
     * PUBLIC API
     ******/

    /**
     * Hands this metric to the tracker service
     */
    public void track() {
        // Uses the application instance as context and the "track" action, so the service writes
        // the metric and syncs only once enough metrics are pending.
        final Intent trackService = new Intent(WelreTorApplication.getInstance(), DDTrackerService.class);
        trackService.setAction("track");
        Bundle bundle = new Bundle();
        bundle.putSerializable(DDTrackerService.METRIC_EXTRA, this);
        trackService.putExtras(bundle);
        WelreTorApplication.getInstance().startService(trackService);
    }

    public void trackForceSync(Context context) {
        final Intent trackService = new Intent(context, DDTrackerService.class);
        // The "track_force_sync" action makes the service send pending metrics right after writing
        // this one, whatever their count.
        trackService.setAction("track_force_sync");
        Bundle bundle = new Bundle();
        bundle.putSerializable(DDTrackerService.METRIC_EXTRA, this);
        trackService.putExtras(bundle);
        context.startService(trackService);
    }


    /*****
     * TOSTRING
     ******/

    @Override
    public String toString() {
        return "Metric{" +
                "metricTypeId=" + metricTypeId +
                ", created='" + created + '\'' +
                ", metadata='" + metadata + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", globalUserId='" + globalUserId + '\'' +
                ", anonymousId='" + anonymousId + '\'' +
                ", viewData=" + viewData +
                ", sessionData=" + sessionData +
                ", userActionData=" + userActionData +
                ", checkPointData=" + checkPointData +
                ", identifier=" + identifier +
                ", targetId=" + targetId +
                '}';
    }

    /*****
     * BUILDER
     ******/

    public static class Builder {
        /**
         * Each Builder owns a single Metric, and build() returns it without making a new one, so
         * calling build() twice returns the same object.
         */
        private Metric metric;
        /**
         * Collects entries from addMetadata. For types without their own payload, build() adds
         * identifier and targetid to it.
         */
        private Map<String, Object> metadataMap;

        /**
         * Private, so instances start only from create(), each with a new Metric.
         */
        private Builder(Metric metric) {
            metadataMap = new HashMap<>();
            this.metric = metric;
        }

        public static Builder create() {
            return new Builder(new Metric());
        }

        public Builder setMetricType(@IdMetricType int metricType) {
            metric.setMetricType(metricType);
            return this;
        }

        public Builder setIdentifier(@TrackerConstants.TrackerConstant String identifier) {
            metric.setIdentifier(identifier);
            return this;
        }

        /**
         * Some callers pass the text "null" as a target id. It is stored as a real null, so the
         * later blank checks leave it out.
         */
        public Builder setTargetId(String targetId) {
            //in some of the trackers targetId is hardcoded as "null" string, so handle that.
            String targetIdValue = StringUtils.equals(targetId, "null") ? null : targetId;
            metric.setTargetId(targetIdValue);
            return this;
        }

        public Builder addMetadata(String metadataKey, Object metadataValue) {
            // A repeated key replaces the earlier value. For types handled in the default branch,
            // build() may also replace "identifier" and "targetid".
            metadataMap.put(metadataKey, metadataValue);
            return this;
        }

        public Metric build() {
            // Both checks run before any payload is made, so an incomplete builder logs and throws
            // IllegalArgumentException.
            if(metric.getMetricType() == METRIC_TYPE_NOT_SET){
                DDLog.e("MetricBuilder","Metric type must be set");
                throw new IllegalArgumentException("Metric type must be set");
            }

            if(metric.getIdentifier()==null){
                DDLog.e("MetricBuilder","Identifier must not be null");
                throw new IllegalArgumentException("Identifier must not be null");
            }

            switch (metric.getMetricType()) {
                // For a page view, the identifier becomes the controller, and a blank target id is
                // left off the ViewData.
                case Metric.METRIC_TYPE_PAGE_VIEW:
                    ViewData viewData = new ViewData();
                    viewData.setController(metric.getIdentifier());
                    if(StringUtils.isNotBlank(metric.getTargetId())){
                        viewData.setTargetId(metric.getTargetId());
                    }
                    metric.setViewData(viewData);
                    break;
                // For a user action, the target id is copied as is, even when null.
                case Metric.METRIC_TYPE_USER_ACTION:
                    UserActionData userActionData = new UserActionData();
                    userActionData.setType(metric.getIdentifier());
                    userActionData.setTargetId(metric.getTargetId());
                    metric.setUserActionData(userActionData);
                    break;
                case Metric.METRIC_TYPE_CHECKPOINT:
                    CheckPointData checkPointData = new CheckPointData();
                    checkPointData.setType(metric.getIdentifier());
                    metric.setCheckPointData(checkPointData);
                    break;
                // Every other type, such as NONE, session, error, state, notification or
                // impression, keeps its identifier in metadata. Example: type ERROR with
                // identifier "x" and target "7" gives a map with identifier "x" and targetid "7",
                // plus any added entries.
                default:
                    metadataMap.put("identifier", metric.getIdentifier());
                    if(StringUtils.isNotBlank(metric.getTargetId())){
                        metadataMap.put("targetid", metric.getTargetId());
                    }
            }
            // The map is serialized for every type, so a page view with no added metadata still
            // carries the serialized empty map.
            metric.setMetadata(sGsonSerializer.toJson(metadataMap));
            return metric;
        }

        /**
         * Builds the metric and hands it off for tracking
         */
        public void track() {
            // build() can throw here, so an incomplete builder fails before anything is sent to
            // the service.
            build().track();
        }


    }

    /**
     * Lint-only annotation listing the accepted values for setMetricType, including the private
     * not-set marker.
     */
    @IntDef({METRIC_TYPE_NONE, METRIC_TYPE_START_SESSION, METRIC_TYPE_END_SESSION, METRIC_TYPE_PAGE_VIEW,
            METRIC_TYPE_USER_ACTION, METRIC_TYPE_CHECKPOINT, METRIC_TYPE_ERROR, METRIC_TYPE_STATE,
            METRIC_TYPE_NOTIFICATION, METRIC_TYPE_IMPRESSION, METRIC_TYPE_NOT_SET
        })
    public @interface IdMetricType {
    }
}
