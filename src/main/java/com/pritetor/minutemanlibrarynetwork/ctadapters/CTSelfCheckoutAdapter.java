package com.pritetor.minutemanlibrarynetwork.ctadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pritetor.minutemanlibrarynetwork.R;

import java.util.List;

/**
 * A self-checkout row, from a Bundle with the keys success, barcode, title and dueDate: the title
 * and due date, or that the item with that barcode was not checked out.
 */
public class CTSelfCheckoutAdapter extends ArrayAdapter<Bundle> {

    int resource;

    public CTSelfCheckoutAdapter(Context context, int resource, List<Bundle> checkouts) {
        super(context, resource, checkouts);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Bundle checkout = getItem(position);
        TextView lblTitle = cell.findViewById(R.id.lblTitle);
        TextView lblDueDate = cell.findViewById(R.id.lblDueDate);

        if (checkout.getBoolean("success")) {
            lblTitle.setText(checkout.getString("title"));
            lblDueDate.setText("Due Date: " + checkout.getString("dueDate"));
        } else {
            lblTitle.setText("Item " + checkout.getString("barcode"));
            lblDueDate.setText("Not checked out");
        }
        return cell;
    }
}
