/* Stand-in for the DNA platform's Composite: a panel laid out by GridLayout or FillLayout, which can show a page by name. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.core.situation.SituationImpl;
import com.jiuqi.dna.core.spi.application.AppUtil;
import com.jiuqi.dna.ui.wt.layouts.FillLayout;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class Composite extends Control {
	private final List<Control> children = new ArrayList<Control>();
	private Object layout;
	private final JPanel filler = new JPanel();
	SituationImpl situation;

	public Composite(Composite parent) {
		this(parent, new JPanel(new FlowLayout(FlowLayout.LEFT)));
	}

	Composite(Composite parent, JComponent panel) {
		super(parent, panel);
		panel.setOpaque(false);
		filler.setOpaque(false);
	}

	/** A composite at the top of a window, with the window's situation. */
	public Composite(JComponent panel, SituationImpl situation) {
		this(null, panel);
		this.situation = situation;
	}

	void add(Control child) {
		children.add(child);
		component.add(child.component);
		layout();
	}

	void remove(Control child) {
		children.remove(child);
		component.remove(child.component);
		layout();
	}

	public void setLayout(GridLayout layout) {
		this.layout = layout;
		component.setLayout(new GridBagLayout());
		component.setBorder(BorderFactory.createEmptyBorder(layout.marginTop, layout.marginLeft, layout.marginBottom, layout.marginRight));
		layout();
	}

	public void setLayout(FillLayout layout) {
		this.layout = layout;
		component.setLayout(new java.awt.GridLayout(1, 0));
		layout();
	}

	public Control[] getChildren() {
		return children.toArray(new Control[0]);
	}

	public void clear() {
		for (Control child : getChildren()) {
			child.dispose();
		}
	}

	public void layout() {
		if (layout instanceof GridLayout) {
			GridLayout gl = (GridLayout) layout;
			GridBagLayout gbl = (GridBagLayout) component.getLayout();
			int columns = Math.max(1, gl.numColumns);
			boolean grabH = false;
			boolean grabV = false;
			for (int i = 0; i < children.size(); i++) {
				Control child = children.get(i);
				GridBagConstraints c = new GridBagConstraints();
				c.gridx = i % columns;
				c.gridy = i / columns;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(c.gridy > 0 ? gl.verticalSpacing : 0, c.gridx > 0 ? gl.horizontalSpacing : 0, 0, 0);
				if (child.layoutData instanceof GridData) {
					GridData data = (GridData) child.layoutData;
					boolean fillH = (data.style & 256) != 0;
					boolean fillV = (data.style & 16) != 0;
					c.fill = fillH && fillV ? GridBagConstraints.BOTH : fillH ? GridBagConstraints.HORIZONTAL : fillV ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
					c.weightx = (data.style & 512) != 0 ? 1 : 0;
					c.weighty = (data.style & 1024) != 0 ? 1 : 0;
					if (data.heightHint > 0) {
						child.component.setPreferredSize(new java.awt.Dimension(child.component.getPreferredSize().width, data.heightHint));
					}
				}
				grabH |= c.weightx > 0;
				grabV |= c.weighty > 0;
				gbl.setConstraints(child.component, c);
			}
			component.remove(filler);
			if (!grabH || !grabV) {
				GridBagConstraints c = new GridBagConstraints();
				c.gridx = columns;
				c.gridy = (children.size() + columns - 1) / columns;
				c.weightx = grabH ? 0 : 1;
				c.weighty = grabV ? 0 : 1;
				component.add(filler, c);
			}
		}
		component.revalidate();
		component.repaint();
	}

	@Override
	public Situation getContext() {
		return situation != null ? situation : parent.getContext();
	}

	public void showPage(String name) {
		showPage(name, new Object[0]);
	}

	public void showPage(String name, Object[] args) {
		clear();
		createPage(name, this, args);
		layout();
	}

	/** Creates the page a descriptor names page.<name>=<class>, with the parent followed by the arguments. */
	public static Page createPage(String name, Composite parent, Object[] args) {
		String className = null;
		for (Properties p : AppUtil.getDefaultApp().getDescriptors()) {
			className = p.getProperty("page." + name, className);
		}
		if (className == null) {
			throw new IllegalArgumentException("没有名为 " + name + " 的页面");
		}
		try {
			for (Constructor<?> c : Class.forName(className).getConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				boolean fits = types.length == args.length + 1 && types[0].isInstance(parent);
				for (int i = 0; fits && i < args.length; i++) {
					fits = args[i] == null || types[i + 1].isInstance(args[i]);
				}
				if (fits) {
					Object[] all = new Object[types.length];
					all[0] = parent;
					System.arraycopy(args, 0, all, 1, args.length);
					return (Page) c.newInstance(all);
				}
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(className + " 没有接受这些参数的构造函数");
	}

	@Override
	public void dispose() {
		clear();
		if (situation != null) {
			situation.dispose();
		}
		super.dispose();
	}
}
