/*
 * Edits a system node's JSON configuration. The constructor loads the config with a synchronous
 * LoadConfigSystemNodeTask, lets an optional extension's config page build its fields from it, and
 * adds a raw command-line box only when that page gives no default command line. On button 256 a
 * new JSON object is filled from the page's saveConfig plus "cmdLine" and stored through
 * SaveConfigSystemNodeTask as 4-space-indented text.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.task.LoadConfigSystemNodeTask;
import com.priratec.deploy.core.task.SaveConfigSystemNodeTask;

import org.json.JSONObject;

public class SystemNodeConfigDialog extends StyledWindow {

	private Text cmdLineText;
	private SystemNodeInfo systemNodeInfo;
	private SystemNodeConfigPage configPage;

	protected SystemNodeConfigDialog(String parentHandle, Control owner, SystemNodeInfo systemNodeInfo,
			SystemNodeManageExtend manageExtend) {
		// The button argument is 64 when the node state is false or a process id is present,
		// otherwise 768.
		super(parentHandle, owner, 131136,
				!systemNodeInfo.getState() || systemNodeInfo.getProcessId() != null ? 64 : 768);

		setTitle("节点配置");
		setSize(600, 680);

		this.systemNodeInfo = systemNodeInfo;

		Composite contentArea = getContentArea();
		GridLayout gl = new GridLayout();
		gl.marginRight = 10;
		gl.marginLeft = 10;
		gl.marginBottom = 10;
		gl.marginTop = 10;
		contentArea.setLayout(gl);

		LoadConfigSystemNodeTask task = new LoadConfigSystemNodeTask(systemNodeInfo.getType(), systemNodeInfo.getAddress(),
				systemNodeInfo.getPort());
		// handle runs the task before returning, so its config content can be read right away.
		getContext().handle(task);

		JSONObject configObject = new JSONObject();
		// Unparsable or null content leaves the empty object, so fields start blank.
		try {
			configObject = new JSONObject(task.getConfigContent());
		} catch (Throwable e) {
			// ignored
		}

		// Without an extension there is no config page, and only the command-line box is shown.
		if (manageExtend != null) {
			configPage = manageExtend.createSystemNodeConfigPage(contentArea, systemNodeInfo, configObject);

			if (configPage != null) {
				configPage.initContent(contentArea, configObject);
			}

		}

		// The same check is repeated on save, which keeps cmdLineText non-null whenever it is read
		// there.
		String defaultCmdline = configPage != null ? configPage.getDefaultCmdline() : null;
		if (StringUtils.isEmpty(defaultCmdline)) {
			Label label = new Label(contentArea);
			label.setText("启动命令行参数：");
			cmdLineText = new Text(contentArea, 514);
			cmdLineText.setLayoutData(GridData.INS_FILL_BOTH);
			cmdLineText.setText(configObject.optString("cmdLine"));
		}

	}

	protected int handleButtonPressed(int buttonType) {
		if (buttonType == 256) {
			// A fresh object means keys written by neither saveConfig nor the cmdLine step are not
			// carried over from the loaded config.
			JSONObject configObject = new JSONObject();

			if (configPage != null) {
				configPage.saveConfig(configObject);
			}

			String defaultCmdline = configPage != null ? configPage.getDefaultCmdline() : null;
			if (StringUtils.isEmpty(defaultCmdline)) {
				configObject.put("cmdLine", cmdLineText.getText());
			} else {
				configObject.put("cmdLine", defaultCmdline);
			}

			SaveConfigSystemNodeTask task = new SaveConfigSystemNodeTask(systemNodeInfo.getType(),
					systemNodeInfo.getAddress(), systemNodeInfo.getPort(), configObject.toString(4));
			getContext().handle(task);
		}
		// Returns 64 for every button.
		return 64;
	}

}
