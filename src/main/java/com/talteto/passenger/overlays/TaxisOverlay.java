package com.talteto.passenger.overlays;

import android.content.res.Resources;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * The taxi markers on the main map. Each item is drawn with its own mImageResId, and a tap runs the
 * item's own onTap runnable.
 */
public class TaxisOverlay extends ItemizedOverlay<MyOverlayItem> {
	Resources mResources;
	ArrayList<MyOverlayItem> mItems = new ArrayList<MyOverlayItem>();

	public TaxisOverlay(Resources resources, int defaultMarkerResId) {
		super(boundCenterBottom(resources.getDrawable(defaultMarkerResId)));
		mResources = resources;
	}

	/**
	 * Replaces every marker on the map with the given items.
	 */
	public void setItems(ArrayList<MyOverlayItem> items) {
		mItems = items;
		populate();
	}

	@Override
	protected MyOverlayItem createItem(int i) {
		MyOverlayItem item = mItems.get(i);
		item.setMarker(boundCenterBottom(mResources.getDrawable(item.mImageResId)));
		return item;
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	public boolean onTap(int index) {
		mItems.get(index).mOnTap.run();
		return true;
	}
}
