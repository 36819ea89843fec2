/*
 * Looks up items by key, first in the SQLite question store and then in a process-wide in-memory
 * map, and removes a saved question from the database, its downloaded file and the map together.
 */
package org.velbemex.askislam.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DataInteraction {
	public static Map<String, Item> ITEM_MAP = new HashMap<String, Item>();
	
	public static void addItem(Item i) {
		ITEM_MAP.put(i.getKey(), i);
	}
	
	public static Item getItem(Context c, String key){
		// A saved question wins over an in-memory item with the same key, so the returned question
		// has its cached flag set.
		QuestionItem currentItem = DatabaseHelper.getInstance(c).getQuestionItemByKey(key);
		if(currentItem != null){
			return currentItem;
		}
		return ITEM_MAP.get(key);
	}
	
	public static void deleteItem(Context c, QuestionItem i) {
		DatabaseHelper.getInstance(c).deleteQuestionItem(i.getKey());
		c.deleteFile(i.getFileName());
		ITEM_MAP.remove(i.getKey());
	}
}
