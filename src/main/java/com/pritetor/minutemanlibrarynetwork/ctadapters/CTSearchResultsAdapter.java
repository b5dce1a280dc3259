/*
 * An ArrayAdapter that fills one row per CTSearchResult, reusing recycled row views from the
 * caller-given layout.
 */
package com.pritetor.minutemanlibrarynetwork.ctadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.pritetor.minutemanlibrarynetwork.R;

import java.util.List;

/**
 * A catalog result row: title, author, material and call number.
 */
public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {

    /**
     * Kept so getView can inflate the same layout given to the constructor; it must contain
     * lblTitle, lblAuthor, lblMaterial and lblCallNumber.
     */
    int resource;

    public CTSearchResultsAdapter(Context context, int resource, List<CTSearchResult> results) {
        super(context, resource, results);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; all four texts are overwritten for each position, so no stale
        // text survives.
        View cell = convertView;
        if (cell == null) {
            // attachToRoot is false because the list adds the row itself, while the parent still
            // supplies the layout params.
            cell = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        CTSearchResult result = getItem(position);

        ((TextView) cell.findViewById(R.id.lblTitle)).setText(result.title);
        ((TextView) cell.findViewById(R.id.lblAuthor)).setText(result.author);
        ((TextView) cell.findViewById(R.id.lblMaterial)).setText(result.material);
        ((TextView) cell.findViewById(R.id.lblCallNumber)).setText(result.callNumber);
        return cell;
    }
}
