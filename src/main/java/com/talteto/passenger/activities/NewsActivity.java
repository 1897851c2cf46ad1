/*
 * Shows the passenger's news messages fetched from the server. onCreate starts a worker thread
 * that calls GetMessages with the passenger id, then posts back to the UI thread to hide the
 * progress bar and show either the list or the no-messages view. The messages field is written on
 * the worker thread and read only inside the posted runnable, which runs after that write.
 */
package com.talteto.passenger.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talteto.passenger.PassengerApplication;
import com.talteto.passenger.R;
import com.talteto.passenger.api.GetMessages;
import com.talteto.passenger.models.Message;
import com.talteto.passenger.models.out.BaseParams;

import java.util.ArrayList;

public class NewsActivity extends BaseActivity {
	
	ListView listView;
	PassengerApplication application;
	View progressBar;
	ArrayList<Message> messages;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		
		progressBar = findViewById(R.id.progressBar);
		listView = (ListView)findViewById(R.id.listView);
		application = (PassengerApplication) getApplication();
		
		// load messages.
		new Thread(){
			@Override
			public void run(){
				GetMessages method = new GetMessages();
				BaseParams params = new BaseParams(application.getPassengerId());
				messages = (ArrayList<Message>) method.callServer(params);
				// View changes must happen on the UI thread, so the result is applied in a
				// runnable posted there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (messages == null || messages.size()==0){
							findViewById(R.id.noMessages).setVisibility(View.VISIBLE);
						}else{
							MyArrayAdapter<Message> adapter = new MyArrayAdapter<Message>(NewsActivity.this, R.layout.news_list_item, messages);
							listView.setAdapter(adapter);
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Message row adapter that keeps a holder with the title and date views in each row's tag.
	 */
	public class MyArrayAdapter<T> extends ArrayAdapter{
		ArrayList<Message> mMessages;
		LayoutInflater mInflater;
		public MyArrayAdapter(Context context, int layout, ArrayList<Message> messages) {
			super(context, layout, messages);
			
			mMessages = messages;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}



		@Override
		public int getCount() {
			return mMessages.size();
		}
		
		class ViewHolder{
			public TextView title;
			public TextView date;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			View v = convertView;
			if (v == null){
				v = mInflater.inflate(R.layout.news_list_item, null);
				vh = new ViewHolder();
				vh.title = (TextView)v.findViewById(R.id.title);
				vh.date = (TextView)v.findViewById(R.id.date);
				v.setTag(vh);
			}else{
				vh = (ViewHolder)v.getTag();
			}
			
			
			Message msg = mMessages.get(position);
			// A missing content and the literal text "null" both give an empty title.
			if (msg.content == null || msg.content.equals("null"))
				vh.title.setText("");
			else
				vh.title.setText(msg.content);
			
			// The date is shown as the full month name, a two-digit day and a four-digit year;
			// rows without a date are cleared so a recycled row does not keep an older date.
			if (msg.date != null)
				vh.date.setText(DateFormat.format("MMMM dd, yyyy", msg.date));
			else
				vh.date.setText("");
			
			return v;
		}
		
	}
	public void finishClicked(View v){
		finish();
	}
}
