/*
 * A PointF whose coordinates are normalised from a timestamp in seconds and a heart rate. x is the
 * time of day as a fraction of 24 hours in the default time zone. y is the distance below the top
 * of a 0–275 bpm range, as a fraction of that range, so higher rates sit nearer zero. The raw
 * timestamp and rate are kept alongside.
 */
package cn.selnorex.common.view.ui.widget.hearrate;

import android.graphics.PointF;

import java.util.Calendar;

public class HeartRatePoint extends PointF {
    private long timeStamp;
    private int avg;
    public static final int MAX_HEART_RATE=275;
    private float getXValue(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // The timestamp is in seconds and seconds within the minute are dropped; for example 18:30
        // gives 18.5/24 ≈ 0.771.
        calendar.setTimeInMillis(timeStamp*1000);
        float temPoint = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f;
        return temPoint * 1f / 24;

    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }


    public static int getMaxHeartRate(){
        return MAX_HEART_RATE;
    }
    public HeartRatePoint(long timeStamp,int avg) {
        setTimeStamp(timeStamp);
        setAvg(avg);
        set(getXValue(timeStamp), getYValue(avg));
    }

    //return percentage
    private float getYValue(int avg) {
        // Inverted so that 0 is the top: avg 110 gives 165/275 = 0.6, and rates above 275 give
        // negative values.
        return (MAX_HEART_RATE-avg)*1f/MAX_HEART_RATE;
    }

}
