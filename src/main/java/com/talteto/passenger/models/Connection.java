/*
 * Plain holder for connection values: success flag, unread feed count, upgrade code and message,
 * trial flag, image prefix and push id.
 */
package com.talteto.passenger.models;

public class Connection {
	public boolean succeeded;
	public int unreadFeedCount;
	public String errorMessage;
	public int upgrade;
	public String upgradeMessage;
	public boolean trial;
	public String imagePrefix;
	public String pushId;
}
