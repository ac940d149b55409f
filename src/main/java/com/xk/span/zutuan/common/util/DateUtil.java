package com.xk.span.zutuan.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil {

    /**
     * Where now stands in a sale from start to end, all as yyyy-MM-dd HH:mm:ss: &gt; 0 not
     * started, &lt; 0 ended, 0 on sale. An empty start or end is no bound; any other text that is
     * not such a time throws IllegalArgumentException.
     */
    public static int compareSealTime(String now, String start, String end) {
        long time = parse(now);
        if (!start.isEmpty() && parse(start) > time) {
            return 1;
        }
        if (!end.isEmpty() && parse(end) < time) {
            return -1;
        }
        return 0;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
