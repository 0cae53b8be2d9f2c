/* Stand-in for the DNA platform's Control: a widget wrapping one Swing component inside its parent composite. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.ui.wt.events.WidgetAdapter;
import com.jiuqi.dna.ui.wt.events.WidgetEvent;
import com.jiuqi.dna.ui.wt.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class Control {
	final JComponent component;
	final Composite parent;
	Object layoutData;
	private boolean disposed;
	private final List<WidgetAdapter> widgetListeners = new ArrayList<WidgetAdapter>();

	protected Control(Composite parent, JComponent component) {
		this.parent = parent;
		this.component = component;
		if (parent != null) {
			parent.add(this);
		}
	}

	/** The Swing component this widget shows. */
	public JComponent getComponent() {
		return component;
	}

	public void setLayoutData(Object layoutData) {
		this.layoutData = layoutData;
		if (parent != null) {
			parent.layout();
		}
	}

	public void setEnabled(boolean enabled) {
		component.setEnabled(enabled);
	}

	public void setBackground(Color color) {
		component.setOpaque(true);
		component.setBackground(color.toAWT());
	}

	public void setForeground(Color color) {
		component.setForeground(color.toAWT());
	}

	public Situation getContext() {
		return parent.getContext();
	}

	public Display getDisplay() {
		return Display.getCurrent();
	}

	public void addWidgetListener(WidgetAdapter listener) {
		widgetListeners.add(listener);
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		for (WidgetAdapter l : widgetListeners) {
			l.widgetDisposed(new WidgetEvent());
		}
		if (parent != null) {
			parent.remove(this);
		}
	}
}
