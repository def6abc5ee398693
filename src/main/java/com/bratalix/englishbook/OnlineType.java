package com.bratalix.englishbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book category: its tab title (type) and the page that lists its books (content).
 */
public class OnlineType implements Serializable {
	private String type;
	private String content;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public static class OnlineTypeRequest {
		public ArrayList<OnlineType> types;
	}
}
