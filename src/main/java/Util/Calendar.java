package Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date of the event stream, read and printed as yyyy-MM-dd HH:mm:ss.
 */
public class Calendar extends java.util.GregorianCalendar {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now.
     */
    public Calendar() {
        super();
    }

    /**
     * Text that does not match the format is an IllegalArgumentException.
     */
    public Calendar(String date) {
        try {
            setTime(new SimpleDateFormat(FORMAT).parse(date));
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Invalid date: " + date, ex);
        }
    }

    @Override
    public String toString() {
        return new SimpleDateFormat(FORMAT).format(getTime());
    }
}
