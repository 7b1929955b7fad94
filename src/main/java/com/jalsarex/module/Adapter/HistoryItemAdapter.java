/*
 * Binds a list of HistoryItem records to rows inflated from the given layout, reusing rows through
 * a view holder kept in each row's tag. Each row shows a status icon picked from status and the
 * amount formatted by Common.amountFormat. Refunds show that amount in red with a minus sign and a
 * translated suffix. Each row also shows a provider icon chosen from payment_method, the payment
 * time and the order id.
 */
package com.jalsarex.module.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.module.Common;
import com.jalsarex.papay.BaseActivity;

import java.util.List;

import nz.co.telsanix.R;

public class HistoryItemAdapter extends ArrayAdapter<HistoryItem> {

    Activity context;
    int layoutResID;
    List<HistoryItem> list;

    /**
     * Caches the child views of one row so a recycled row need not look them up again.
     */
    public class HistoryItemHolder {
        LinearLayout historyItem;
        TextView paymentAmount;
        TextView paymentTime;
        ImageView imgProvider;
        ImageView paymentStatus;
        TextView orderId;
    }

    public HistoryItemAdapter(Activity context, int layoutResourceId, List<HistoryItem> historyList) {

        super(context, layoutResourceId, historyList);
        this.context = context;
        list = historyList;
        layoutResID = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        HistoryItemHolder holder = null;

        View row = convertView;


        // With no recycled row, the layout is inflated with attachToRoot false, since the list
        // adds the row itself, and the holder is stored in the tag; otherwise the holder is read
        // back from the tag.
        if (row == null) {

            holder = new HistoryItemHolder();
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResID, parent, false);

            holder.paymentAmount = (TextView) row.findViewById(R.id.amount);
            holder.paymentTime = (TextView) row.findViewById(R.id.payment_time);
            holder.imgProvider = (ImageView) row.findViewById(R.id.img_provider);
            holder.paymentStatus = (ImageView) row.findViewById(R.id.payment_status);

            row.setTag(holder);
        } else {
            holder = (HistoryItemHolder) row.getTag();
        }

        // setElevation exists only from API 21, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            row.setElevation(15);
        }


        HistoryItem history = list.get(position);
        // orderId is looked up on every call rather than when the holder is made, so it is also
        // set on recycled rows.
        holder.orderId = (TextView) row.findViewById(R.id.order_id);


        // Status values other than SUCCESS and FAIL, including NOTPAY, show the waiting icon.
        switch (history.status)
        {
            case "SUCCESS": holder.paymentStatus.setBackgroundResource(R.drawable.success_tb); break;
            case "FAIL": holder.paymentStatus.setBackgroundResource(R.drawable.warning_tb); break;
            case "NOTPAY": holder.paymentStatus.setBackgroundResource(R.drawable.waiting); break;
            default: holder.paymentStatus.setBackgroundResource(R.drawable.waiting); break;
        }

        String disAmount = Common.amountFormat(history.paymentAmount);


        // The type is matched case-insensitively, so "Refund" and "REFUND" both take the refund
        // branch; every other type shows a plain black amount.
        switch (history.paymentType.toLowerCase())
        {
            case "refund":
                holder.paymentAmount.setTextColor(Color.RED);
                holder.paymentAmount.setText("- NZD$ " + disAmount + " "+ BaseActivity.instance().lang("Refund"));
                break;
            default:
                holder.paymentAmount.setTextColor(Color.BLACK);
                holder.paymentAmount.setText("NZD$ " + disAmount);
                break;
        }

        // An unknown provider clears the background, so a recycled row does not keep the previous
        // row's icon.
        switch (history.payment_method)
        {
            case "WechatPay": holder.imgProvider.setBackgroundResource(R.drawable.wechat_c); break;
            case "Alipay": holder.imgProvider.setBackgroundResource(R.drawable.alipay_icon); break;
            default: holder.imgProvider.setBackground(null); break;
        }

        holder.paymentTime.setText(history.paymentTime);

        holder.orderId.setText(history.orderId);

        return row;

    }

}
