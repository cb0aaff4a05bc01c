/*
 * Formats epoch milliseconds in the default time zone to millisecond precision, with a new
 * formatter per call so that no SimpleDateFormat, which is not thread-safe, is shared.
 */
package uk.gov.alleza.virtuoso.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private DateUtils() {
    }

    public static String format(long timestamp) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(timestamp));
    }
}
