/*
 * Serializable message with an id, sender, date, text content and a read flag.
 */
package com.talteto.passenger.models;

import java.io.Serializable;
import java.util.Calendar;

public class Message implements Serializable {

	public int id;
	
	public String from;
	
	public Calendar date;
	
	public String content;
	
	public boolean isRead;

    /**
     * Returns content as is, so string conversion shows only the message text.
     */
    @Override
    public String toString() {
        return content;
    }
}
