/*
 * Order form for the currently selected taxi: it shows the pickup address from the "address" extra
 * and lets the passenger type a destination, with suggestions from addresses saved in the
 * addresses file. Close returns RESULT_CANCELED, and Order returns RESULT_OK with the typed text
 * in a "destination" extra; both then finish the screen. Without a current taxi the screen
 * finishes before any view is set up.
 */
package com.talteto.passenger.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talteto.passenger.MyAutoCompleteTextView;
import com.talteto.passenger.R;
import com.talteto.passenger.models.FileHandler;
import com.talteto.passenger.models.MyAddress;

import java.util.ArrayList;

public class MakeOrder extends BaseActivity {
    String address;
    String destination;
    TextView distance_from_me;
    public MainActivity temp;
    public Context mContext;
    TextView clientAddresstextView ;
    
    MyAutoCompleteTextView autoCompleteAddress;
    ArrayAdapter<MyAddress> adapter;
    Button taxiMoreInfoButton;
	ArrayList<MyAddress> historyAddressList;
    

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_order);

        // Null when the caller sent no address extra, in which case the pickup field shows empty
        // text.
        address = getIntent().getStringExtra("address");
        
        // without a selected taxi there is nothing to order
    	if ( app.currentTaxi == null ) {
    		// Returning right after finish keeps the rest of onCreate from running.
    		finish();
    		return;
    	}
        

        Log.i("Client Address", "Client Address is " + address);
        Log.i("Client Destination", "Client destination is " + destination);

        autoCompleteAddress = (MyAutoCompleteTextView)findViewById(R.id.client_order_destination_address);
        clientAddresstextView = (TextView) findViewById(R.id.client_order_pickup_address);
        clientAddresstextView.setText(address);
        
        Button orderButton = (Button) findViewById(R.id.client_order_button);
        Button clostButton = (Button) findViewById(R.id.client_order_btn_close);
        
        // populate the adapter
        historyAddressList = (ArrayList<MyAddress>)FileHandler.getObjectFromFile(this, FileHandler.ADDRESSES_FILE_NAME);
        // A null result is replaced by an empty list, so the adapter always has a list to wrap,
        // just without suggestions.
        if (historyAddressList == null) {
        	historyAddressList = new ArrayList<MyAddress>();
        }
        adapter = new ArrayAdapter<MyAddress>(this, R.layout.autocomlete_list_item, historyAddressList);
        autoCompleteAddress.setAdapter(adapter);
        
        // theese references are needed by the autocomplete text view to clean up when it has finished processing the data
        autoCompleteAddress.setAddressCheck(findViewById(R.id.addressCheck));
        autoCompleteAddress.setAddressProgressBar(findViewById(R.id.addressProgressBar));

        
     // listeners
        clostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A canceled result carries no intent, so the caller gets no destination.
            	setResult(RESULT_CANCELED);
            	finish();
            }
        });
        
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both branches store the field's text, so an empty field sends an empty string
            	// rather than null.
            	if(autoCompleteAddress.getText().toString().equals(""))
            		destination = "";
            	else
            		destination = autoCompleteAddress.getText().toString();
            	
                Intent intent = new Intent();
                intent.putExtra("destination", destination);
                // The result is set before finish so that it is delivered to the caller.
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        });
    }

}
