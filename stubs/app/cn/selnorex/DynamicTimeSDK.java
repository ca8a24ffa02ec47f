package cn.selnorex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import cn.selnorex.interfaces.ResultCallBack;

/**
 * Stand-in for the native camera hand-reading SDK (no native library here). It reads the frame the
 * app saved (src.jpg in external storage) and looks for the two hands as the longest dark rays from
 * the centre: the longer is the minute hand, the shorter the hour hand; angles are in degrees,
 * clockwise from 12. Without a frame, or with no hand in it, it answers state 1 (nudge the hand).
 */
public class DynamicTimeSDK {
    private static int[] params = new int[0];
    private static boolean initialised;

    public static void initDynamicTime(Context context) {
        initialised = true;
    }

    public static void setParam(int[] p) {
        params = p == null ? new int[0] : p.clone();
    }

    public static void startDynamicTime(int isTwoLine, ResultCallBack callBack) {
        if (callBack == null || !initialised) return;
        File frame = new File(Environment.getExternalStorageDirectory(), "src.jpg");
        Bitmap b = frame.isFile() ? BitmapFactory.decodeFile(frame.getAbsolutePath()) : null;
        double[] hands = b == null ? null : findHands(b);
        if (hands == null) callBack.onResult(1, null);
        else callBack.onResult(2, new Object[] {hands[0], hands[1]});
    }

    /** {hour angle, minute angle}, or null when fewer than two hands reach a third of the radius. */
    private static double[] findHands(Bitmap b) {
        int cx = b.getWidth() / 2, cy = b.getHeight() / 2, r = Math.min(cx, cy);
        int[] reach = new int[360];
        for (int a = 0; a < 360; a++) {
            double rad = Math.toRadians(a);
            for (int t = r / 10; t < r; t++) {
                int x = cx + (int) Math.round(t * Math.sin(rad)), y = cy - (int) Math.round(t * Math.cos(rad));
                int c = b.getPixel(x, y);
                if ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 > 80) break;
                reach[a] = t;
            }
        }
        int first = 0, second = -1;
        for (int a = 1; a < 360; a++) if (reach[a] > reach[first]) first = a;
        for (int a = 0; a < 360; a++) {
            int gap = Math.abs(a - first) % 360;
            if (Math.min(gap, 360 - gap) >= 10 && (second < 0 || reach[a] > reach[second])) second = a;
        }
        if (second < 0 || reach[second] < r / 3) return null;
        return new double[] {second, first};
    }
}
