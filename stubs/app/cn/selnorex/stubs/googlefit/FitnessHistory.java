package cn.selnorex.stubs.googlefit;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Fit (no Google account or service here): the user's grant is a stored
 * flag, and inserted data points are kept in memory per data type.
 */
public class FitnessHistory {
    public static final String TYPE_STEP_COUNT_DELTA = "com.google.step_count.delta";
    public static final String TYPE_DISTANCE_DELTA = "com.google.distance.delta";
    public static final String TYPE_CALORIES_EXPENDED = "com.google.calories.expended";
    public static final String TYPE_HEART_RATE_BPM = "com.google.heart_rate.bpm";
    public static final String TYPE_SLEEP_SEGMENT = "com.google.sleep.segment";
    private static final String PREFS = "google_fit_stand_in";
    private static final List<DataPoint> points = new ArrayList<>();

    public static boolean hasPermissions(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("granted", false);
    }

    /** The user accepts at once. */
    public static void requestPermissions(Activity activity, int requestCode) {
        // The grant is stored at once with no consent screen, and requestCode is never used;
        // Google Fit's permission request opens an activity and answers through onActivityResult
        // with that code.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("granted", true).apply();
    }

    public static FitnessHistory getClient(Context context) {
        return new FitnessHistory();
    }

    public void insert(String appName, String dataType, long startSeconds, long endSeconds, float value) {
        synchronized (points) {
            points.add(new DataPoint(appName, dataType, startSeconds, endSeconds, value));
        }
    }

    public List<DataPoint> read(String dataType) {
        List<DataPoint> result = new ArrayList<>();
        synchronized (points) {
            for (DataPoint p : points) {
                if (p.dataType.equals(dataType)) result.add(p);
            }
        }
        return result;
    }

    public static class DataPoint {
        public final String appName;
        public final String dataType;
        public final long startSeconds;
        public final long endSeconds;
        public final float value;

        DataPoint(String appName, String dataType, long startSeconds, long endSeconds, float value) {
            this.appName = appName;
            this.dataType = dataType;
            this.startSeconds = startSeconds;
            this.endSeconds = endSeconds;
            this.value = value;
        }
    }
}
