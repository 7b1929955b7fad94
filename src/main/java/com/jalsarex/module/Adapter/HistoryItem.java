/*
 * Holds one payment history record and orders records by their parsed payment time, newest first.
 */
package com.jalsarex.module.Adapter;

import com.jalsarex.module.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryItem implements Comparable<HistoryItem> {

    public String payment_method;
    public String paymentType;
    public String orderId;
    public String paymentTime;
    public Double paymentAmount;
    public String status;

    public Date getDate(){

        // paymentTime is parsed with this pattern; text that does not match makes getDate return
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        try {
            date = sdf.parse(paymentTime);
        } catch (ParseException e) {
            return null;
        }

        return date;
    }

    @Override
    public int compareTo(HistoryItem o) {
        Date d1 = getDate();
        Date d2 = o.getDate();

        Debug.log("d1: "+ d1.toString() + "   -   d2: "+d2.toString());

        // The reversed result gives descending order: if this item's time is later than o's, it
        // returns -1 and sorts first.
        if (d1.compareTo(d2) > 0)
            return -1;
        else if (d1.compareTo(d2) < 0)
            return 1;
        else
            return 0;
    }
}
