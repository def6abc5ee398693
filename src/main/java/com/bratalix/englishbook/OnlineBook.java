/*
 * A Serializable book record with id, name, category, file and price, passed whole between
 * screens. OnlineBookRequest wraps a list of them for parsing a reply.
 */
package com.bratalix.englishbook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book of the server's lists. It travels to DownloadActivity as the "onlineBook" extra.
 */
public class OnlineBook implements Serializable{
	/**
	 * Fixed so that a stored or passed instance keeps matching the class while this value stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;
	private int book_id;
	private String book_name;
	private String book_class;
	private String book_file;
	/**
	 * The price as a float, as CheckOrderActivity also handles amounts.
	 */
	private float book_price;
	public int getBook_id() {
		return book_id;
	}
	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}
	public String getBook_name() {
		return book_name;
	}
	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}
	public String getBook_class() {
		return book_class;
	}
	public void setBook_class(String book_class) {
		this.book_class = book_class;
	}
	public String getBook_file() {
		return book_file;
	}
	public void setBook_file(String book_file) {
		this.book_file = book_file;
	}
	public float getBook_price() {
		return book_price;
	}
	public void setBook_price(float book_price) {
		this.book_price = book_price;
	}

	/**
	 * A wrapper whose only field, book, holds the parsed list.
	 */
	public static class OnlineBookRequest {
		public ArrayList<OnlineBook> book;
	}
}
