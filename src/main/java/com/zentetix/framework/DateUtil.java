/*
 * Static date helpers: a one-minute step on a timestamp and a week of localized day labels.
 */
package com.zentetix.framework;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtil
{
    /**
     * Takes seconds and returns milliseconds: 1000 becomes 1,000,000 ms plus 60,000, that is
     * 1,060,000. Date turns a minute value of 60 into the next hour.
     */
    public static long increaseTimestamp(long timestamp)
    {
        Date d = new Date(timestamp*1000);
        d.setMinutes(d.getMinutes() + 1);
        
		return d.getTime();
    }

    public static ArrayList<String> getDayList(Context ctx)
    {
    	Calendar calendar = new GregorianCalendar();
    	DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
    	String weekdays[] = dfs.getWeekdays();
    	// getWeekdays is indexed by Calendar day, 1 for Sunday to 7 for Saturday, and index 0 is
    	// unused. From the third entry on the names wrap around: if today is Thursday (5), i = 3
    	// gives index 7, Saturday, and i = 4 gives 9 − 8 = 1, Sunday.
    	int startDay=calendar.get(calendar.DAY_OF_WEEK);

    	ArrayList <String> tmpDays = new ArrayList<String>();
    	for ( int i = 1 ; i <= 7 ; i++ ) {
    		if (i == 1 ) tmpDays.add(ctx.getString(R.string.today));
    		else if ( i == 2 ) tmpDays.add(ctx.getString(R.string.tomorrow));
    		else {
    			if ((startDay+i) <= 8)
    				tmpDays.add(weekdays[startDay+i-1]);
    			else
    				tmpDays.add(weekdays[(startDay+i-8)]);
    		}
    	}

        return tmpDays;
    }
}
