/*
 * Address entry field that turns typed text or a map point into an address and reports it to
 * listeners. Pressing Enter matches the text against adapter items or, failing that, geocodes it
 * near the app's current lat/lon on a worker thread; picking a dropdown item reports that item
 * directly. retrieveAddress reverse-geocodes a GeoPoint through the server API and disables input
 * until the result is posted back on the UI thread. handleProgressAndCheck toggles two optional
 * views, a progress indicator and a check mark. The activateOnTextChanged flag stops the text
 * watcher from hiding them while text is set in code.
 */
package com.talteto.passenger;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.google.android.maps.GeoPoint;
import com.talteto.passenger.api.GetReverseGeoLocation;
import com.talteto.passenger.models.MyAddress;
import com.talteto.passenger.models.ReverseGeoAddress;
import com.talteto.passenger.models.out.ReverseGeoLocationParams;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyAutoCompleteTextView extends AutoCompleteTextView {
    public static final String TAG = "MyAutoCompleteTextView";
	/**
	 * Kept alongside the superclass adapter so getGeolocationAddress can scan its items as
	 * MyAddress. It must be set before Enter is handled.
	 */
	ArrayAdapter mAdapter;
    OnAddressSelected mOnAddressSelected;
    RetrieveAddressListener mRetrieveAddressListener;
    Context mContext;
    String clientAddress;
    
    View mAddressProgressBar;
    View mAddressCheck;


    @Override
    public void setAdapter(ListAdapter adapter) {

    	// Every adapter is routed to the ArrayAdapter overload, so a ListAdapter of any other type
    	// fails with ClassCastException.
    	setAdapter((ArrayAdapter)adapter);
    }

    public void setAdapter(ArrayAdapter adapter) {

        super.setAdapter(adapter);
        mAdapter=adapter;
    }

    
    public void setOnAdressSelected(OnAddressSelected onAddressSelected){
		mOnAddressSelected = onAddressSelected;
	}
    
    public void setRetrieveAddressListener(RetrieveAddressListener retrieveAddressListener) {
    	mRetrieveAddressListener=retrieveAddressListener;
    }
    
    public RetrieveAddressListener getRetrieveAddressListener() {
    	return mRetrieveAddressListener;
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        
        addTextChangedListener(new MyTextWatcher());
       
        setOnClickListener(new View.OnClickListener() {
			// Local toggle state: odd clicks open the dropdown and even clicks close it, however
			// the list was closed in between.
			boolean isShown= false;
			@Override
			public void onClick(View v) {
				if (!isShown) {
					showDropDown();
					isShown = true;
				}
				else {
					dismissDropDown();
					isShown = false;
				}
				
			}
		});
        
        setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandled = false;
				// Both key-down and key-up of Enter are consumed for non-empty text, but the
				// lookup runs only on key-up, so it runs once per press. Empty text is left
				// unhandled.
				if((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					if (!getText().toString().equals("")) {
						if (event.getAction() == KeyEvent.ACTION_UP)
							getGeolocationAddress(getText().toString());
						isHandled = true;
						removeKeyboard();
					}
				}
				return isHandled;
			}
		});
        
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            removeKeyboard();
				handleProgressAndCheck(false, true, "onItemClickListener");

				if(mOnAddressSelected != null){
		    		// Adapter items must be MyAddress, as the cast assumes.
		    		mOnAddressSelected.onAddressSelected(((MyAddress)parent.getAdapter().getItem(position)));
			    }
				
			}
		});

    }
    
    
    // Filtering is disabled; the adapter's items are shown unfiltered.
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    } 

    class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			// An empty field shows the enter_address prompt; any text switches the stored hint to
			// getting_address.
			if (editable.length() == 0) {
				setHint(R.string.enter_address);
			}
			else {
				setHint(R.string.getting_address);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// User edits hide both the progress view and the check view.
			if (activateOnTextChanged) {
				handleProgressAndCheck(false, false, "textWatcher");
			}
		}
	}


	public void setAddressProgressBar(View view) {
		Log.d(TAG, "mAddressProgressBar ="+mAddressProgressBar);
		mAddressProgressBar = view;
		
	}
	
	public void setAddressCheck(View view) {
		mAddressCheck = view;
		
	}
	
	
	/**
	 * An exact match with an adapter item's mAddress is reported at once. Otherwise Geocoder is
	 * queried off the UI thread for up to 5 results, and the first result is reported.
	 */
	public void getGeolocationAddress(final String address) {
		
		handleProgressAndCheck(true, false, "getGeolocationAddress");
		for (int i=0; i < mAdapter.getCount(); i++) {
			String thisAddress = ((MyAddress)mAdapter.getItem(i)).mAddress;
			if (address.equals(thisAddress)) {
				handleProgressAndCheck(false, true, "getGeolocationAddress");

				if(mOnAddressSelected != null) {
		    		mOnAddressSelected.onAddressSelected((MyAddress)mAdapter.getItem(i));
			    }
				return;
			}
		}
		
        new Thread() {
        	 @Override
			public void run() {
        		// Half-width, in degrees, of the search box around the app's stored position. With
        		// lat 32.08 the box spans 32.075 to 32.085.
        		double accuracy = 0.005;
        		 Geocoder geocoder=new Geocoder(mContext, Locale.US);
					try {
						// On a null list nothing is posted, so the progress view stays as it was.
						final List<Address> addresses=geocoder.getFromLocationName(address,5, 
								PassengerApplication.getInstance().lat-accuracy, PassengerApplication.getInstance().lon-accuracy,
								PassengerApplication.getInstance().lat+accuracy, PassengerApplication.getInstance().lon+accuracy);
						if (addresses != null) {
							//call on the UI thread
							post(new Runnable() {
								
								@Override
								public void run() {
									
									if (addresses.size()>0) {
										handleProgressAndCheck(false, true, "getGeolocationAddress");
										// The reported address keeps the field's current text, not
										// the geocoder's formatted line, and pairs it with the
										// first result's coordinates.
										MyAddress myAddress = new MyAddress(getText().toString(), addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
										if(mOnAddressSelected != null){
								    		mOnAddressSelected.onAddressSelected(myAddress);
									    }
									}
									else {
										handleProgressAndCheck(false, false, "getGeolocationAddress");
									}
						            
								}
							});

						}
					} catch (IOException e) {
						e.printStackTrace();
						// On a geocoder I/O failure the spinner is hidden, no check is shown and
						// listeners are not called.
						post(new Runnable() {
							public void run() {
								handleProgressAndCheck(false, false, "getGeolocationAddress");
							}
						});
					}

        	}
        }.start();
	}
	
	
	/**
	 * False while retrieveAddress writes the text, so its own setText calls do not hide the
	 * indicators.
	 */
	boolean activateOnTextChanged = true;
	
	public void retrieveAddress(final GeoPoint mygp){
		activateOnTextChanged = false;
		handleProgressAndCheck(true, false, "retrieveAddress");

		// The text is cleared so the getting_address hint is visible while waiting.
		setText("");
		setHint(R.string.getting_address);
		setEnabled(false);
		removeKeyboard();

        new Thread() {
        	 @Override
			public void run() {
				// Called on the new thread, not the UI thread.
				ReverseGeoAddress rga=getClientAddress(mygp);
				if(rga!=null && rga.address!=null){
					
					// A range such as 10-14 is replaced in the address by the single number 12 via
					// getHouseNum. A result of -1 keeps the text as is.
					int houseNum = getHouseNum(rga.houseNum);
					if (houseNum != -1) {
						clientAddress = rga.address.replace(rga.houseNum, houseNum+"");
					}
					else{
						clientAddress = rga.address;
					}
					// Both branches re-enable input and restore activateOnTextChanged. The failure
					// branch below reports null to the listener.
					post(new Runnable() {
			            public void run() {
			                setEnabled(true);
			                setText(clientAddress);
			                activateOnTextChanged = true;
							handleProgressAndCheck(false, true, "retrieveAddress");
			                
			                if(mRetrieveAddressListener !=null){
			                	mRetrieveAddressListener.onAddressFound(clientAddress);
			                }
			            }
					});
				}
				else{
					post(new Runnable() {
			            public void run() {
			                setEnabled(true);
			                setText("");
			                activateOnTextChanged = true;
							handleProgressAndCheck(false, false, "retrieveAddress");

			                if(mRetrieveAddressListener !=null){
			                	mRetrieveAddressListener.onAddressFound(null);
			                }
			            }
					});
				}
        	}
        }.start();
	}

	/**
	 * Turns a house-number range "a-b" into one number at its middle with the parity of its ends.
	 * For example, 2-8 gives 5, which is bumped to 6; 3-9 gives 6, bumped to 7; mixed parity such
	 * as 2-7 gives 4. Returns -1 for null, for anything without exactly two parts, and for
	 * non-integers.
	 */
	public static int getHouseNum(String houseNumString) {
		int houseNum = -1;
		if (houseNumString!=null) {
			String [] splits = houseNumString.split("-");
			if (splits.length==2) {
				int num1, num2;
				try {
					 num1 = Integer.parseInt(splits[0]);
					 num2 = Integer.parseInt(splits[1]);
				}
				catch (Exception e) {
					return houseNum;
				}
				if (num1%2==0 && num2%2 ==0) {
					houseNum = (num1+num2)/2;
					if (houseNum%2==1)
						houseNum++;
				}
				else if (num1%2==1 && num2%2 ==1) {
					houseNum = (num1+num2)/2;
					if (houseNum%2==0)
						houseNum++;
				}
				else
					houseNum = (num1+num2)/2;
			}
		}
		
		return houseNum;
	}
	
    private ReverseGeoAddress getClientAddress(GeoPoint mygp) {
		GetReverseGeoLocation getReverseGeoLocation = new GetReverseGeoLocation();
		// GeoPoint stores microdegrees, so dividing by 1e6 gives degrees; 32080000 becomes 32.08.
		ReverseGeoLocationParams params = new ReverseGeoLocationParams(mygp.getLatitudeE6()/1e6, mygp.getLongitudeE6()/1e6);
		return (ReverseGeoAddress) getReverseGeoLocation.callServer(params);
	}
    
    
    public void removeKeyboard() {
    	
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		    // Hides the soft keyboard for this view's window and closes any open suggestion list.
		    imm.hideSoftInputFromWindow(getWindowToken(), 0);
		    dismissDropDown();
	}
    
    
    /**
     * Shows or hides the progress view and the check view independently. A view that was never set
     * is only logged, with the caller's label in details, so callers need not guard for it.
     */
    public void handleProgressAndCheck(boolean showProgress, boolean showCheckbox, String details) {
    	if (mAddressProgressBar != null) {
    		if (showProgress)
    			mAddressProgressBar.setVisibility(View.VISIBLE);
    		else
    			mAddressProgressBar.setVisibility(View.GONE);
    	}
    	else
    		Log.w(TAG, "something is wrong: mAddressProgressBar=" + mAddressProgressBar + " details=" + details);

    	if (mAddressCheck != null) {
    			
    		if (showCheckbox)
    			mAddressCheck.setVisibility(View.VISIBLE);
    		else
    			mAddressCheck.setVisibility(View.GONE);	    		
    	}
    	else 
    		Log.w(TAG, "something is wrong: mAddressCheck=" + mAddressCheck + " details=" + details);
    }
    
    public interface OnAddressSelected {
    	/**
    	 * Receives the chosen address with its coordinates, whether from a dropdown pick, an exact
    	 * match or a geocoded result.
    	 */
    	public void onAddressSelected(MyAddress myAddress);
    }
    
    public interface RetrieveAddressListener {
    	/**
    	 * Receives the reverse-geocoded text, or null when the lookup failed.
    	 */
    	public void onAddressFound(String address);
    }

}
