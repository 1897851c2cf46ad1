/*
 * Shows the passenger's past rides in a list and lets a tapped ride open the driver rating screen.
 * onCreate fetches the rides on a worker thread with GetRideHistoryProfile, keyed by the passenger
 * id. It then posts back to the list's UI thread to hide the progress bar and either attach
 * MyArrayAdapter or reveal the empty-state view. The shared rides field is written by that thread
 * and read by the click listener and by the adapter's getView. The adapter creates an ImagesQue on
 * first use to download driver pictures, and onPause stops that queue's thread.
 */
package com.talteto.passenger.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.GetRideHistoryProfile;
import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.models.HistoricalRide;
import com.talteto.passenger.models.ImagesQue;
import com.talteto.passenger.models.out.BaseParams;

import java.util.ArrayList;

public class RideHistoryActivity extends Activity{
	
	public PassengerApplication app;
	final String TAG = "favorite";  
	ListView historyList;
	MyArrayAdapter<HistoricalRide> adapter;
	ArrayList<HistoricalRide> rides;
	ImagesQue imagesQue;
	
  	@Override
	public void onCreate(Bundle savedInstancesState) {
		super.onCreate(savedInstancesState);
		setContentView(R.layout.ride_history);
		
		historyList = (ListView)findViewById(R.id.historyList);
		
		app = (PassengerApplication) getApplication();
			
		// The server call runs off the main thread, and every view change is posted back through
		// historyList.post, because views may only be touched on the UI thread.
		new Thread() {
			@Override
			public void run () {
				GetRideHistoryProfile method = new GetRideHistoryProfile();
				BaseParams params = new BaseParams (app.getPassengerId());
				rides = method.callServer(params);
				
				historyList.post(new Runnable() {
					@Override
					public void run () {
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						// A failed call (null) and an empty history are handled alike: no adapter
						// is set and the "no items" view is shown instead.
						if (rides!=null && rides.size()!=0) {
							adapter = new MyArrayAdapter<HistoricalRide>(RideHistoryActivity.this, R.layout.favorite_driver_item, rides);
							historyList.setAdapter(adapter);
						}
						else 
							findViewById(R.id.noFavoriteDrivers).setVisibility(View.VISIBLE);
					}
				});
				
			}
		}.start();
		
		// The listener is set before any data exists, but rows only appear once the adapter is
		// attached, so rides is filled by the time a click arrives.
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("www", rides.get(position).taxiId);
				String name;
				// A ride with no driver name is shown as the anonymous string, matching what the
				// row itself displays.
				if (rides.get(position).driverName==null)
					name = getString(R.string.anonymous);
				else
					name = rides.get(position).driverName;
				
				DriverProfile profile = new DriverProfile();
				profile.name = name;
				profile.phone = rides.get(position).driverPhone;
				profile.taxiId = rides.get(position).taxiId;
				// HistoricalRide carries no licence number, so the profile gets an empty one.
				profile.licenseNo = "";
				profile.imageUrl = rides.get(position).driverImgUrl;
				profile.rating = rides.get(position).driverRating;
				
				Intent intent = new Intent (RideHistoryActivity.this, RateDriverActivity.class);
				intent.putExtra(PassengerApplication.DRIVER_PROFILE_EXTRA, profile);
				startActivity(intent);
				
			}
		});
	}

	public void finishClicked (View v) {
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// imagesQue stays null until the first row is drawn, so a screen with no rows has no
		// thread to stop.
		if (imagesQue!=null)
			imagesQue.stopThread();
	}
	
	
	
	public class MyArrayAdapter<T> extends ArrayAdapter {
    	   
        ArrayList<HistoricalRide> mRides;
        LayoutInflater mInflater;
       	public MyArrayAdapter(Context context, int resourceId, ArrayList<HistoricalRide> rides) {
       		super(context, resourceId, rides);
       		mRides = rides;
       		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
       	
       	@Override
       	public int getCount () {
       		// The row count comes from the list given at construction, so it matches what getView
       		// indexes.
       		return mRides.size();
       	}
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           
            View row = convertView;
            MyArrayAdapter<T>.ViewHolder vh; 
            
            // A new row is inflated and its child views are looked up once, then stored in the
            // tag; a recycled row reuses those lookups through getTag.
            if (convertView == null) {
            	row = mInflater.inflate(R.layout.ride_history_item, null);
            	vh = new ViewHolder(); 
            	vh.name = (TextView) row.findViewById(R.id.name);
            	vh.dest = (TextView) row.findViewById(R.id.dest);
            	vh.origin = (TextView) row.findViewById(R.id.origin);
            	vh.date = (TextView) row.findViewById(R.id.date);
            	vh.image = (ImageView) row.findViewById(R.id.driver_pic);
            	
            	row.setTag(vh);
            } 
            else
            	vh=(ViewHolder) row.getTag();
          
            final HistoricalRide hr = rides.get(position);
            
            if (hr.driverName==null) {
            	vh.name.setText(R.string.anonymous);
            }
            else {
            	vh.name.setText(hr.driverName);
            }
            if (hr.address!=null) {
            	vh.origin.setText(hr.address);
            }
            else vh.origin.setText("");
            // A destination stored as the literal text "null" is treated as missing and shown
            // blank, like a real null.
            if (hr.dest!=null && !hr.dest.equals("null")) {
            	vh.dest.setText(hr.dest);
            }
            else vh.dest.setText("");
            if (hr.date!=null) {
            	// Formats as the full month name, a two-digit day and a four-digit year.
            	vh.date.setText(DateFormat.format("MMMM dd, yyyy", hr.date)); // displays the date
            }
            else vh.date.setText("");
            
            // The image queue is created lazily on the first row so it can be handed this activity
            // as context.
            if (imagesQue==null)
            	imagesQue = new ImagesQue(RideHistoryActivity.this);
            
            // The full URL is the server image prefix plus the ride's relative path. A picture
            // already on disk is shown at once; otherwise the queue is asked to download it into
            // this row's ImageView, and rides without a path get the default taxi picture.
            if (hr.driverImgUrl!=null) {
            	String url = app.getImagesUrl()+hr.driverImgUrl;
            	Bitmap bmp = ImagesQue.loadFromFile(RideHistoryActivity.this, url);
            	if (bmp!=null)
            		vh.image.setImageBitmap(bmp);
            	else
            		imagesQue.addImage(url, vh.image);
            }
            else
            	vh.image.setImageResource(R.drawable.sample_taxi);
            
            return row;
        }
        
        /**
         * Caches a row's child views so a recycled row needs no further findViewById calls.
         */
        class ViewHolder { 
            public TextView name;
            public TextView dest;
            public TextView origin; 
            public TextView date; // for displaying the date
            public ImageView image; 
            
        }
        
    }
}
