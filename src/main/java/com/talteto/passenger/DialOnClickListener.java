/*
 * Places a phone call to the stored number by starting an ACTION_CALL intent from the stored
 * context when the view is clicked.
 */
package com.talteto.passenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class DialOnClickListener implements View.OnClickListener {

	String mPhoneNum;
	Context mContext;

	public DialOnClickListener(Context context, String phoneNum) {
		mPhoneNum = phoneNum;
		mContext = context;
	}

	@Override
	public void onClick(View v) {
			// An empty number makes the click do nothing, and a null number throws here.
			if (!mPhoneNum.equals("")) {

				Uri number = Uri.parse("tel:" + mPhoneNum);
				Intent dial = new Intent(Intent.ACTION_CALL, number);
				mContext.startActivity(dial);
			}
		}

}
