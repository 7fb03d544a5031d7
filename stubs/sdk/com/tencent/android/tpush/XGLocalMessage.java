/*
 * Stand-in for the push SDK's XGLocalMessage (no registry serves the push SDK): a local
 * notification's texts and the time it is due.
 */
package com.tencent.android.tpush;

public class XGLocalMessage {
	private int type;
	private String title;
	private String content;
	private String date;
	private String hour;
	private String min;

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMin(String min) {
		this.min = min;
	}
}
