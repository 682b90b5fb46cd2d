/*
 * Parses the server's "yyyy-MM-dd HH:mm:ss" timestamps and formats dates and times into Portuguese
 * (Brazil) labels. Several methods reuse the shared static formats. Times are formatted as
 * "HH-mm", then the dash is replaced by a colon. Weekday names come from string resources. Parse
 * failures yield either -1 or the text of StatusJogo.INDEFINIDO.
 */
package app.util;

import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.StatusJogo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The locale used by the date formats.
     * */
    public static final Locale PT_BR_LOCALE = new Locale("pt", "BR");

    // ------------------------
    // DATE AND TIME PARSERS
    // ------------------------

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",PT_BR_LOCALE);

    /**
     * Formats with a dash so callers can swap it for a colon: 14:05 becomes "14-05" and then
     * "14:05". These format objects are static state shared by every caller.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm",PT_BR_LOCALE);
    public static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM",PT_BR_LOCALE);

    // ---------------------------------
    // DATE CONVERTERS
    // ---------------------------------

    public static long parseDateTime(String dateStr){
        // -1 means the string did not match dateTimeFormat. Otherwise the result is epoch
        // milliseconds, read in the device's default time zone.
        long result = -1;

        try {
            result = dateTimeFormat.parse(dateStr).getTime();
        } catch (ParseException e) { }

        return result;
    }

    /**
     * Joins a weekday name cut to at most three characters, plus day and month, from
     * formatWeekdayShort with the HH:mm time. Any exception, including one from malformed input,
     * returns the INDEFINIDO status text instead.
     */
    public static String formatDateTimeLabel(String dateTime){
        String result;

        try{
            Date date = dateTimeFormat.parse(dateTime);
            String weekDay = DateUtils.formatWeekdayShort(date,3);
            String timeStr = DateUtils.formatTimeFromString(dateTime);
            result = weekDay+" "+timeStr;
        }catch (Exception e){
            result = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        }

        return result;
    }

    /**
     * Formats a date into a string indicating it's week day.
     * Example: Seg, 12 de outubro
     * @param date To convert.
     * @param nameTruncate The amount of characters to get from the week day name.
     * @return The week day as a string.
     */
    public static String formatWeekdayShort(Date date,int nameTruncate){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int id =  calendar.get(Calendar.DAY_OF_WEEK);
        String day = "";
        switch (id){
            case Calendar.SUNDAY:
                day = KnApplication.getStringById(R.string.domingo_full);
                break;

            case Calendar.MONDAY:
                day = KnApplication.getStringById(R.string.segunda_full);
                break;

            case Calendar.TUESDAY:
                day = KnApplication.getStringById(R.string.terca_full);
                break;

            case Calendar.WEDNESDAY:
                day = KnApplication.getStringById(R.string.quarta_full);
                break;

            case Calendar.THURSDAY:
                day = KnApplication.getStringById(R.string.quinta_full);
                break;

            case Calendar.FRIDAY:
                day = KnApplication.getStringById(R.string.sexta_full);
                break;

            case Calendar.SATURDAY:
                day = KnApplication.getStringById(R.string.sabado_full);
                break;
        }

        // Clamps the count to one less than the name length. A 7-character name with nameTruncate
        // 10 keeps 6 characters; a 3-character name with nameTruncate 3 keeps 2.
        if (nameTruncate > day.length()-1) nameTruncate = day.length()-1;

        day = day.substring(0,nameTruncate);

        // Appends ", dd de MMMM " in pt-BR, so the month is the full Portuguese name and the text
        // ends with a space.
        String escrita = day+new SimpleDateFormat(", dd 'de' MMMM ", PT_BR_LOCALE).format(date);

        return escrita;
    }

    public static String formatDateWithPattern(Date date, String pattern){
        String format = new SimpleDateFormat(pattern, PT_BR_LOCALE).format(date);
        return format;
    }

    /**
     * Uses the _part weekday strings in full, without truncation, followed by " - dd de MMMM de
     * yyyy".
     */
    public static String formatWeekdayLong(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int id =  calendar.get(Calendar.DAY_OF_WEEK);
        String day = "";
        switch (id){
            case Calendar.SUNDAY:
                day = KnApplication.getStringById(R.string.domingo_part);
                break;

            case Calendar.MONDAY:
                day = KnApplication.getStringById(R.string.segunda_part);
                break;

            case Calendar.TUESDAY:
                day = KnApplication.getStringById(R.string.terca_part);
                break;

            case Calendar.WEDNESDAY:
                day = KnApplication.getStringById(R.string.quarta_part);
                break;

            case Calendar.THURSDAY:
                day = KnApplication.getStringById(R.string.quinta_part);
                break;

            case Calendar.FRIDAY:
                day = KnApplication.getStringById(R.string.sexta_part);
                break;

            case Calendar.SATURDAY:
                day = KnApplication.getStringById(R.string.sabado_part);
                break;
        }

        String escrita = day+new SimpleDateFormat(" - dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR")).format(date);
        return escrita;
    }

    /**
     * A long works here because DateFormat.format(Object) treats a Number as epoch milliseconds.
     */
    public static String formatMillis(long ms, SimpleDateFormat sdf){
        String result = sdf.format(ms);

        return result;
    }

    /**
     * Gives " dd MMM " with surrounding spaces and the abbreviated pt-BR month. The dash
     * replacement changes only output that contains a dash.
     */
    public static String formatDayMonth(long ms){
        String result = new SimpleDateFormat(" dd MMM ", PT_BR_LOCALE).format(ms);

        String hour = result.replace("-",":");

        return hour;
    }

    public static String formatTime(long ms){
        String result = timeFormat.format(ms);

        String hour = result.replace("-",":");

        return hour;
    }

    /**
     * Same output as formatTime after parsing. Any exception returns the INDEFINIDO status text.
     */
    public static String formatTimeFromString(String dateTime){
        String result;

        try {
            long ms = dateTimeFormat.parse(dateTime).getTime();
            result = timeFormat.format(ms).replace("-", ":");
        }catch (Exception e){
            result = KnApplication.getInstance().getString(StatusJogo.INDEFINIDO.getStringId());
        }

        return result;
    }

    /**
     * Compares year and day of year in the default calendar, so two instants on the same local
     * date match whatever their times. A null date gives false.
     */
    public static boolean isSameDay(long ms, Date date){
        boolean isSame = false;

        if(date != null){
            Calendar calendar = Calendar.getInstance();

            Calendar day = Calendar.getInstance();

            // Set time in milliseconds
            calendar.setTime(new Date(ms));
            day.setTime(date);
            isSame = (calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR));
        }
        return isSame;
    }
}
