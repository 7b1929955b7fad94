/*
 * Splash screen. It shows the onload layout, sends an "app.open" heartbeat, then waits
 * LOADING_TIME (500 ms) on a background thread. After the wait it opens NavigationActivity and
 * finishes itself, so back does not return to the splash; the login check happens in
 * NavigationActivity.
 */
package com.jalsarex.papay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsarex.module.App;

public class OnloadActivity extends AppCompatActivity  {

    public static final int LOADING_TIME = 500;
    private static final int MAX_IMAGE_SIZE = 1024;
    private static final int REQUEST_CODE = 4123;
    private Activity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        this.setContentView(R.layout.onload);

        new BackgroundsplashTask().execute();

        App.instance().heartbeat("app.open");
    }

    private class BackgroundsplashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only ends the wait early; the move to the next screen still
                // happens.
                Thread.sleep(LOADING_TIME);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            final Intent intent = new Intent(OnloadActivity.this, NavigationActivity.class);
            OnloadActivity.this.startActivity(intent);

            OnloadActivity.this.finish();

        }
    }

}
