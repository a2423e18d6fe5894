package com.calranix.easydash;

import android.content.Context;

import java.util.ArrayList;

/**
 * The repeat-unit and backed-up-tab spinners list their strings the same way as the tab spinner.
 */
public class RepeatSpinnerAdapter extends SpinnerNavigationAdapter {

    public RepeatSpinnerAdapter(ArrayList<String> items, Context context) {
        super(items, context);
    }
}
