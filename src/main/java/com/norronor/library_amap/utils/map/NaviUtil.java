/*
 * Formats distances and durations for guidance text, and computes the heading between two points.
 * formatKMStringBuilder starts from formatKM's string and only adds a half-size span over the
 * trailing unit. The two must therefore agree on the unit suffixes.
 */
package com.norronor.library_amap.utils.map;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.amap.api.navi.model.NaviLatLng;

/**
 * Guidance figures as the navigation screens show them.
 */
public class NaviUtil {

    /** A distance with its number large and its unit small: "850米", "1.2公里". */
    public static SpannableStringBuilder formatKMStringBuilder(int metres) {
        String text = formatKM(metres).toString();
        // The unit is the last one or two characters. "1.2公里" has length 5, so the unit starts at
        // 3, and "850米" has length 4, so the unit also starts at 3.
        int unit = text.endsWith("公里") ? text.length() - 2 : text.length() - 1;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new RelativeSizeSpan(0.5f), unit, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Metres below 1 km, else kilometres to one decimal. */
    public static CharSequence formatKM(int metres) {
        // 999 stays "999米" and 1000 becomes "1.0公里". %.1f rounds, so 1960 shows "2.0公里".
        return metres < 1000 ? metres + "米" : String.format("%.1f公里", metres / 1000.0);
    }

    /** Seconds as hours and minutes ("1小时5分钟"), minutes rounded up. */
    public static CharSequence formatHourMin(int seconds) {
        // Adding 59 before dividing rounds up: 61 s gives 2 minutes, 60 s gives 1, and 0 gives 0.
        // 3600 s gives "1小时0分钟".
        int minutes = (seconds + 59) / 60;
        return minutes < 60 ? minutes + "分钟" : minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    /** The heading from one point to another, degrees clockwise from north. */
    public static float getRotate(NaviLatLng from, NaviLatLng to) {
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double lat1 = Math.toRadians(from.getLatitude()), lat2 = Math.toRadians(to.getLatitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 returns -180 to 180 degrees. Adding 360 and taking the remainder maps that onto 0
        // to 360, so due west gives 270 rather than -90.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
