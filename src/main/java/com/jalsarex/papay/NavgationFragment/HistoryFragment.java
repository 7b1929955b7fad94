/*
 * Lists the transactions of one business for a single day. The user can pick another day, pull to
 * refresh, or scan an order code to open its detail. onResume resets the date to today, wires the
 * views and the date filter button, and calls _loadList. _loadList signs the business id, date,
 * timestamp and nonce with the client token and posts them through a HistoryHttpRequest. The
 * response listener checks result_code, shows or hides the empty message, and hands the array to
 * appendList, which fills both a LinearLayout and a ListView adapter. onViewClose cancels the
 * request held in request, and a scan result in onActivityResult replaces this fragment with
 * TransactionDetailFragment.
 */
package com.jalsarex.papay.NavgationFragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Adapter.HistoryItem;
import com.jalsarex.module.Adapter.HistoryItemAdapter;
import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.RequestCode;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.module.View.RefreshLayout;
import com.jalsarex.papay.BaseActivity;
import com.jalsarex.papay.OrderScanActivity;
import com.jalsarex.papay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nz.co.telsanix.Payment.ApiResponse.Transactions;
import nz.co.telsanix.Payment.Payment;
import nz.co.telsanix.Payment.Signature;
import nz.co.telsanix.View.HistoryItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends NavigationFragment   {
    /*
    listener for the date picked in the calendar dialog
     */
    DatePickerDialog.OnDateSetListener mDateSetListener;

    private ImageButton btnPrev, btnNext;

    /*
    store Date info
     */
    private String date;

    /*
    format date
     */
    SimpleDateFormat sdf;

    /*
    UI component to display list
     */
    private FloatingActionButton btnScan;
    /**
     * Package-private so the inner HistoryHttpRequest can stop its refresh animation; it is null
     * until onResume binds it.
     */
    RefreshLayout materialRefreshLayout;
    private LinearLayout listTransactions;
    private TextView txtDate;

    private ListView lv;

    /*
    This fragment could be reloaded multiple times and
    knows when should cancel request
     */
    HistoryHttpRequest request = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same "yyyy-MM-dd" pattern as Common.date, so the stored date string can be
        // parsed back by the filter button.
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Because onResume always resets the date to today, a day picked earlier is lost whenever
        // the fragment resumes.
        date = Common.date("yyyy-MM-dd");
        setDate(date);

        ((TextView)activity.findViewById(R.id.message_not_found)).setText(activity.lang("NO TRANSCATION"));

        lv = (ListView) activity.findViewById(R.id.list_view);
        listTransactions = (LinearLayout) activity.findViewById(R.id.list_transactions);

        btnScan = (FloatingActionButton) activity.findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the fragment rather than the activity, so the scan result comes
                // back to this fragment's onActivityResult under ORDER_SCAN.
                startActivityForResult(new Intent(activity, OrderScanActivity.class), RequestCode.ORDER_SCAN);
            }
        });

        materialRefreshLayout = (RefreshLayout) activity.findViewById(R.id.refresh);
        materialRefreshLayout.setIsOverLay(false);
        // Pull-to-refresh and load-more both call _loadList for the same date, so load-more
        // reloads the whole day instead of fetching another page.
        final HistoryFragment self = this;
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            // refresh list
            self._loadList();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                self._loadList();
            }
        });


        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // Calendar.getInstance starts at the current time and set replaces only year,
                // month and day; the month from DatePicker is zero-based, the same as Calendar's.
                // Formatting with sdf then drops the time of day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                setDate(sdf.format(calendar.getTime()));
                /*
                    after select a date, reload lists at this date.
                 */
                _loadList();
            }
        };

        // The activity's left title-bar button is reused as the date filter, and its visibility,
        // icon and handler are set again on every resume.
        activity.btnLeft.setVisibility(View.VISIBLE);
        activity.btnLeft.setBackground(getResources().getDrawable(R.drawable.icon_filter));
        activity.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                Open a date picker at the currently selected date
                 */
                Calendar calendar = Calendar.getInstance();
                try {
                    // Seeds the picker with the selected date. Calendar.MONTH is zero-based, which
                    // is what DatePickerDialog expects, so no adjustment is needed.
                    calendar.setTime(sdf.parse(date));
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dDialog = new DatePickerDialog( activity, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, year, month, day);
                    dDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dDialog.show();
                } catch (Exception e) {
                }
            }
        });
        /*
        Get all lists
        */
        _loadList();
    }

    private HttpRequestListener httpRequestListener() {
        return new HttpRequestListener() {
          @Override
          public void onResponse(HttpRequest httpRequest, String result) throws Exception {
              try {
                    /*
                    Get callback for list request
                     */
                        Transactions response = new Transactions(result);
                        // Any result_code other than "SUCCESS" shows response.error and leaves the
                        // rows already displayed untouched.
                        if (!response.result_code.equals("SUCCESS")) {
                            activity.popupDialog.errorDialog("Error",response.error);
                            return;
                        }

                        // Old rows are removed first; without this, every reload would stack
                        // another copy of the list.
                        listTransactions.removeAllViews();
                        // An empty array shows message_not_found; otherwise it is set INVISIBLE,
                        // which keeps its space in the layout rather than removing it.
                        if(response.transactions.length() < 1)
                            activity.findViewById(R.id.message_not_found).setVisibility(View.VISIBLE);
                        else
                            activity.findViewById(R.id.message_not_found).setVisibility(View.INVISIBLE);
                        Debug.log("list data",response.transactions.toString());
                        /*
                        show list in alternative view
                        */
                        appendList(response.transactions);

                    }
                    catch (Exception e)
                    {
                        // Any exception, including a malformed response, is logged and shown only
                        // as a generic retry dialog.
                        Debug.log(e.toString());
                        activity.popupDialog.errorDialog("error","Please try again");
                    }
                }
            };
    }

    /**
     * Keeps the stored date and the screen title in step, so every date change goes through here.
     */
    public void setDate(String date){
        this.date = date;
        setTtitle(date);
    }

    /*
    * Request the transactions of the selected date
     */
    private void _loadList() {
        // The loading dialog is opened before the request is built, and HistoryHttpRequest.loading
        // is also called once the request exists.
        activity.loadingDialog.open();
        /*
        request data: biz_id, date, time and nonce
         */
        HashMap<String, Object> data = new HashMap<>();
        data.put("biz_id", Client.getBizID());
        data.put("date", date);
        data.put("time", String.valueOf(Common.getTimestamp()));
        data.put("nonce", Payment.nonce());
        // The signature is computed from this ordered list, not from the map, so the order biz_id,
        // date, time, nonce decides what is signed. Adding a field to data without adding it here
        // leaves that field out of the signature.
        List<String> params = new ArrayList<String>(); /* using list to make sign */
        params.add(data.get("biz_id").toString());
        params.add(data.get("date").toString());
        params.add(data.get("time").toString());
        params.add(data.get("nonce").toString());
        data.put("sign", Signature.sign(params, Client.getToken()));

        String API_URL="/ppapp/getTransactions";
        String url = Config.API_ENDPOINT + API_URL;
        // Each load overwrites request, so onViewClose can only cancel the most recent one.
        request = new HistoryHttpRequest(url, activity);

            /*
            Use 'HistoryHttpRequest' to handle authorized request
             */
        try {
            request.loading();
            request.setPostRequest(data);
            request.setHttpRequestListener(httpRequestListener());
            request.execute();
        } catch (HttpException e)
        {
            request.handleError(e);
        }

    }


    /*
    * when view is closed, cancel the request
     */
    @Override
    public void onViewClose()
    {
        // request stays null until the first load, so closing the view before any load cancels
        // nothing.
        if ( request != null )
            request.cancel(true);
    }

    class HistoryHttpRequest extends ActivityHttpRequest {

        /*
        Define a request, pass url, and activity to handle response
         */
        public HistoryHttpRequest(String url, BaseActivity activity)
        {
            super(url, activity);
        }

        @Override
        /* show 'loading layout' when request*/
        public void loading() {
            super.loading();
        }

        @Override
        /* when finish request, stop refreshing and hide loading layout*/
        public void finishLoading()
        {
            // Both refresh and load-more are finished because either gesture may have started this
            // load. This is skipped when the layout is unbound or not refreshing; the loading
            // layout is hidden either way.
            if (materialRefreshLayout != null) {
                if (materialRefreshLayout.isRefreshing()) {
                    materialRefreshLayout.finishRefreshing();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
            }
            super.finishLoading();
        }
    }

    /*
    Build the transaction list from the response, newest entries first
     */
    private void appendList(JSONArray transactions)
    {
        List<HistoryItem> list = new ArrayList<>();
        try {
            int size = transactions.length();
            // Reads the array from last to first, but Collections.sort then reorders the items by
            // HistoryItem's natural ordering, so that comparator decides the final order.
            for (int i = size - 1; i >= 0; i--) {
                JSONObject obj = transactions.getJSONObject(i);
                HistoryItem historyItem = new HistoryItem();
                historyItem.orderId = obj.getString("transactionID");
                historyItem.paymentAmount = obj.getDouble("Amount");
                historyItem.status = obj.getString("status");
                historyItem.paymentTime = obj.getString("time");
                // paymentType is always "Sale", whatever the response contains.
                historyItem.paymentType = "Sale";
                historyItem.payment_method = obj.getString("paymentMethod");
                list.add(historyItem);
            }
            Collections.sort(list);
        } catch (JSONException e) {
            // A JSON error stops the loop and skips the sort, but the items parsed so far are
            // still shown. For example, if the last entry lacks "Amount", no items are shown; if
            // the second-to-last lacks it, only the last entry is shown.
            Debug.log(e.getMessage(), "list error");
        }
        // The same items appear twice: as HistoryItemView rows in listTransactions, and through
        // the adapter in lv.
        for (int i = 0; i < list.size(); i++) {
            HistoryItemView itemView = new HistoryItemView(activity, list.get(i)); // 订单
            listTransactions.addView(itemView.getView());
        }

        HistoryItemAdapter adapter = new HistoryItemAdapter(activity, R.layout.history_item, list);
        lv.setAdapter(adapter);
        // Tapping an item in lv has no effect.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log("onActivityResult", "onActivityResult");
        switch (requestCode){
            case RequestCode.ORDER_SCAN:
                // Only a RESULT_OK scan is handled; its "content" extra is used as the transaction
                // id. A cancelled scan leaves this fragment in place.
                if(resultCode == OrderScanActivity.RESULT_OK){
                    String transation_id = data.getStringExtra("content");
                    Debug.log(transation_id, "order_scan");
                    // Replaces this fragment through activity.fragment, the same hand-off used by
                    // the other navigation fragments.
                    activity.fragment = TransactionDetailFragment.newInstance(transation_id);
                    activity.fragment.display();
                }
                break;
        }
    }

}
