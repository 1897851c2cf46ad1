/*
 * Fetches every rating for one driver on a background thread and lists them, with the rater's
 * name, comment, date and one to five stars on each row. If the result is missing or empty, a "no
 * ratings" view is shown instead. The screen closes at once if no driver id was passed.
 */
package com.talteto.passenger.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.GetDriverRating;
import com.talteto.passenger.models.DriverRating;
import com.talteto.passenger.models.out.DriverParams;

import java.util.ArrayList;

public class DriverRatingActivity extends BaseActivity {

	final String TAG = "splash";

	public PassengerApplication application;
	ListView ratingList;
	String driverId;
	/**
	 * Written by the worker thread and given to the adapter, and getView also reads rows through
	 * this field.
	 */
	ArrayList<DriverRating> ratings;
	MyArrayAdapter<DriverRating> adapter;
	View progressBar;
	
	@Override
	public void onCreate(Bundle savedInstancesState) {
		super.onCreate(savedInstancesState);
		setContentView(R.layout.dirver_rating);
		ratingList = (ListView)findViewById(R.id.ratingList);
		progressBar = findViewById(R.id.progressBar);
		
		application = (PassengerApplication)getApplication();
		
		driverId = getIntent().getStringExtra(PassengerApplication.DRIVER_ID_EXTRA);
		if (driverId == null) {
			finish();
		}
		else {
			new Thread() {
				public void run() {
					GetDriverRating method = new GetDriverRating();
					DriverParams params = new DriverParams(application.getPassengerId(), driverId);
					ratings = (ArrayList<DriverRating>)method.callServer(params);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							// A failed call (null) and an empty list are handled the same way, and
							// the spinner is hidden in both cases.
							if (ratings != null && ratings.size() != 0) {
								adapter = new MyArrayAdapter<DriverRating>(DriverRatingActivity.this, R.layout.driver_rating_item, ratings);
								ratingList.setAdapter(adapter);
							}
							else {
								findViewById(R.id.noRatings).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}.start();
		}
	}
	
	public void finishClicked(View v) {
		finish();
	}

	/**
	 * Recycles row views and keeps each row's child views in a ViewHolder stored as the view's
	 * tag, so findViewById runs only once per inflated row.
	 */
	public class MyArrayAdapter<T> extends ArrayAdapter {
		class ViewHolder {
			public TextView name;
			public TextView comment;
			public TextView date;
			public ImageView[] stars;
		}

		ArrayList<DriverRating> mRatings;
		LayoutInflater mInflater;

		public MyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<DriverRating> ratings) {
			super(context, textViewResourceId, ratings);
			mRatings = ratings;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count comes from the list given to the constructor.
			return mRatings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row is inflated and its lookups are cached in a holder, while a recycled row
			// takes its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.driver_rating_item, null);
				vh = new ViewHolder();
				vh.name = (TextView)convertView.findViewById(R.id.name);
				vh.comment = (TextView)convertView.findViewById(R.id.comment);
				vh.date = (TextView)convertView.findViewById(R.id.date);
				vh.stars = new ImageView[5];
				vh.stars[0] = (ImageView)convertView.findViewById(R.id.star1);
				vh.stars[1] = (ImageView)convertView.findViewById(R.id.star2);
				vh.stars[2] = (ImageView)convertView.findViewById(R.id.star3);
				vh.stars[3] = (ImageView)convertView.findViewById(R.id.star4);
				vh.stars[4] = (ImageView)convertView.findViewById(R.id.star5);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			DriverRating ur = ratings.get(position);
			
			if (ur.name == null) {
				vh.name.setText(R.string.anonymous);
			}
			else {
				vh.name.setText(ur.name);
			}
			
			// A null comment or the literal text "null" blanks the field. It is set on every call
			// so that a recycled row does not keep the previous comment.
			if (ur.comment == null || ur.comment.equals("null")) vh.comment.setText("");
			else vh.comment.setText(ur.comment);
			
			// The pattern gives the full month name, a two-digit day and a four-digit year.
			vh.date.setText(DateFormat.format("MMMM dd, yyyy", ur.date));
			
			// Every star is reset on each call because rows are reused: a rating of 3 turns stars
			// 0 to 2 green and stars 3 and 4 gray.
			for (int i = 0; i < vh.stars.length; i++) {
				if (i < ur.rating) {
					vh.stars[i].setImageResource(R.drawable.client_driver_profile_green_star);
				}
				else {
					vh.stars[i].setImageResource(R.drawable.client_driver_profile_gray_star);
				}
			}
			
			return convertView;
		}
	}
}
