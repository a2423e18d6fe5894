/*
 * Lets the user switch two stored settings: auto-delete of completed reminders and a left-handed
 * layout. Each switch starts from the value read through DatabaseMethods. Each toggle writes "Y"
 * or "N" back at once, then confirms with an explanatory dialog when turned on or a toast when
 * turned off.
 */
package com.calranix.easydash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.calranix.easydash.database.DatabaseMethods;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        final Switch autoDeleteSwitch = (Switch) findViewById(R.id.autodeleteSwitch);

        final Switch leftHandedSwitch = (Switch) findViewById(R.id.lefthandedsetting);

        String autoDelete = new DatabaseMethods(getApplicationContext()).querySettings(new StringMethods().getAUTODELETE_SETTING());

        // An empty value or "N" means off and "Y" means on. Any other stored value leaves the
        // switch in its layout default.
        if (autoDelete.isEmpty() || autoDelete.equalsIgnoreCase("N")) {
             autoDeleteSwitch.setChecked(false);
        } else {
            if (autoDelete.equalsIgnoreCase("Y")) {
                autoDeleteSwitch.setChecked(true);
            }
        }

        // Uses the same Y/N reading rule as auto-delete.
        String leftHanded = new DatabaseMethods(getApplicationContext()).querySettings(new StringMethods().getLEFTHANDED_SETTING());

        if (leftHanded.isEmpty() || leftHanded.equalsIgnoreCase("N")) {
            leftHandedSwitch.setChecked(false);
        } else {
            if (leftHanded.equalsIgnoreCase("Y")) {
                leftHandedSwitch.setChecked(true);
            }
        }

        // Listeners are attached only after the initial state is set, so restoring the switches
        // neither rewrites the database nor shows a message.
        autoDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // The key comes from the same StringMethods getter used for the read above, so
                    // reads and writes address the same setting.
                    new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getAUTODELETE_SETTING(), "Y");
                    showDialog("Completed reminders will be deleted from a tab.");

                } else {

                    new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getAUTODELETE_SETTING(), "N");
                    Toast.makeText(SettingsActivity.this, "Autodelete Off", Toast.LENGTH_SHORT).show();

                }

            }
        });

        leftHandedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getLEFTHANDED_SETTING(), "Y");
                    showDialog("Favorite, Reminder, Repeat, and Media icons will be moved to the left of screen for easier left-handed use.");

                } else {
                    new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getLEFTHANDED_SETTING(), "N");
                    Toast.makeText(SettingsActivity.this, "Left-handed Off", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Builds a one-button alert whose OK only dismisses it, so it informs without changing
     * anything.
     */
    private void showDialog(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

}
