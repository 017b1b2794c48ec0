/*
 * Mutable holder for a time window and a repeat rule: start and end times, a type, two counts, a
 * days string and an end date. Fields are package-private, so classes in the same package can
 * change them directly as well as through the setters. toString prints one labelled line per
 * field.
 */
package com.valneno.common;

import java.util.Date;

/**
 * DateInfo - class that holds date information
 */
public class DateInfo {
    /**
     * Type codes 0 to 4; nothing in this class reads them.
     */
    public static final int NONE = 0;
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;
    public static final int MONTHLY = 3;
    public static final int YEARLY = 4;

    Date startTime, endTime;
    /**
     * -1 marks these as unset when the no-arg constructor is used, and the full constructor
     * overwrites all three. Nothing checks that rType is one of NONE to YEARLY.
     */
    int rType = -1, rCount = -1, rCount2 = -1;
    String rDays;
    Date endDate;

    public DateInfo() {
    }

    public DateInfo(Date startTimeParam, Date endTimeParam,
                    int rTypeParam, int rCountParam, int rCount2, String rDaysParam, Date endDateParam) {
        this.startTime = startTimeParam;
        this.endTime = endTimeParam;
        this.rType = rTypeParam;
        this.rCount = rCountParam;
        this.rCount2 = rCount2;
        this.rDays = rDaysParam;
        this.endDate = endDateParam;
    }

    // get methods
    public Date getStartTime() { return startTime; }
    public Date getEndTime() { return endTime; }
    public int getType() { return rType; }
    public int getCount() { return rCount; }
    public int getCount2() { return rCount2; }
    public String getDays() { return rDays; }
    public Date getEndDate() { return endDate; }

    // set methods
    public void setStartTime(Date d) { startTime = d; }
    public void setEndTime(Date d) { endTime = d; }
    public void setType(int i) { rType = i; }
    public void setCount(int i) { rCount = i; }
    public void setCount2(int i) { rCount2 = i; }
    public void setDays(String s) { rDays = s; }
    public void setEndDate(Date d) { endDate = d; }

    /**
     * Return string representation
     */
    public String toString() {
        // Each value ends with a newline, including the last; null dates print as "null".
        return new StringBuffer("startTime: ").append(startTime).append("\n")
            .append("endTime:   ").append(endTime).append("\n")
            .append("type:      ").append(rType).append("\n")
            .append("count:     ").append(rCount).append("\n")
            .append("count2:    ").append(rCount2).append("\n")
            .append("days:      ").append(rDays).append("\n")
            .append("endDate:   ").append(endDate).append("\n")
            .toString();
    }
}
