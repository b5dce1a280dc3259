/*
 * Builds each row of the branch list. A row is either a recycled view or a new LinearLayout
 * wrapping the inflated row layout. The row's text fields are filled from the branch at that
 * position. The position is also stored as the tag on the address, phone and website fields and on
 * both buttons, so BranchActivity's onBranch handlers can find the branch for a tapped view.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.minutemanlibrarynetwork.ctobjects.CTLibraryBranch;

import java.util.List;

public class BranchAdapter extends ArrayAdapter<CTLibraryBranch> {
    Context 		appContext;
    int 			resource;
    String 			response;

    public BranchAdapter(Context context, int resource, List<CTLibraryBranch> data)
    {
        super(context, resource, data);

        appContext =  context;
        this.resource = resource;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        LinearLayout                     cell;                               //  Individual cell in the branch list
        TextView                            txtLibraryName;
        TextView                            txtLibraryAddress;
        TextView                            txtLibraryPhone;
        TextView                            txtLibraryWebsite;
        TextView                            txtLibraryHours;
        Button                              directionsButton;
        Button                              callButton;
        CTLibraryBranch					library;

        // Reads from the list given to the constructor, so it sees whatever the activity has added
        // to that list.
        library =  getItem(i);

        //	Get cell for row
        if (v == null) {
            // A new row is a LinearLayout with the row layout inflated into it and attached, so
            // every view lookup and cast below works on that wrapper.
            cell =  new LinearLayout(this.getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi =  (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, cell, true);
        }
        else {
            // A recycled view is always one this method built earlier, so the cast to LinearLayout
            // holds.
            cell =  (LinearLayout)v;
        }
        txtLibraryName = cell.findViewById(R.id.txtLibraryName);
        txtLibraryAddress = cell.findViewById(R.id.txtLibraryAddress);
        txtLibraryPhone = cell.findViewById(R.id.txtLibraryPhone);
        txtLibraryWebsite = cell.findViewById(R.id.txtLibraryWebsite);
        txtLibraryHours = cell.findViewById(R.id.txtLibraryHours);
        directionsButton = cell.findViewById(R.id.directionsButton);
        callButton = cell.findViewById(R.id.callButton);

        txtLibraryHours.setText(library.hours);
        txtLibraryName.setText(library.name);
        txtLibraryAddress.setText(library.address);
        txtLibraryWebsite.setText(library.website);

        // The tags are reset on every call, so a recycled row always points to its current
        // position and not the one it showed before.
        txtLibraryWebsite.setTag(i);
        txtLibraryAddress.setTag(i);
        txtLibraryPhone.setTag(i);
        directionsButton.setTag(i);
        callButton.setTag(i);

        txtLibraryPhone.setText(library.phone);
        return cell;
    }
}
