/*
 * Turns each CTDigitalService into a list row showing its name, its description and an icon
 * fetched over the network. getView reuses a recycled row when one is given, and otherwise wraps a
 * freshly inflated row layout. It then fills the text views and starts the icon fetch into the
 * row's FetchableImageView.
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

        public class FeaturedDatabasesAdapter extends ArrayAdapter<CTDigitalService> {
            int resource;
            Context context;
            FetchableImageView image;

            //Initialize adapter
            public FeaturedDatabasesAdapter(Context context, int resource, List<CTDigitalService> items) {
                super(context, resource, items);
                this.resource=resource;
                this.context = context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LinearLayout newView;

                // Get the data item for this position
                CTDigitalService digitalService = getItem(position);

                // Check if a view is being reused
                if (convertView == null) {
                    // If not, inflate a new one
                    newView = new LinearLayout(getContext());
                    String inflater = Context.LAYOUT_INFLATER_SERVICE;
                    LayoutInflater vi;
                    vi = (LayoutInflater) getContext().getSystemService( inflater );
                    vi.inflate(resource, newView, true);
                } else {
                    newView = (LinearLayout) convertView;
                }

                //Initialize display objects for name, description and icon
                TextView txtName = newView.findViewById(R.id.lblName);
                TextView txtDescription = newView.findViewById(R.id.lblDescription);
                FetchableImageView imgService = newView.findViewById(R.id.imgService);

                //Set the data for the particular service
                txtName.setText(digitalService.serviceName);
                txtDescription.setText(digitalService.serviceDescription);

                // Neither callback changes the row or reports the result anywhere.
                FetchableImageView.FetchableImageViewListener listener = new FetchableImageView.FetchableImageViewListener() {

                    @Override
                    public void onImageFetched(Bitmap bitmap, String identifier) {
                        bitmap.getWidth();
                    }

                    @Override
                    public void onImageFailure(String exceptionMessage) {
                    }
                };
                imgService.setListener(listener);
                // The icon address is a fixed base plus the service's Icon name and ".png", so an
                // Icon of "news" fetches news.png from that folder.
                imgService.setImage("https://assets.example/mobile-configurations/library/icons/" + digitalService.serviceImage + ".png", null);

                //Return the view to be displayed
                return newView;
            }

        }
