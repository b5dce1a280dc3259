/*
 * Renders each service as a list row: getView reuses a recycled row or builds a new one, fills in
 * the name and description, and loads the service's icon from a remote URL derived from
 * serviceImage.
 */
package com.pritetor.minutemanlibrarynetwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.minutemanlibrarynetwork.ctobjects.CTDigitalService;

import java.util.List;

public class DigitalCollectionsAdapter extends ArrayAdapter<CTDigitalService>{

	/**
	 * Layout id supplied by the activity and inflated into each newly built row.
	 */
	int resource;
	Context context;
	FetchableImageView image;
	
	//Initialize adapter
	public DigitalCollectionsAdapter(Context context, int resource, List<CTDigitalService> items) {
		super(context, resource, items);
		this.resource=resource;
		this.context=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout newView;
		CTDigitalService currentService = getItem(position);
		// New rows wrap the inflated layout in a fresh LinearLayout; because every row this
		// adapter returns is such a wrapper, the cast of a recycled convertView holds.
		if (convertView == null) {
			newView = new LinearLayout(getContext());
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, newView, true);
		} else {
			newView = (LinearLayout) convertView;
		}
		
		TextView name = (TextView) newView.findViewById(R.id.lblName);
		TextView description = (TextView) newView.findViewById(R.id.lblDescription);
		FetchableImageView serviceImage = (FetchableImageView) newView.findViewById(R.id.imgService);
		name.setText(currentService.serviceName);
		description.setText(currentService.serviceDescription);
		serviceImage.setListener(new FetchableImageView.FetchableImageViewListener() {

			@Override
			public void onImageFetched(Bitmap image, String contentLocation) {
				image.getWidth();
			}

			@Override
			public void onImageFailure(String contentLocation) {
			}
			
		});
		// The icon URL is the fixed prefix, then serviceImage, then ".png", e.g. "icon_x" becomes
		// ".../icons/icon_x.png"; the listener and the image are set again on every bind because
		// rows are recycled.
		serviceImage.setImage("https://cdn.example/mobile-configurations/library/icons/" + currentService.serviceImage + ".png", null);
		return newView;
	}
}
