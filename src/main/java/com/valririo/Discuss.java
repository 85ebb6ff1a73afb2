/*
 * Mutable container for a titled comment listing: page and value counts plus an ordered list of
 * DiscussItem entries, which JSONToObj.toDiscuss fills by calling add_items once per parsed
 * comment.
 */
package com.valririo;

import java.util.ArrayList;

public class Discuss {

	
	private int totalPage;
	private int valueCount;
	private ArrayList<DiscussItem> _items;
	private String _title = "";
	
	
	public Discuss()
	{
		// The list is created up front so add_items works on a fresh instance; only set_items can
		// later swap it out.
		_items = new ArrayList<DiscussItem>();
	}
	
	public void add_items(DiscussItem discussItem)
	{
		this._items.add(discussItem);
	}
	
	public int getTotalPage() {
		return totalPage;
	}
	public int getValueCount() {
		return valueCount;
	}
	/**
	 * Returns the live list itself, so callers that change it change this Discuss too.
	 */
	public ArrayList<DiscussItem> get_items() {
		return _items;
	}
	public String get_title() {
		return _title;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public void setValueCount(int valueCount) {
		this.valueCount = valueCount;
	}
	public void set_items(ArrayList<DiscussItem> _items) {
		this._items = _items;
	}
	public void set_title(String _title) {
		this._title = _title;
	}
}
