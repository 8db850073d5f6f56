/*
 * Static helpers for an Android app: converting between Boolean and the integer flags in
 * Constants, formatting numbers with thousands separators, reading the device id, a slide-in
 * animation, sound playback and date arithmetic. The only shared state is the single MediaPlayer,
 * which soundEffect stops and releases before creating the next one.
 */
package ir.teldelin.bimepasargad.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Holds the player from the latest soundEffect call so the next call can stop and release it.
     */
    private static MediaPlayer mediaPlayer = null;

    public static int getTimeDiffInMinutes(Date start, Date end) throws Exception {
        // Both divisions are whole-number, so seconds and minutes are truncated before rounding:
        // 150,000 ms gives 150 s and then 2 minutes, and the result is negative if end precedes
        // start.
        return Math.round((end.getTime() - start.getTime()) / 1000 / 60);
    }

    public static Boolean intToBoolean(Integer status) {
        try {
            if (status == null)
                return false;
            // Any value other than BOOLEAN_NO, including unexpected ones, counts as true.
            return !status.equals(Constants.BOOLEAN_NO);
        } catch (Exception e) {
            return false;
        }
    }

    public static Integer booleanToInt(Boolean status) {
        try {
            if (status == null)
                return Constants.BOOLEAN_NO;
            return (status ? Constants.BOOLEAN_YES : Constants.BOOLEAN_NO);
        } catch (Exception e) {
            return Constants.BOOLEAN_NO;
        }
    }

    public static boolean isEmpty(String value) {
        // Strings holding only whitespace count as empty too.
        return (value == null) || value.trim().equals("");
    }

    public static String getDeviceId(Context context) {
        String deviceId;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // The fallback id carries the current milliseconds, so it differs on each call.
            deviceId = "unknown_user_id_" + (new Date().getTime());
        }
        return deviceId;
    }

    public static String putCommaToNumber(Integer value, String postfix) {
        return (value == null) ? "" : putCommaToNumber(Long.valueOf(value), postfix);
    }

    /**
     * Builds the digits right to left, inserting a comma after every third one, so -1234567 with
     * postfix " R" becomes "-1,234,567 R". A null value gives an empty string without the postfix.
     */
    public static String putCommaToNumber(Long l, String postfix) {
        if (l == null) {
            return "";
        }
        try {
            Boolean isNegative = false;
            if (l < 0) {
                l = Math.abs(l);
                isNegative = true;
            }
            String s = String.valueOf(l);
            int i;
            char[] value = s.toCharArray();
            StringBuilder sb = new StringBuilder();
            int counter = 0;
            for (i = value.length - 1; i >= 0; i--) {
                sb.insert(0, value[i]);
                counter++;
                if ((counter % 3) == 0) {
                    // Skipping the comma once all digits are placed avoids a leading comma, so
                    // 123456 gives "123,456".
                    if (counter < value.length) {
                        sb.insert(0, ',');
                    }
                }
            }
            if (isNegative) {
                sb.insert(0, '-');
            }
            return sb.toString() + postfix;
        } catch (Exception e) {
            return l + postfix;
        }

    }

    public static void showMessageAnim(View layout) {

        // The view starts 600 px lower, faded and at half size, then animates back to its resting
        // position, full opacity and full scale over 1.2 seconds.
        layout.setTranslationY(600);
        layout.setAlpha(.2f);
        layout.setScaleX(.5f);
        layout.setScaleY(.5f);
        //Animation
        layout.animate()
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(1200);
    }

    /**
     * Errors while stopping the old player or creating and starting the new one are swallowed, so
     * a missing sound resource plays nothing.
     */
    public static void soundEffect(Context context, int sound) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e1) {
        }
        try {
            // Clearing the field first leaves it null if create throws, so the next call does not
            // touch the already released player.
            mediaPlayer = null;
            mediaPlayer = MediaPlayer.create(context, sound);
            // MediaPlayer.create returns an already prepared player, so start it directly
            mediaPlayer.start();
        } catch (Exception e2) {
        }
    }

    /**
     * Returns midnight at the start of the same day in the device's default time zone.
     */
    public static Date removeTimeFromDateObject(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

}
