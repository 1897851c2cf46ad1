/*
 * Order status snapshot that can travel in an Android Parcel. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order, since a Parcel stores no field names.
 * succeeded and errorMessage are not written, so an unparcelled copy has them false and null. The
 * platform uses CREATOR to rebuild instances.
 */
package com.talteto.passenger.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderStatus implements Parcelable {
	public int status;
	public boolean succeeded;
	public int eta;
	public double lat;
	public double lon;
	public int orderAge;
	public int vMsgId;
	public int timeRemaining;
	public String errorMessage;
	public String taxiId;
	
	/**
	 * Status codes to compare against status: completed is -1, made 0, accepted 1, rejected 2,
	 * canceled 3.
	 */
	public static int ORDER_STATUS_COMPLETED = -1;
	public static int ORDER_STATUS_MADE = 0;
	public static int ORDER_STATUS_ACCEPTED = 1;
	public static int ORDER_STATUS_REJECTED = 2;
	public static int ORDER_STATUS_CANCELED = 3;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is status, eta, lat, lon, orderAge, vMsgId, timeRemaining, taxiId; a new
		// field must be added at the same position in the reading constructor.
		out.writeInt(status);
		out.writeInt(eta);
		out.writeDouble(lat);
		out.writeDouble(lon);
		out.writeInt(orderAge);
		out.writeInt(vMsgId);
		out.writeInt(timeRemaining);
		// writeString accepts null, and readString then gives back null.
		out.writeString(taxiId);
	}

	public static final Parcelable.Creator<OrderStatus> CREATOR = new Parcelable.Creator<OrderStatus>() {
		@Override
		public OrderStatus createFromParcel(Parcel in) {
			return new OrderStatus(in);
		}

		@Override
		public OrderStatus[] newArray(int size) {
			return new OrderStatus[size];
		}
	};

	/**
	 * Reads in exactly the write order; swapping two reads would give each field the other's
	 * bytes.
	 */
	private OrderStatus(Parcel in) {
		status = in.readInt();
		eta = in.readInt();
		lat = in.readDouble();
		lon = in.readDouble();
		orderAge = in.readInt();
		vMsgId = in.readInt();
		timeRemaining = in.readInt();
		taxiId = in.readString();
	}
	

	/**
	 * Leaves every field at its Java default of 0, false or null.
	 */
	public OrderStatus() {
	}

}
