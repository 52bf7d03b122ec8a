/*
 * Holds one chapter's title and text as they were read from the chapter table.
 */
package com.torvimex.ocsenchay.database;

public class DataInformation {

	String title;
	String content;

	public DataInformation(String title, String content){
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
