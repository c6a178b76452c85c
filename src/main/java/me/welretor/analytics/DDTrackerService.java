/*
 * Stores analytics metrics as JSON files in a cache subdirectory and sends them to the server in
 * batches. Intents arrive on the IntentService worker thread. A track action stamps the metric
 * with creation time, a default session, the global user or anonymous id and the event's
 * application id, writes it to a file named by nanoTime, then checks whether to sync. A sync runs
 * when forced or when at least 50 files are pending, and only while ServerApi has a provider. Up
 * to 50 files are then read back in name order, queued as one MetricJob, deleted, and the check
 * repeats.
 */
package me.welretor.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.requests.SessionData;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MetricJob;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class DDTrackerService extends IntentService {

    /**
     * One parser writes each metric file and reads it back, so both sides use the same format.
     */
    private static Gson sGsonSerializer = Utils.createV2GsonParser();
    private static final String TAG = LogUtils.getTag(DDTrackerService.class);
    public static final String METRIC_EXTRA = "metric";
    public static final String TRACK = "track";
    public static final String TRACK_FORCE_SYNC = "track_force_sync";
    public static final String FORCE_SYNC = "force_sync";
    /**
     * Pending-file count that triggers an unforced sync, and also the most files sent in one
     * MetricJob.
     */
    private static final int MAX_REQUEST_BATCH = 50;
    private static final String ANON_ID = "anon_id";
    @Inject
    ApiJobManager mApiJobManager;
    /**
     * Last nanoTime used as a file name, kept so two metrics written in the same tick get distinct
     * names.
     */
    private long mCurrentTimeStamp;
    private String mAnonymousId;

    public DDTrackerService() {
        super("DDTrackerService");
        // Read once per service instance from persisted state. It is attached to a metric only
        // when no global user is stored.
        mAnonymousId = StateManager.getPersistedString(WelreTorApplication.getInstance(),ANON_ID);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection runs first so that mApiJobManager is set by the time a sync queues a job.
        WelreTorApplication.getInstance().inject(this);
        if (intent.getExtras() != null || intent.getAction() != null) {
            final String action = intent.getAction();
            Metric metric = null;
            // If no metric is supplied, track does nothing and returns false.
            if (intent.getExtras() != null && intent.getExtras().get(METRIC_EXTRA) != null) {
                metric = (Metric) intent.getExtras().get(METRIC_EXTRA);
            }

            //Determine if we want to track and sync
            if (TRACK.equals(action)) {
                track(metric,false);
            } else if (TRACK_FORCE_SYNC.equals(action)) {
                track(metric,true);
            } else if (FORCE_SYNC.equals(action)){
                // FORCE_SYNC sends pending files without adding a metric. Any other action is
                // ignored.
                processApiSync(true);
            }
        }
    }

    private boolean track(Metric metric, boolean forceAPISync) {

        if (metric != null) {
            metric = addBaseMetricData(metric);
            // A metric with neither a global user id nor an anonymous id is logged and dropped
            // without being written.
            if (isValidMetric(metric)) {
                final File metricFile = getFileForMetric(metric);
                try (JsonWriter jw = new JsonWriter(new FileWriter(metricFile))) {
                    sGsonSerializer.toJson(metric, new TypeToken<Metric>(){}.getType(), jw);
                    jw.flush();
                    jw.close();
                    // Sync is checked only after the file is written. A write failure is logged
                    // and returns false without syncing.
                    processApiSync(forceAPISync);
                    return true;
                } catch (IOException e) {
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return false;
    }

    private boolean isValidMetric(Metric metric) {
        boolean result = true;
        if(StringUtils.isBlank(metric.getAnonymousId())&&StringUtils.isBlank(metric.getGlobalUserId())){
            DDLog.e(TAG, "Either annoymous id or global user id must be given");
            result = false;
        }
        return result;
    }

    private File getFileForMetric(Metric metric) {
        long timeNow = System.nanoTime();
        // Example: if the previous name was 1000 and nanoTime returns 1000 again, this file is
        // named 1001.
        if (mCurrentTimeStamp == timeNow) {
            timeNow = timeNow + 1;
        }
        mCurrentTimeStamp = timeNow;
        return new File(getDeviceCacheDirectory(), String.valueOf(mCurrentTimeStamp));
    }

    private Metric addBaseMetricData(Metric metric) {
        metric.setCreated(ISO8601.now());
        SessionData currentSession = SessionData.generateDefault();
        metric.setSessionData(currentSession);
        final GlobalUser currentUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());
        if(currentUser!=null) {
            // A stored global user takes precedence, and the anonymous id is set only when no user
            // is stored.
            metric.setGlobalUserId(currentUser.getId());
        }else{
            metric.setAnonymousId(mAnonymousId);
        }
        final Admin event = EventConfigManager.getInstance(this).getEventConfig();
        if (event != null) {
            metric.setApplicationId(event.getId());
        }
        return metric;
    }

    private void processApiSync(boolean forceSync) {
        File dir = getDeviceCacheDirectory();
        File[] files = getFilesInDir(dir);
        int numfilesToProcess = files.length;
        //Force file limit to kick in
        if ((forceSync || numfilesToProcess >= MAX_REQUEST_BATCH) && (ServerApi.getProvider() != null)) {
            final File[] toProcessFiles = getFilesToSync(dir, files);
            final List<Metric> metricList = getMetricListFromFiles(toProcessFiles);
            syncMetric(metricList, toProcessFiles);
        }
    }

    private void syncMetric(List<Metric> metricList, final File[] processedFiles) {
        if (metricList != null) {
            MetricJob job = new MetricJob(metricList);
            mApiJobManager.addJobInBackground(job);
            // Files are deleted after the job is queued. This includes files whose content could
            // not be parsed, since they are in processedFiles but not in the list.
            deleteSyncedFiles(processedFiles);
        }
    }

    private void deleteSyncedFiles(File[] processedFiles) {
        for (File f : processedFiles) {
            if (!f.delete()) {
                throw new RuntimeException("Can't delete files. Analytics will not work");
            }
        }
        // Repeats the check without forcing, so batches continue while 50 or more files remain.
        // Example: a forced sync with 120 files sends 50, then 50 more, and stops with 20 left.
        processApiSync(false);
    }

    private File[] getFilesToSync(File dir, File[] files) {
        //Put files in order since filesystems typically don't guarantee uniform sort order... this should act as a FIFO

        List<File> fileList = Arrays.asList(files);
        // Orders by the full path text ignoring case. All files share one directory, so the
        // decimal nanoTime names decide the order, and the first 50 after sorting are taken.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareToIgnoreCase(rhs.getAbsolutePath());
            }
        });

        int numfilesToSync = Math.min(MAX_REQUEST_BATCH, fileList.size());
        File[] toBatchFiles = new File[numfilesToSync];
        for (int i = 0; i < numfilesToSync; i++) {
            toBatchFiles[i] = fileList.get(i);
        }
        return toBatchFiles;
    }


    private File getDeviceCacheDirectory() {
        // Subdirectory of the app cache that is created on first use. If it cannot be created, the
        // call throws.
        final File file = new File(getCacheDir(), "Welretor");
        if (!file.exists()) {
            boolean dirMade = file.mkdir();
            if (!dirMade) {
                throw new RuntimeException("Could not make keen cache directory at: " + file.getAbsolutePath());
            }
        }

        return file;
    }



    private List<Metric> getMetricListFromFiles(File[] files) {
        List<Metric> metricList = new ArrayList<Metric>();
        for (File file : files) {
            Metric metric = getMetricFromFile(file);
            if (metric != null) {
                metricList.add(metric);
            }
        }
        return metricList;
    }

    private Metric getMetricFromFile(File file) {
        try (FileReader fileReader = new FileReader(file)) {
           JsonReader jsonReader = new JsonReader(fileReader);
           // Read errors and parse failures are logged and return null, which
           // getMetricListFromFiles skips.
           Metric metric = sGsonSerializer.fromJson(jsonReader,new TypeToken<Metric>(){}.getType());
           fileReader.close();
           jsonReader.close();
           return metric;
        } catch (FileNotFoundException e) {
            DDLog.e(TAG,e.getMessage(),e);
        } catch (IOException e) {
            DDLog.e(TAG,e.getMessage(),e);
        } catch (JsonSyntaxException e) {
            DDLog.e(TAG,e.getMessage(),e);
        }
        return null;
    }

    private File[] getFilesInDir(File dir) {
        return dir.listFiles(new NonDirFileFilter());
    }

    static class NonDirFileFilter implements FileFilter
    {
        @Override
        public boolean accept(File pathname)
        {
            return pathname.isFile();
        }
    }
}
