/*
 * Base for an extra action on a system node, with a name, an optional image (null by default), a
 * per-node enabled check and the code to run.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.graphics.ImageDescriptor;
import com.priratec.deploy.core.entity.SystemNodeInfo;

public abstract class SystemNodeManageAction {

	public ImageDescriptor getImage() {
		return null;
	}

	public abstract String getName();

	public abstract boolean isEnabled(SystemNodeInfo systemNodeInfo);

	public abstract void actionPerformed(SystemNodeInfo systemNodeInfo);

}
