/*
 * Opens a 960 by 600 console window showing a node's service log, fetched once while the dialog is
 * built. The node's address, type and port as a string go into a SyncServiceLogTask. The task's
 * content is read right after the context handles it, and the text is not updated afterwards.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.FillLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.task.SyncServiceLogTask;

public class ViewLogDialog extends StyledWindow {
	public ViewLogDialog(Control parent, SystemNodeInfo info) {
		super(null, parent, 131136, 64);
		setSize(960, 600);
		setTitle("控制台");

		Composite contentArea = getContentArea();
		contentArea.setLayout(new FillLayout());

		Text textArea = new Text(contentArea, 770);

		SyncServiceLogTask task = new SyncServiceLogTask(info.getAddress(),
				info.getType(), String.valueOf(info.getPort()));
		getContext().handle(task);
		textArea.setText(task.getContent());
	}

	@Override
	protected int handleButtonPressed(int buttonType) {
		// Every button type gives the same return value.
		return 64;
	}
}
