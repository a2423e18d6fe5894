package com.calranix.easydash;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter over a list of strings. The list is shared, not copied, so entries added to it
 * later show after notifyDataSetChanged.
 */
public class SpinnerNavigationAdapter extends ArrayAdapter<String> {

    public SpinnerNavigationAdapter(ArrayList<String> items, Context context) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
