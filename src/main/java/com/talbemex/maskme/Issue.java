/*
 * Holds one history entry as four plain strings with getters and setters. Every field, the row id
 * included, is kept as text and is null until set.
 */
package com.talbemex.maskme;

// One saved picture: its row id, date and time, name and image path
public class Issue
{
	String rowId;
	String dateTime;
	String name;
	String imagePath;

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
