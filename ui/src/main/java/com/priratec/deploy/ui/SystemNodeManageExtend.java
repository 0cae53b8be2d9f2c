/*
 * Supplies extra node actions and an optional config page; SystemNodeConfigDialog passes it the
 * parsed config, and a null page means none is shown.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.priratec.deploy.core.entity.SystemNodeInfo;

import org.json.JSONObject;

public interface SystemNodeManageExtend {

	SystemNodeManageAction[] getActions();

	SystemNodeConfigPage createSystemNodeConfigPage(Composite parent, SystemNodeInfo systemNodeInfo,
			JSONObject configObject);

}
