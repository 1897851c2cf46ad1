package taxi.anywhere.passenger.activities;

public final class Manifest {
	/**
	 * Each name here is scoped by this app's package name.
	 */
	public static final class permission {
		/**
		 * Permission to use Google Cloud Messaging
		 */
		public static final String C2D_MESSAGE = "taxi.anywhere.passenger.activities.permission.C2D_MESSAGE";
	}
}
