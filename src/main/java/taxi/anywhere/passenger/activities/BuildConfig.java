package taxi.anywhere.passenger.activities;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
