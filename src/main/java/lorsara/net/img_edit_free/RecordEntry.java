/*
 * Parses campaign records and keeps only those still within a week of their date. The constructor
 * fills fields by position, so a short line keeps defaults for its missing tail. filterByDate
 * nulls out expired entries in the caller's array. It then returns fresh copies made through
 * copyFrom, which share strings and thumbnails with the originals.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;

import java.util.Calendar;

/**
 * One campaign record parsed from an '&'-separated line: id, date, size, provider, url,
 * description, quantity, entryCount, winnerId, then any number of imageUrls.
 */
public class RecordEntry {
	int id;
	String date = "";
	String provider = "";
	String url = "";
	String description = "";
	String winnerId = "";
	String size = "";
	String[] imageUrls = new String[]{};
	int quantity;
	int entryCount;
	Bitmap thumbnail = null;

	/**
	 * An empty line leaves id -1 and zero counts. A non-numeric id, quantity or entryCount throws
	 * NumberFormatException.
	 */
	RecordEntry(String record) {
		super();
		quantity = 0;
		entryCount = 0;
		id = -1;
		// An empty string skips all parsing; filterByDate uses this to make blank entries that
		// copyFrom then fills.
		if(!record.equals("")) {
			// split drops trailing empty fields, so "5&x&&" yields two entries and every later
			// field keeps its default.
			String[] entries = record.split("&");
			// A line of only '&' characters splits to an empty array, and this guard then leaves
			// id at -1.
			if(entries.length >= 1) {
				id = Integer.valueOf(entries[0]);
			}
			if(entries.length >= 2) {
				date = entries[1];
			}
			if(entries.length >= 3) {
				size = entries[2];
			}
			if(entries.length >= 4) {
				provider = entries[3];
			}
			if(entries.length >= 5) {
				url = entries[4];
			}
			if(entries.length >= 6) {
				description = entries[5];
			}
			if(entries.length >= 7) {
				quantity = Integer.valueOf(entries[6]);
			}
			if(entries.length >= 8) {
				entryCount = Integer.valueOf(entries[7]);
			}
			if(entries.length >= 9) {
				winnerId = entries[8];
			}
			if(entries.length >= 10) {
				// Every field from the tenth on is an image URL; e.g. 12 fields give three URLs.
				imageUrls = new String[entries.length - 9];
				for(int urlIndex = 0;urlIndex < imageUrls.length; urlIndex++) {
					imageUrls[urlIndex] = entries[urlIndex + 9];
				}
			}
		}
	}

	/**
	 * Keeps entries whose date plus seven days is today or later, comparing year, then month, then
	 * day.
	 */
	public static RecordEntry[] filterByDate(RecordEntry[] entries) {
		int listCount = 0;

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		for(int index = 0;index < entries.length; index++) {
			Boolean add = false;
			String[] dateInfo = entries[index].date.split("/");
			Calendar dateCalendar = Calendar.getInstance();
			// Calendar is lenient, so day + 7 rolls over; e.g. day 28 of a 31-day month becomes
			// day 4 of the next month. A non-numeric part throws NumberFormatException.
			if(dateInfo.length == 3) dateCalendar.set(Integer.valueOf(dateInfo[0]), Integer.valueOf(dateInfo[1]) - 1, Integer.valueOf(dateInfo[2]) + 7); //get after a week
			int endYear = dateCalendar.get(Calendar.YEAR);
			int endMonth = dateCalendar.get(Calendar.MONTH) + 1;
			int endDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
			// A date without exactly three '/'-separated parts is always dropped.
			if(dateInfo.length == 3) {
				if(year < endYear) {
					add = true;
				} else if(year == endYear && month < endMonth) {
					add = true;
				} else if(year == endYear && month == endMonth && day <= endDay) {
					// An end date equal to today still keeps the entry.
					add = true;
				}
			}
			if(!add) {
				// Nulling the slot marks the drop, and it also changes the array the caller passed
				// in.
				entries[index] = null;
			} else {
				listCount++;
			}
		}

		// The second pass packs the survivors in their original order.
		RecordEntry[] list = new RecordEntry[listCount];

		int listIndex = 0;
		for(int index = 0;index < entries.length; index++) {
			if(entries[index] != null) {
				list[listIndex] = new RecordEntry("");
				list[listIndex].copyFrom(entries[index]);
				listIndex++;
			}
		}

		// The returned entries are another set of copies, each with its own imageUrls array but
		// sharing strings and thumbnail.
		RecordEntry[] clonedList = new RecordEntry[list.length];
		for(int clonedIndex = 0;clonedIndex < clonedList.length; clonedIndex++) {
			clonedList[clonedIndex] = new RecordEntry("");
			clonedList[clonedIndex].copyFrom(list[clonedIndex]);
		}

		return clonedList;
	}

	/**
	 * The imageUrls array is copied, while the strings and the thumbnail are shared.
	 */
	public void copyFrom(final RecordEntry recordEntry) {
		this.id = recordEntry.id;
		this.date = recordEntry.date;
		this.size = recordEntry.size;
		this.provider = recordEntry.provider;
		this.url = recordEntry.url;
		this.description = recordEntry.description;
		this.quantity = recordEntry.quantity;
		this.entryCount = recordEntry.entryCount;
		this.winnerId = recordEntry.winnerId;
		this.thumbnail = recordEntry.thumbnail;
		this.imageUrls = new String[recordEntry.imageUrls.length];
		for(int urlIndex = 0;urlIndex < this.imageUrls.length; urlIndex++) {
			this.imageUrls[urlIndex] = recordEntry.imageUrls[urlIndex];
		}
	}
}
