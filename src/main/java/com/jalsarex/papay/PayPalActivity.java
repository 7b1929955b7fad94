/*
 * Signed-in screen that turns an amount and currency from the launching intent into a signed
 * payment URL and shows it as a QR code. Missing or non-positive input shows an error whose button
 * closes the screen. Drawing the code waits one second behind the loading dialog, which closes
 * whether or not generation succeeds.
 */
package com.jalsarex.papay;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.jalsarex.module.Client;
import com.jalsarex.module.Common;
import com.jalsarex.module.Config;
import com.jalsarex.module.Payment.Signature;
import com.jalsarex.module.Util.Image;

import java.util.HashMap;

public class PayPalActivity extends AuthorizedActivity {

    private double amount = 0;
    private String currency;

    @Override
    protected void run() {
        this.initView();
    }

    public void initView() {
        setContentView(R.layout.paypal);

        // If the extras bundle is absent, the exception is caught and the fields keep amount 0 and
        // currency null, which the check below rejects.
        try {
            this.amount = getIntent().getExtras().getDouble("amount");
            this.currency = getIntent().getExtras().getString("currency");
        } catch (Exception e) {
            // no data
        }

        if (this.amount <= 0 || this.currency == null || this.currency.isEmpty()) {
            this.popupDialog.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            this.popupDialog.errorDialog("Fail", "Please try again");
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        HashMap param = new HashMap<>();
        param.put("amount", String.valueOf(this.amount));
        param.put("currency", this.currency);

        // The sign is computed over amount and currency with the client token before it is added,
        // so the query carries amount, currency and sign.
        param.put("sign", Signature.sign(param, Client.getToken()));

        final String url = Config.API_ENDPOINT + "/paypal/payment?" + Common.http_build_query(param);

        loadingDialog.open();

        // The display width is used for both sides, giving a square code as wide as the screen,
        // for example 1080 by 1080 on a display 1080 pixels wide.
        final int qrCodeWidth = width;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = Image.generateQRBitmap(url, qrCodeWidth, qrCodeWidth);

                    ImageView imageView = (ImageView) findViewById(R.id.qr_code);

                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {

                } finally {
                    // The loading dialog closes even when QR generation or the view lookup fails.
                    loadingDialog.close();
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        this.finish();
    }

}
