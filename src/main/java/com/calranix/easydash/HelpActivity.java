/*
 * Displays the help text from StringMethods in a padded TextView, wrapped in a ScrollView so help
 * longer than the screen can be scrolled rather than cut off.
 */
package com.calranix.easydash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the help text, one entry per line.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        helpText.setPadding(32, 32, 32, 32);
        helpText.setText(new StringMethods().gethelpStep());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(helpText);
        setContentView(scrollView);
    }
}
