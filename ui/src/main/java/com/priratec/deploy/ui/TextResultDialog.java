/*
 * Opens a 960 by 600 result window whose whole content area is one text area holding the given
 * result string.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.FillLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Text;

import org.json.JSONObject;

public class TextResultDialog extends StyledWindow {
	public TextResultDialog(Control parent, String result) {
		super(null, parent, 131136, 64);
		setSize(960, 600);
		setTitle("执行结果");

		Composite contentArea = getContentArea();
		contentArea.setLayout(new FillLayout());

		Text textArea = new Text(contentArea, 770);

		// 能解析为 JSON 时格式化显示，否则原样显示
		try {
			// toString(4) indents nested keys by four spaces; any parse failure falls back to the
			// raw text.
			textArea.setText(new JSONObject(result).toString(4));
		} catch (Throwable t) {
			textArea.setText(result);
		}
	}

	/**
	 * Every button type gives the same return value.
	 */
	@Override
	protected int handleButtonPressed(int buttonType) {
		return 64;
	}
}
