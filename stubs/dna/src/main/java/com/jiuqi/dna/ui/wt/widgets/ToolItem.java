/* Stand-in for the DNA platform's ToolItem: style 2 a separator, 32 a check item, 4 a drop-down item showing its menu. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.graphics.ImageDescriptor;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ToolItem {
	private final AbstractButton button;
	private Menu menu;
	private Object data;

	public ToolItem(ToolBar toolBar) {
		this(toolBar, 0);
	}

	public ToolItem(ToolBar toolBar, int style) {
		JToolBar bar = (JToolBar) toolBar.component;
		if (style == 2) {
			bar.addSeparator();
			button = new JButton();
			return;
		}
		button = style == 32 ? new JToggleButton() : new JButton();
		if (style == 4) {
			button.addActionListener(e -> {
				if (menu != null) {
					menu.popup.show(button, 0, button.getHeight());
				}
			});
		}
		bar.add(button);
	}

	public void setText(String text) {
		button.setText(text);
	}

	public void addActionListener(final ActionListener listener) {
		button.addActionListener(e -> listener.actionPerformed(new ActionEvent(e.getModifiers())));
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
		button.setComponentPopupMenu(menu.popup);
	}

	public void setImage(ImageDescriptor image) {
		button.setIcon(image.toIcon());
	}

	public void setSelection(boolean selected) {
		button.setSelected(selected);
	}

	public boolean getSelection() {
		return button.isSelected();
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
