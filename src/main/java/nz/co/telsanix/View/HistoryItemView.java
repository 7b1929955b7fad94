/*
 * Builds the view for one payment-history row from a HistoryItem. The constructor does all the
 * work through iniiView, which inflates the row layout, sets its margins and fills its widgets.
 * The item's status picks the label style, its payment type picks how the amount is signed and
 * coloured, and its method picks the provider icon. Status and refund labels are translated
 * through the activity's lang lookup. getView then hands the finished row to whoever adds it to a
 * parent.
 */
package nz.co.telsanix.View;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.module.Adapter.HistoryItem;
import com.jalsarex.module.Common;
import com.jalsarex.papay.NavigationActivity;

import nz.co.telsanix.R;

public class HistoryItemView {

    NavigationActivity activity;
    View view;
    Button paymentStatus;
    TextView paymentAmount, paymentTime, orderId;
    HistoryItem historyItem;
    ImageView imgProvider;

    public HistoryItemView(NavigationActivity activity, HistoryItem historyItem) {
        this.activity = activity;
        this.historyItem = historyItem;
        iniiView();
    }

    private void iniiView(){
        // The layout is inflated with no parent, so the root's own XML layout attributes are
        // dropped; that is why params are built and set explicitly just below.
        view = activity.getLayoutInflater().inflate(R.layout.history_item, null);
        // The row fills the width and wraps its height, and the params type matches a LinearLayout
        // parent. The margins are given in raw pixels, not density-scaled units.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(25,12,25, 12);
        view.setLayoutParams(params);

        paymentAmount = view.findViewById(R.id.amount);
        paymentTime = view.findViewById(R.id.payment_time);
        imgProvider = (ImageView) view.findViewById(R.id.img_provider);
        paymentStatus = view.findViewById(R.id.payment_status);
        orderId = view.findViewById(R.id.order_id);

        String status = historyItem.status;
        // Switching on a String throws NullPointerException if status is null. Any status other
        // than SUCCESS or FAIL, including unknown ones, gets the same orange Pending style as
        // NOTPAY.
        switch (status){
            case "NOTPAY":
                paymentStatus.setBackgroundResource(R.drawable.label_processing);
                paymentStatus.setText(activity.lang("Pending"));
                paymentStatus.setTextColor(Color.parseColor( "#feb52e"));
                break;
            case "SUCCESS":
                paymentStatus.setBackgroundResource(R.drawable.label_success);
                paymentStatus.setText(activity.lang("Success"));
                paymentStatus.setTextColor(Color.parseColor("#61ce3f"));
                break;
            case "FAIL":
                paymentStatus.setBackgroundResource(R.drawable.label_fail);
                paymentStatus.setText(activity.lang("Fail"));
                paymentStatus.setTextColor(Color.parseColor("#fe2e2e"));
                break;
            default:
                paymentStatus.setBackgroundResource(R.drawable.label_processing);
                paymentStatus.setText(activity.lang("Pending"));
                paymentStatus.setTextColor(Color.parseColor( "#feb52e"));
                break;
        }

        String amount = Common.amountFormat(historyItem.paymentAmount);
        // Lower-casing makes "Refund" and "REFUND" both count as refunds; a null paymentType would
        // throw here. For example, a refund of 12.5 shows in red as "- NZD$ ", the formatted
        // amount, then the translated word Refund. Anything else shows in black with no sign.
        switch (historyItem.paymentType.toLowerCase()){
            case "refund":
                paymentAmount.setTextColor(Color.RED);
                paymentAmount.setText("- NZD$ " + amount + " " + NavigationActivity.instance().lang("Refund"));
                break;
            default:
                paymentAmount.setTextColor(Color.BLACK);
                paymentAmount.setText("NZD$ " + amount);
                break;
        }

        // These names are matched case-sensitively. Any other method clears the background, so a
        // reused or default icon never shows.
        switch (historyItem.payment_method) {
            case "WechatPay":
                imgProvider.setBackgroundResource(R.drawable.icon_wechatpay_202007);
                break;
            case "Alipay":
                imgProvider.setBackgroundResource(R.drawable.icon_alipay_202007);
                break;
            default:
                imgProvider.setBackground(null);
                break;
        }

        paymentTime.setText(historyItem.paymentTime);
        orderId.setText(historyItem.orderId);
    }

    public View getView() {
        return view;
    }
}
