/*
 * Represents a topic entry with a caption, an optional count string and an ordered list of child
 * items; getItems returns the live list, so later addItem calls show up in it.
 */
package org.velbemex.askislam.data;

import java.util.ArrayList;
import java.util.List;

public class TopicItem extends Item {

    private String subText = null;
    private String count = null;
    private List<Item> items = new ArrayList<Item>();

	public TopicItem(String key, String name, String subName, String count) {
		super(key, name);
		this.subText = subName;
		this.count = count;
	}
	
	public void addItem(Item item) {
		items.add(item);
	}
	
	public List<Item> getItems() {
		return items;
	}
	
	public String getSubText() {
		return subText;
	}
	
	public String getCount() {
		return count;
	}
	
}
