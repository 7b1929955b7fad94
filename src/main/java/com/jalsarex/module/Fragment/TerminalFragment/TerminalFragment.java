/*
 * Base class for terminal pages; the owning TerminalActivity is injected through setActivity after
 * creation.
 */
package com.jalsarex.module.Fragment.TerminalFragment;

import androidx.fragment.app.Fragment;

import com.jalsarex.papay.TerminalActivity;

public class TerminalFragment extends Fragment {

    /**
     * Stays null until setActivity is called.
     */
    protected TerminalActivity terminal;

    public void setActivity(TerminalActivity activity) {
        this.terminal = activity;
    }
}
