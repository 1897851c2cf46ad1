package com.talteto.passenger.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order made by the passenger, as the server returned it, with the pickup address and point.
 */
public class Order implements Parcelable {
	public int orderId;
	public boolean succeeded;
	public String errorMessage;
	public String address;
	public double lat;
	public double lon;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Order(Parcel) must read these in exactly this order.
		out.writeInt(orderId);
		out.writeByte((byte) (succeeded ? 1 : 0));
		out.writeString(errorMessage);
		out.writeString(address);
		out.writeDouble(lat);
		out.writeDouble(lon);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	private Order(Parcel in) {
		orderId = in.readInt();
		succeeded = in.readByte() != 0;
		errorMessage = in.readString();
		address = in.readString();
		lat = in.readDouble();
		lon = in.readDouble();
	}

	public Order() {
	}

}
