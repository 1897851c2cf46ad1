/*
 * Shows the passenger's saved favorite drivers, read from the favorites file, as a list with name,
 * a five-star rating and a picture. Tapping a row opens the rating screen for that driver, and a
 * long press asks for confirmation before removing the driver and writing the remaining list back
 * to the same file. Pictures come from a locally loaded bitmap when one exists for the image url,
 * otherwise from an ImagesQue created on the first row drawn and stopped in onPause. A null or
 * empty list shows the no-favorites view, and no list listeners are attached.
 */
package com.talteto.passenger.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.models.DriverProfile;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.ImagesQue;

import java.util.ArrayList;

public class FavoriteDriversActivity extends Activity {
	final String TAG = "favorite";
	public PassengerApplication application;
	ListView favoriteList;
	MyArrayAdapter<DriverProfile> adapter;
	ArrayList<DriverProfile> profiles;
	ImagesQue imagesQue;
	
	@Override
	public void onCreate(Bundle savedInstancesState){
		super.onCreate(savedInstancesState);
		setContentView(R.layout.favorite_dirvers);
		
		favoriteList = (ListView)findViewById(R.id.favoriteList);
		application = (PassengerApplication) getApplication();
		// A null result and an empty list both lead to the no-favorites view below.
		profiles = (ArrayList<DriverProfile>) FileHandler.getObjectFromFile(this, FileHandler.FAVORITE_DRIVERS_FILE_NAME);
		if (profiles != null && profiles.size()!=0){
			adapter = new MyArrayAdapter<DriverProfile>(this, R.layout.favorite_driver_item, profiles);
			favoriteList.setAdapter(adapter);
			favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(FavoriteDriversActivity.this, RateDriverActivity.class);
					// The whole profile at the tapped position is passed as an extra for the
					// rating screen to read.
					intent.putExtra(PassengerApplication.DRIVER_PROFILE_EXTRA, profiles.get(position));
					startActivity(intent);
				}
			});
			favoriteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// The dialog is not cancelable, so it closes only through OK or Cancel, and
					// Cancel changes nothing.
					AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteDriversActivity.this);
					builder.setMessage(R.string.delete_dialog)
					.setTitle(R.string.app_name)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (profiles != null){
									// Removes the entry through the adapter so the list redraws,
									// then rewrites the favorites file from profiles so the
									// deletion is kept on disk.
									adapter.remove(profiles.get(position));
									FileHandler.createObjectFile(FavoriteDriversActivity.this, FileHandler.FAVORITE_DRIVERS_FILE_NAME, profiles);
								}
								
					        }
					    })
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
					        }
					    });
					AlertDialog alert = builder.create();
					alert.show();
					// Returning true consumes the long press, so the item click listener does not
					// also open the rating screen.
					return true;
				}
			});
		}else{
			findViewById(R.id.noFavoriteDrivers).setVisibility(View.VISIBLE);
		}
		
		
	}
	/**
	 * Row adapter for favorites; getCount follows the list given at construction.
	 */
	public class MyArrayAdapter<T> extends ArrayAdapter{
		ArrayList<DriverProfile> mProfiles;
		LayoutInflater mInflater;
		public MyArrayAdapter(Context context, int layout, ArrayList<DriverProfile> profiles) {
			super(context, layout, profiles);
			
			mProfiles = profiles;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}



		@Override
		public int getCount() {
			return mProfiles.size();
		}
		
		/**
		 * Keeps a row's child views in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder{
			public TextView name;
			public Button phoneNumber;
			public ImageView[] stars;
			public ImageView image;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			View v = convertView;
			// A null convertView means there is no row to recycle, so one is inflated and its
			// views cached; otherwise the cached holder is reused.
			if (v == null){
				v = mInflater.inflate(R.layout.favorite_driver_item, null);
				vh = new ViewHolder();
				vh.name = (TextView)v.findViewById(R.id.name);
				vh.phoneNumber = (Button)v.findViewById(R.id.phone_number);
				vh.stars = new ImageView[5];
				vh.stars[0] = (ImageView) v.findViewById(R.id.star1);
				vh.stars[1] = (ImageView) v.findViewById(R.id.star2);
				vh.stars[2] = (ImageView) v.findViewById(R.id.star3);
				vh.stars[3] = (ImageView) v.findViewById(R.id.star4);
				vh.stars[4] = (ImageView) v.findViewById(R.id.star5);
				vh.image = (ImageView)v.findViewById(R.id.driver_pic);
				v.setTag(vh);
			}else{
				vh = (ViewHolder)v.getTag();
			}
			
			
			DriverProfile dp = profiles.get(position);
			if (dp.name == null)
				vh.name.setText(R.string.anonymous);
			else
				vh.name.setText(dp.name);
			
			// Star i turns green while i is at most the rating, so a rating of 2 lights stars 0 to
			// 2: three green and two gray.
			for (int i=0; i< vh.stars.length; i++){
				if (i <= dp.rating)
					vh.stars[i].setImageResource(R.drawable.client_driver_profile_green_star);
				else
					vh.stars[i].setImageResource(R.drawable.client_driver_profile_gray_star);
			}
			
			// Created lazily on the first row drawn and then shared by all rows.
			if (imagesQue == null)
				imagesQue = new ImagesQue(FavoriteDriversActivity.this);
			// A null or empty url shows the default picture; otherwise the full url is the
			// application's image base followed by the profile's path.
			if (dp.imageUrl == null || dp.imageUrl.equals(""))
				vh.image.setImageResource(R.drawable.sample_taxi);
			else{
				String url = application.getImagesUrl() + dp.imageUrl;
				Log.d("www","name=" + dp.name + " dp.imageUrl=" + dp.imageUrl);
				// A bitmap that loads from a local file for this url is shown at once; otherwise
				// the url and view go to the queue, which fills the view later.
				Bitmap bmp = ImagesQue.loadFromFile(FavoriteDriversActivity.this, url);
				if (bmp != null)
					vh.image.setImageBitmap(bmp);
				else
					imagesQue.addImage(url, vh.image);
			}
			return v;
		}
		
	}
	public void finishClicked(View v){
		finish();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Stops the queue's background thread when the screen leaves the foreground; the queue is
		// still null if no row was ever drawn.
		if (imagesQue != null)
			imagesQue.stopThread();
	}
}
