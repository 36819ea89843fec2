/*
 * Base for every entry shown in the lists: a fixed key plus display text, with the text passed
 * through Html.fromHtml so tags and entities become plain characters.
 */
package org.velbemex.askislam.data;

import android.text.Html;

public abstract class Item {
    private final String _key;
    private final String _text;

    Item(String key, final String text) {
        this._key = key;
        this._text = Html.fromHtml(text).toString();
    }

    public String getKey() {
        return _key;
    }

    public String getText() {
        return _text;
    }

    @Override
    public String toString() {
        return getText();
    }
}
