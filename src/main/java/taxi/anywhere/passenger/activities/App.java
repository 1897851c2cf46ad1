/*
 * Gives the base passenger application this build's drawable IDs for the icon, the logo and the
 * taxi map markers (normal, red and green, each plain or with a bubble). It also names the
 * activity subclasses from this package as the main and settings screens.
 */
package taxi.anywhere.passenger.activities;

import com.talteto.passenger.PassengerApplication;

public class App extends PassengerApplication {

	@Override
	public int getIconResourceId() {
		return R.drawable.icon;
	}

	@Override
	public int getLogoResourceId() {
		return R.drawable.logo;
	}
	
	@Override
	public int getTaxiOnMapNormalResourceId() {
		return R.drawable.taxi_on_map_normal;
	}

	@Override
	public int getTaxiOnMapRedResourceId() {
		return R.drawable.taxi_on_map_red;
	}
	
	@Override
	public int getTaxiOnMapRedBubbleResourceId() {
		return R.drawable.taxi_on_map_red_bubble;
	}
	
	@Override
	public int getTaxiOnMapGreenResourceId() {
		return R.drawable.taxi_on_map_green;
	}
	
	@Override
	public int getTaxiOnMapNormalBubbleResourceId() {
		return R.drawable.taxi_on_map_normal_bubble;
	}
	
	@Override
	public int getTaxiOnMapGreenBubbleResourceId() {
		return R.drawable.taxi_on_map_green_bubble;
	}
	
	@Override
	public String getWlVersion() {
		return null;
	}
	
	@Override
	public Class getMainActivity() {
		return MyMainActivity.class;
	}

	@Override
	public Class getSettingsActivity() {
		return MySettingsActivity.class;
	}
}
