package com.lanrazo.weixinrecorded.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {

    /**
     * 两个时间（"yyyy-MM-dd HH:mm:ss"）相差的自然天数：同一天为 0，昨天 23:59 到今天 00:01 为 1。
     * 时间为空或格式不对时返回 0。
     */
    public static long getTwoDayNumber(String nowTime, String lastTime) {
        // Only the date part counts, so the times of day do not matter.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long now = df.parse(nowTime).getTime();
            long last = df.parse(lastTime).getTime();
            // Rounded, because a day with a daylight saving change is 23 or 25 hours long.
            return Math.round((now - last) / (24 * 60 * 60 * 1000.0));
        } catch (ParseException e) {
            return 0;
        }
    }
}
