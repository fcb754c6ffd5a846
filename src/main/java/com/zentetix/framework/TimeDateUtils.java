/*
 * Converts and compares calendar dates and times held as strings, Date, Calendar or epoch
 * milliseconds. Most methods parse a string with one SimpleDateFormat pattern and format it with
 * another. Most parsing methods print the stack trace on failure and return "" or null instead of
 * throwing. The splitDate variants feed splitDateTime, which adds the time token.
 * prepareDateToCalendar turns a date string and an "H:mm" string into fields for
 * dateToMilliSeconds, and isInsideThisTimeWindow reduces times of day to milliseconds since
 * midnight through getMillis. The class has no fields besides string constants, and formatters and
 * Calendars are built inside the methods, in the default locale and time zone unless a Locale or
 * Context is passed.
 */
package com.zentetix.framework;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class TimeDateUtils {
	
	/**
	 * Values of timeRangeType accepted by getTimeRange, compared ignoring case; any other type
	 * makes it return "".
	 */
	public static final String  DAYS ="days";
	public static final String  HOURS ="hours";
	/**
	 * Values of verb for getTimeRange, compared ignoring case; a verb matching neither leaves the
	 * date or time unshifted.
	 */
	public static final String SUBTRACT = "subtract";
	public static final String ADD = "add";
	/**
	 * Keys of the maps built by both splitDate overloads and by splitDateTime.
	 */
	public static final String DAY_OF_MONTH = "dayOfMonth";
	public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String TIME = "time";


    /**
     * Formats the date in the device locale and returns its DAY_OF_MONTH and MONTH tokens. Returns
     * null for null input and for any failure, including output with fewer than two
     * space-separated tokens.
     */
    public static HashMap <String,String>splitDate(Context ctx, String date ) throws ParseException {
        if(date!=null){
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyy-MM-dd");
                Date dDate;
                dDate = formatter.parse(date);
                long lDateTime = dDate.getTime();
                // The text is in the device locale with both date and time, and it is split on
                // spaces below, so the order of day and month in that text decides which branch
                // fills the map.
                String m_date = DateUtils.formatDateTime(ctx.getApplicationContext(), lDateTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                String[] arr = m_date.split(" ");
                HashMap<String,String>map = new HashMap<String, String>();
                // Locales order day and month differently, so the first token is taken as the day
                // only when it contains a digit. Otherwise the second token is the day.
                if(containsNumber(arr[0])){
                    //                   DAY                 DD  MM
                    map.put(DAY_OF_MONTH,arr[0].replace(",", "").trim());
                    // Commas are stripped so that tokens such as "5," come out bare.
                    map.put(MONTH,arr[1].replace(",", "").trim());
                }else{
                    //                   DAY                 MM DD
                    map.put(DAY_OF_MONTH,arr[1].replace(",", "").trim());
                    map.put(MONTH,arr[0].replace(",", "").trim());
                }

                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns true at the first character Character.isDigit accepts, which includes non-ASCII
     * digits; a null name throws NullPointerException.
     */
    public static boolean containsNumber(String name) {
        boolean b = false;
        char [] chars = name.toCharArray();
        for (char c : chars) {
            if (Character.isDigit(c)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Like the Context overload, but it uses the given locale's DateFormat.LONG style, uppercases
     * the text and keeps only the first three characters of the month; a null locale means
     * English. It returns null for null input or any failure, including a month token shorter than
     * three characters. English output like "JANUARY 5, <year>" starts with a non-digit token,
     * giving DAY_OF_MONTH "5" and MONTH "JAN".
     */
    public static HashMap<String,String> splitDate(String date, Locale l){
        if(date!=null){
            try {
                if(l==null){
                    l = Locale.ENGLISH;
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyy-MM-dd");
                Date dDate = formatter.parse(date);
                DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.LONG, l);

                String timeString = format.format(dDate).toUpperCase();

                String[] arr = timeString.split(" ");
                HashMap<String,String>map = new HashMap<String, String>(2);

                if(containsNumber(arr[0])){
                    //                   DAY                 DD  MM
                    map.put(DAY_OF_MONTH,arr[0].replace(",", "").trim());
                    // In a day-first locale the month comes second, so Italian "5 GENNAIO" gives
                    // MONTH "GEN".
                    map.put(MONTH,arr[1].trim().substring(0,3));
                }else{
                    //                   DAY                 MM DD
                    map.put(DAY_OF_MONTH,arr[1].replace(",", "").trim());
                    map.put(MONTH,arr[0].trim().substring(0,3));
                }

                return map;

            }catch(ParseException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }


    /**
     * Splits a "date time" string.
     * @param ctx context used for the locale formatting
     * @param date date and time separated by a space
     * @return map with DAY_OF_MONTH, MONTH and TIME, or null
     */
    public static HashMap<String,String> splitDateTime(Context ctx, String date ){

        if(date!=null){

            try {
                // A space must separate date and time; the time part is stored exactly as given,
                // without parsing.
                String[]arrDate = date.split(" ");
                HashMap<String,String>map = splitDate(ctx, arrDate[0]);
                map.put(TIME, arrDate[1]);
                return map;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        return null;

    }

    /**
     * Today's date as "yyyy-MM-dd" in the default time zone.
     */
    public static String getDateToday(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }



    /**
     * Returns the date range days from now as "yyyy-MM-dd", or null when currentDate is rejected
     * by Utils.isNotEmpty or range is 0. currentDate is only checked and never parsed, so the
     * result always counts from the current day; a range of -2 gives the date two days ago.
     */
    public static String hideSpecificTimeWindow(String currentDate, int range){

        if(!Utils.isNotEmpty(currentDate) || (range==0)){
            return null;
        }

        String return_date=null;

        try {
            SimpleDateFormat parser =new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, range);
            return_date = parser.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return return_date;
    }
    /**
     * Shifts startTime by timeRange days, or the current time by timeRange hours, according to verb.
     * @param startTime
     * @param timeRange
     * @param timeRangeType
     * @param verb
     * @return
     */
    public static String getTimeRange(String startTime, String timeRange,String timeRangeType,String verb) {


        String dateWithRange ="";

        // An empty range becomes "0", so a DAYS call still returns startTime, reformatted.
        if(Utils.isEmpty(timeRange))timeRange = "0";

		if(Utils.isNotEmpty(timeRange)) {


			if(timeRangeType.equalsIgnoreCase(DAYS)) {

				try {
					SimpleDateFormat parser =new SimpleDateFormat("yyyy-MM-dd");
					Calendar calendar = Calendar.getInstance();
					// startTime must be "yyyy-MM-dd". With range "3" and verb ADD the result is
					// three days after startTime; a parse or number failure leaves the result "".
					calendar.setTime(parser.parse(startTime));
					if(verb.equalsIgnoreCase(ADD)) calendar.add(Calendar.DAY_OF_YEAR, Integer.valueOf(timeRange));
					if(verb.equalsIgnoreCase(SUBTRACT)) calendar.add(Calendar.DAY_OF_YEAR, -Integer.valueOf(timeRange));
					dateWithRange = parser.format(calendar.getTime());
				}catch (ParseException e) {
					e.printStackTrace();
				}
		        catch ( NumberFormatException e ) {
		            e.printStackTrace();
		        }

			}
			else if(timeRangeType.equalsIgnoreCase(HOURS)) {
				// startTime is not read here; the current time is shifted by the range in hours
				// and formatted with the 12-hour "hh" field and no AM/PM marker, so 15:40 plus one
				// hour gives "04:40".
				SimpleDateFormat parser =new SimpleDateFormat("hh:mm");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				if(verb.equalsIgnoreCase(ADD)) calendar.add(Calendar.HOUR_OF_DAY, Integer.valueOf(timeRange));
				if(verb.equalsIgnoreCase(SUBTRACT)) calendar.add(Calendar.HOUR_OF_DAY, -Integer.valueOf(timeRange));
				dateWithRange = parser.format(calendar.getTime());

			}
		}
		return dateWithRange;
	}

	/**
	 * Reorders a month-first "MM-dd-yyyy" string into "yyyy-MM-dd", so month 03 and day 15 come
	 * out as "<year>-03-15"; unparseable input gives "". Parsing is lenient by default, so month
	 * 13 rolls into the next year.
	 */
	public static String dateFormatterOut(String strDateTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
		String data_inizio="";
		try {
			java.util.Date date = formatter.parse(strDateTime);
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			data_inizio = formatter.format(date);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return data_inizio;
	} 
    /**
     * Parses "yyyy-MM-dd" and formats it through Android DateUtils with year, date and abbreviated
     * month in the device locale; a parse failure gives "".
     */
    public static String formatDateWithLocale(String m_date,Context ctx){

        String return_data="";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyy-MM-dd");
        Date dDate = null;
        try {
            dDate = formatter.parse(m_date);
            long lDateTime = dDate.getTime();
            return_data = DateUtils.formatDateTime(ctx.getApplicationContext(), lDateTime, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return return_data;
    }
    /**
     * Reformats "yyyy-MM-dd" as "dd MMM yyyy" with the short month name in the default locale; ctx
     * is not read, and a parse failure gives "".
     */
    public static String formatDateAbbrevMonth(String m_date,Context ctx){
        String return_data="";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = parser.parse(m_date);
            return_data = formatter.format(date);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return return_data;
    }
    /**
     * The input must include the time for the parse to succeed, but only the date survives in the
     * "dd MMM yyyy" output; otherwise the result is "".
     */
    public static String formatFullDateWithLocale(String m_date,Context ctx){
        String return_data="";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = parser.parse(m_date);
            return_data = formatter.format(date);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return return_data;
    }
    /**
     * Same output as formatDateAbbrevMonth, without a Context argument.
     */
    public static String formatDate(String m_date){
        String return_data="";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        Date date = null;
        try {
            date = parser.parse(m_date);
            return_data = formatter.format(date);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return return_data;
    }

    /**
     * Five M letters ask for the full month name, so the output is the day, the full month name in
     * the default locale, and the year.
     */
    public static String formatDateFullMonth(String m_date){
        String return_data="";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMM yyyy");

        Date date = null;
        try {
            date = parser.parse(m_date);
            return_data = formatter.format(date);

        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return return_data;
    }
    /**
     * Time first, then day and full month name in the default locale, with no year.
     */
    public static String formatWithLocale(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd MMMM");
        return formatter.format(date);
    }
    /**
     * Same fields as formatWithLocale, with day and month placed before the time.
     */
    public static String formatDayMonthTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM HH:mm:ss");
        return formatter.format(date);
    }
    /**
     * Takes the backend's "yyyy-MM-dd HH:mm:ss"; any other input gives "".
     */
    public static String formatDayMonthTime(String date) {
        String return_data="";
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM HH:mm:ss");
        try {
            // Both formatters use the default locale, so the month name follows the device
            // language.
            return_data = formatter.format(parser.parse(date));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return return_data;
    }
    /**
     * Day-first numeric form with 24-hour time.
     */
    public static String formatNumericDateTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Compara solo la parte Anno/Mese/Giorno delle date
     */
    public static int compareToDateYMD( Date _d1, Date _d2 ) {
        Calendar d1 = Calendar.getInstance();
        Calendar d2 = Calendar.getInstance();
        d1.clear();
        d2.clear();
        d1.setTime( _d1 );
        d2.setTime( _d2 );

        return compareToDateYMD( d1,d2 );
    }
    /**
     * Copies only year, month and day into cleared Calendars, so the hour and smaller fields are
     * zero and cannot affect the result. The sign is the reverse of Comparable: -1 when d1 falls
     * on a later day than d2, 1 when it is earlier, 0 on the same day.
     */
    public static int compareToDateYMD( Calendar d1, Calendar d2) {
        int res;
        Calendar d1n = Calendar.getInstance();
        Calendar d2n = Calendar.getInstance();
        d1n.clear();
        d2n.clear();
        d1n.set( d1.get( Calendar.YEAR ),d1.get( Calendar.MONTH ),d1.get( Calendar.DATE ));
        d2n.set( d2.get( Calendar.YEAR ),d2.get( Calendar.MONTH ),d2.get( Calendar.DATE ));

        if( d1n.after(d2n) ) res = -1;
        else if( d1n.before(d2n) ) res = 1;
        else res = 0;
        return res;
    }
    /**
     * Prints both dates with sdf and an Italian label chosen by the sign from compareToDateYMD:
     * "uguale a" for the same day, "maggiore di" when c1 is the earlier day, and "minore di" when
     * it is later.
     */
    public static void printDateComparison( Calendar c1,Calendar c2, SimpleDateFormat sdf) {
        int res = compareToDateYMD( c1,c2 );
        if( res == 0 ) 		System.out.println( sdf.format(c1.getTime())+" uguale a "+sdf.format(c2.getTime()) );
        else if( res > 0 )	System.out.println( sdf.format(c1.getTime())+" maggiore di "+sdf.format(c2.getTime()) );
        else 				System.out.println( sdf.format(c1.getTime())+" minore di "+sdf.format(c2.getTime()) );
    }

    /**
     * Formats epoch milliseconds in the default time zone as day, full month name, year and
     * 24-hour time.
     */
    public static String getDate(long milliSeconds)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMMM yyyy HH:mm");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }




    /**
     * month is zero-based as in Calendar, so 0 is January, and hour goes to the 24-hour field;
     * seconds are set to 0.
     */
    public static long  dateToMilliSeconds(int  day_of_month, int month, int year, int hour, int minute ){

        Calendar cal = Calendar.getInstance();
        cal.set(year , month,day_of_month, hour, minute, 0);

        return cal.getTimeInMillis();

    }

    /**
     * Combines a "yyyy-MM-dd" date and an "H:mm" time into epoch milliseconds in the default time
     * zone. A null, empty or ":" hour means 10:00, an hour or minute part that does not parse
     * counts as 0, and a date that does not parse makes the result 0. "14:30" gives 14 and 30,
     * while "7" gives 7:00 because the missing minute part throws and is ignored.
     */
    public static long prepareDateToCalendar(String date, String hour){

        long mReturn=0;

        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");

        if((hour==null) || hour.equals("") || hour.equals(":")){
            hour = "10:00";

        }

        StringUtils.countMatches(hour, ":");


        String[]mHours = hour.split(":");

        int mHour = 0;
        int mMinutes = 0;
        try {
            mHour = Integer.parseInt(mHours[0]);
        } catch ( Exception e ) {
        }
        try {
            mMinutes = Integer.parseInt(mHours[1]);
        } catch ( Exception e ) {
        }

        try {
            Date mDate= parser.parse(date);

            // The deprecated Date getters return the day of month, a zero-based month and years
            // since 1900, so 1900 is added back before calling dateToMilliSeconds.
            mReturn = TimeDateUtils.dateToMilliSeconds(mDate.getDate(), mDate.getMonth(),mDate.getYear()+1900, mHour,mMinutes);

        } catch (ParseException e) {
        }


        return mReturn;
    }


    /**
     * return true if current  local time is > of start_time param and 
     * current local time < of stop_time param
     * @param start_time
     * @param stop_time
     * @return
     */
     public static boolean isInsideThisTimeWindow(String start_time, String stop_time) {
    
         Calendar now = Calendar.getInstance();
         int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
         int minute = now.get(Calendar.MINUTE);
    
         // Only times of day are compared, as milliseconds since midnight; seconds are ignored and
         // both bounds are exclusive. A window whose start is later than its stop, such as 22:00
         // to 02:00, never matches. At 09:15 now is 33,300,000, which lies inside 09:00
         // (32,400,000) to 10:00.
         long millis = getMillis(hour+":"+minute);
    
         long millisStart = getMillis(start_time);
         long millisStop = getMillis(stop_time);
    
         return (millis > millisStart && millis < millisStop) ? true : false;
    }
    /**
     * Turns "H:mm" into milliseconds since midnight, so "9:05" gives (9*60+5)*60*1000 =
     * 32,700,000. Text after a second colon is ignored, and empty, colon-free or non-numeric input
     * gives 0. The int arithmetic fits for hours below 24, whose largest value is 86,340,000.
     */
    private static long getMillis(String time) {
        long  millis = 0;
        if(!StringUtils.isEmpty(time) && time.contains(":")){
        	
            String[] hm = time.split(":");
            try {
                int hour = Integer.valueOf(hm[0]);
                int min = Integer.valueOf(hm[1]);
                millis = (hour*60 + min)*60*1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }




}
