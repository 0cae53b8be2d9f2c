/*
 * Base for node-specific config pages: a subclass builds fields from the loaded JSON, writes them
 * back into a new object on save, and may return a non-empty default command line that replaces
 * the dialog's own field.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.widgets.Composite;

import org.json.JSONObject;

public abstract class SystemNodeConfigPage {

	public abstract void initContent(Composite parent, JSONObject configObject);

	public abstract void saveConfig(JSONObject configObject);

	public String getDefaultCmdline() {
		return null;
	}

}
