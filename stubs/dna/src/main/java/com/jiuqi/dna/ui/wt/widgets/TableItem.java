/* Stand-in for the DNA platform's TableItem: one row, with texts, data, colour, font, images and tool tip. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.graphics.Font;
import com.jiuqi.dna.ui.wt.graphics.ImageDescriptor;

import java.util.HashMap;
import java.util.Map;

public class TableItem {
	private final Table table;
	final Map<Integer, String> texts = new HashMap<Integer, String>();
	final Map<Integer, ImageDescriptor> images = new HashMap<Integer, ImageDescriptor>();
	private final Map<String, Object> datas = new HashMap<String, Object>();
	private Object data;
	Font font;
	Color foreground;
	String toolTipText;

	public TableItem(Table table) {
		this.table = table;
		table.addItem(this);
	}

	public void setText(int column, String text) {
		texts.put(column, text);
		table.changed(this);
	}

	public String getText(int column) {
		String text = texts.get(column);
		return text == null ? "" : text;
	}

	/** The first column's text, null while it was never set. */
	public String getText() {
		return texts.get(0);
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setData(String key, Object value) {
		datas.put(key, value);
	}

	public Object getData(String key) {
		return datas.get(key);
	}

	public void setFont(Font font) {
		this.font = font;
		table.changed(this);
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
		table.changed(this);
	}

	public void setImage(int column, ImageDescriptor image) {
		images.put(column, image);
		table.changed(this);
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}
}
