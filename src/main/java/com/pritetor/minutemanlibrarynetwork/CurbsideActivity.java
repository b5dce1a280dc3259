/*
 * Curbside menu for one patron account. The account arrives as Gson JSON in the CHOSENACCOUNT
 * extra, and the patron name is shown. Each of the three buttons opens WebViewActivity with the
 * account re-serialized and its own logMethod code: "0", "1" or "2".
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.minutemanlibrarynetwork.ctactivities.CTBaseActivity;
import com.google.gson.Gson;

public class CurbsideActivity extends CTBaseActivity {

    protected LinearLayout contentView;

    CTPatronAccount chosenAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "CURBSIDE";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_curbsidechoice);
        stub.inflate();

        super.onCreate(savedInstanceState);

        lblTopTitle.setText("Curbside");

        // We should have received the chosen account from our previous activity.
        chosenAccount = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        // If the extra was missing, chosenAccount is null; the catch then leaves the name label
        // unset instead of crashing.
        try {
            TextView lblUserName = (TextView) findViewById(R.id.lblPatronName);
            lblUserName.setText(chosenAccount.name);
        } catch (Exception exc) {}



    }

    /**
     * The three handlers differ only in the logMethod string, which WebViewActivity receives to
     * choose its action.
     */
    public void onBookPickup(View v) {
        Intent myIntent = new Intent(this, WebViewActivity.class);
        myIntent.putExtra("logMethod", "0");
        myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        startActivity(myIntent);
    }

    public void onManageReservations(View v) {
        Intent myIntent = new Intent(this, WebViewActivity.class);
        myIntent.putExtra("logMethod", "1");
        myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        startActivity(myIntent);
    }

    public void onCheckIn(View v) {
        Intent myIntent = new Intent(this, WebViewActivity.class);
        myIntent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        myIntent.putExtra("logMethod", "2");
        startActivity(myIntent);
    }



}
