/*
 * Main signed-in screen with a header bar and a bottom navigation menu. run() stores the instance,
 * inflates the layout, localizes the menu titles, wires the logout button and shows the history
 * page first. Each menu selection re-checks login, warns when offline, then replaces the current
 * NavigationFragment with a new instance for that item and displays it. Back presses are passed to
 * whichever fragment is current.
 */
package com.jalsarex.papay;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalsarex.module.Client;
import com.jalsarex.module.Network.Network;
import com.jalsarex.papay.NavgationFragment.HistoryFragment;
import com.jalsarex.papay.NavgationFragment.HomeFragment;
import com.jalsarex.papay.NavgationFragment.NavigationFragment;
import com.jalsarex.papay.NavgationFragment.SettingSurchargeFragment;
import com.jalsarex.papay.NavgationFragment.TerminalFragment;

public class NavigationActivity extends AuthorizedActivity {

    public static final int NavHeight = 51;

    /**
     * Hides BaseActivity.shared; it is set only in run, so it stays null when the login check
     * fails, and shared inside the listener refers to this field.
     */
    public static NavigationActivity shared;

    public NavigationFragment fragment;

    public RelativeLayout pageHeader;
    public TextView title;

    public ImageButton btnLeft;
    public ImageButton btnRight;

    public static NavigationActivity instance() {
        return shared;
    }

    protected RelativeLayout container;
    protected BottomNavigationView navigation;
    protected ImageButton btnPay;

    /**
     * The page name comes from the current fragment and is null until the first fragment is set.
     */
    protected String pageName() {
        if (this.fragment == null) {
            return null;
        }
        return this.fragment.pageName();
    }

    @Override
    protected void run() {
        this.shared = this;
        setContentView(R.layout.bottom_navigation_frame);

        navigation = (BottomNavigationView) findViewById(R.id.navigation);

        this.initNavigation();
        this.initPageHeader();

        // The history page is shown first, and menu index 1 is checked to match, which relies on
        // history being the second menu item.
        this.fragment = new HistoryFragment();
        this.fragment.display();

        navigation.getMenu().getItem(1).setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // Back is left wholly to the current fragment; the activity does not finish itself here.
        this.fragment.onBackPressed();
    }

    protected void initPageHeader() {
        this.pageHeader = (RelativeLayout) findViewById(R.id.page_header);
        this.title = (TextView) findViewById(R.id.header_title);
        this.title.setText("Telsanix");

        this.btnLeft = (ImageButton) findViewById(R.id.header_btn_left);
        this.btnRight = (ImageButton) findViewById(R.id.header_btn_right);

        // The right header button logs out: it clears the client state and opens login, finishing
        // this screen.
        this.btnRight.setBackground(getResources().getDrawable(R.drawable.icon_logout));
        this.btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Client.logout();

                goPage(LoginActivity.class);
            }
        });
    }

    protected void initNavigation() {
        Menu menu = this.navigation.getMenu();
        menu.findItem(R.id.navigation_terminal).setTitle(this.lang("TelsaNix"));
        menu.findItem(R.id.navigation_history).setTitle(this.lang("Transactions"));
        menu.findItem(R.id.navigation_setting).setTitle(this.lang("Settings"));

        this.navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // checkLogin sends the user to login when the business ID or token is gone, but
                // the fragment switch below runs in either case.
                NavigationActivity.instance().checkLogin();
                if (!Network.isConnected(shared)) {
                    NavigationActivity.instance().popupDialog.errorDialog("Network Connection Fail", "Please check your network connection");
                }

                // Each selection builds a new fragment, so a page keeps no state between switches;
                // any unlisted item id falls back to HomeFragment.
                switch (item.getItemId()) {
                    case R.id.navigation_setting:
                        fragment = new SettingSurchargeFragment();
                        break;
                    case R.id.navigation_history:
                        fragment = new HistoryFragment();
                        break;
                    case R.id.navigation_terminal:
                        fragment = new TerminalFragment();
                        break;
                    default:
                        fragment = new HomeFragment();
                        break;
                }
                fragment.display();

                // Returning true marks the chosen item as selected in the bar.
                return true;
            }
        });

    }
}
