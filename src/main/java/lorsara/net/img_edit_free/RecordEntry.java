package lorsara.net.img_edit_free;

import android.graphics.Bitmap;

import java.util.Calendar;

/**
 * One record parsed from an '&'-separated line: index, date, label, author, source, title, width,
 * height, note, then any number of tags.
 */
public class RecordEntry {
	int index;
	String date = "";
	String author = "";
	String source = "";
	String title = "";
	String note = "";
	String label = "";
	String[] tags = new String[]{};
	int width;
	int height;
	Bitmap thumbnail = null;

	/**
	 * An empty line leaves index -1 and zero sizes. A non-numeric index, width or height throws
	 * NumberFormatException.
	 */
	RecordEntry(String record) {
		super();
		width = 0;
		height = 0;
		index = -1;
		if(!record.equals("")) {
			String[] entries = record.split("&");
			if(entries.length >= 1) {
				index = Integer.valueOf(entries[0]);
			}
			if(entries.length >= 2) {
				date = entries[1];
			}
			if(entries.length >= 3) {
				label = entries[2];
			}
			if(entries.length >= 4) {
				author = entries[3];
			}
			if(entries.length >= 5) {
				source = entries[4];
			}
			if(entries.length >= 6) {
				title = entries[5];
			}
			if(entries.length >= 7) {
				width = Integer.valueOf(entries[6]);
			}
			if(entries.length >= 8) {
				height = Integer.valueOf(entries[7]);
			}
			if(entries.length >= 9) {
				note = entries[8];
			}
			if(entries.length >= 10) {
				tags = new String[entries.length - 9];
				for(int tagIndex = 0;tagIndex < tags.length; tagIndex++) {
					tags[tagIndex] = entries[tagIndex + 9];
				}
			}
		}
	}

	/**
	 * Keeps entries whose date plus seven days is today or later. The date is expected as
	 * year/month/day. Rejected slots in the given array are set to null.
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
			// Calendar rolls the extra days over, e.g. 2012/5/28 becomes 2012/6/4.
			if(dateInfo.length == 3) dateCalendar.set(Integer.valueOf(dateInfo[0]), Integer.valueOf(dateInfo[1]) - 1, Integer.valueOf(dateInfo[2]) + 7); //get after a week
			int endYear = dateCalendar.get(Calendar.YEAR);
			int endMonth = dateCalendar.get(Calendar.MONTH) + 1;
			int endDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
			if(dateInfo.length == 3) {
				if(year < endYear) {
					add = true;
				} else if(year == endYear && month < endMonth) {
					add = true;
				} else if(year == endYear && month == endMonth && day <= endDay) {
					add = true;
				}
			}
			if(!add) {
				entries[index] = null;
			} else {
				listCount++;
			}
		}

		RecordEntry[] list = new RecordEntry[listCount];

		int listIndex = 0;
		for(int index = 0;index < entries.length; index++) {
			if(entries[index] != null) {
				list[listIndex] = new RecordEntry("");
				list[listIndex].copyFrom(entries[index]);
				listIndex++;
			}
		}

		// Returned entries are fresh copies; the thumbnails are still shared.
		RecordEntry[] clonedList = new RecordEntry[list.length];
		for(int clonedIndex = 0;clonedIndex < clonedList.length; clonedIndex++) {
			clonedList[clonedIndex] = new RecordEntry("");
			clonedList[clonedIndex].copyFrom(list[clonedIndex]);
		}

		return clonedList;
	}

	/**
	 * The tags array is copied, while the strings and the thumbnail are shared.
	 */
	public void copyFrom(final RecordEntry recordEntry) {
		this.index = recordEntry.index;
		this.date = recordEntry.date;
		this.label = recordEntry.label;
		this.author = recordEntry.author;
		this.source = recordEntry.source;
		this.title = recordEntry.title;
		this.width = recordEntry.width;
		this.height = recordEntry.height;
		this.note = recordEntry.note;
		this.thumbnail = recordEntry.thumbnail;
		this.tags = new String[recordEntry.tags.length];
		for(int tagIndex = 0;tagIndex < this.tags.length; tagIndex++) {
			this.tags[tagIndex] = recordEntry.tags[tagIndex];
		}
	}
}
