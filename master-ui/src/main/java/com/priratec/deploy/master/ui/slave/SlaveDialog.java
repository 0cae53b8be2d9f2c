/*
 * Builds and submits an add-or-edit form for a machine record, which is either a physical host or
 * a VM. The VM is on a host when hostId is given and on a cloud account when hostId is empty. The
 * constructor picks which widgets exist from isVM and hostId and fills them from the arguments
 * when editing. handleButtonPressed later reads only the widgets that were created, checks the
 * identifier, and sends one SlaveTask to the context. It then asks the owning SlaveManagePage to
 * refresh its grid.
 */
package com.priratec.deploy.master.ui.slave;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.ui.custom.combo.ComboList;
import com.jiuqi.dna.ui.custom.combo.DatePicker;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Button;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.ListItem;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.Router;
import com.priratec.deploy.master.core.Slave;
import com.priratec.deploy.master.core.SlaveTask;

import java.util.Comparator;
import java.util.List;

public class SlaveDialog extends StyledWindow {

	/**
	 * Host of a VM as passed in; when it is empty and isVM is true, the dialog shows cloud-only
	 * fields instead of routing fields.
	 */
	private String hostId;
	/**
	 * Identifier as passed in; for a physical host the router filters use it to find routers that
	 * belong to this machine.
	 */
	private String id;		//标识
	private boolean isNew;
	/**
	 * Shown read-only only for cloud VMs, but always copied into the task whatever the mode.
	 */
	private String cloudAccount;
	//内容
	private Text hostText;
	/**
	 * Widgets below may stay null depending on the mode; handleButtonPressed checks each optional
	 * one before reading it.
	 */
	private Text nameText;
	private Text brokerAccountText;
	private Text locationText;
	private Text idText;
	private ComboList routerList;
	private ComboList routerStyleList;
	private ComboList proxyList;
	private ComboList providerList;
	private boolean isVM;
	private SlaveManagePage managePage;
	private Button notMonitorCheck;
	private Button isProxyCheck;
	private DatePicker endDatePicker;

	public SlaveDialog(SlaveManagePage managePage, boolean isVM, String hostId, boolean isNew, String name, String id, String routerId, String routeStyle, String provider,
			String proxyId, Boolean notMonitor, String cloudAccount, String brokerAccount, String location, boolean isProxy, String endDate) {
		super(null, managePage, 64, 768);
		this.managePage = managePage;
		this.isVM = isVM;
		this.hostId = hostId;
		this.cloudAccount = cloudAccount;
		this.id = id;
		this.isNew = isNew;
		// The title depends only on isVM.
		if(isVM) {
			setTitle("虚拟机");
		}else {
			setTitle("主机");
		}
		setSize(400, 450);
		Composite contentArea = getContentArea();
		GridLayout gl = new GridLayout(1);
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);
		
		if(isVM) {
			// A VM without a host shows its cloud account, and a VM with a host shows the host id,
			// both disabled for editing; hostText stays null in every other mode, so the submitted
			// hostId is null there.
			if(StringUtils.isEmpty(hostId)) {
				Label hostLable = new Label(contentArea);
				hostLable.setText("云账户：");
				Text cloudAccountText = new Text(contentArea);
				cloudAccountText.setText(cloudAccount);
				cloudAccountText.setBackground(new Color( 0xE0E0E0));
				cloudAccountText.setEnabled(false);
				cloudAccountText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			}else {
				Label hostLable = new Label(contentArea);
				hostLable.setText("宿主机：");
				hostText = new Text(contentArea);
				hostText.setText(hostId);
				hostText.setBackground(new Color( 0xE0E0E0));
				hostText.setEnabled(false);
				hostText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			}			
		}
		
		Label idL = new Label(contentArea);
		idL.setText("标识：");
		idText = new Text(contentArea);
		idText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// When editing, the identifier is the record key and cannot be changed, so the field is
		// disabled.
		if(!isNew) {
			idText.setBackground(new Color( 0xE0E0E0));
			idText.setEnabled(false);
			idText.setText(id);
		}
		
		Label nameL = new Label(contentArea);
		nameL.setText("名称：");
		nameText = new Text(contentArea);
		nameText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if(!isNew) {
			nameText.setText(name);
		}
		Label brokerAccountL = new Label(contentArea);
		brokerAccountL.setText("账户：");
		brokerAccountText = new Text(contentArea);
		brokerAccountText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if(!isNew) {
			brokerAccountText.setText(brokerAccount);
		}
		// Location is asked only for physical hosts; for VMs locationText stays null and an empty
		// string is submitted.
		if(!isVM) {
			Label locationL = new Label(contentArea);
			locationL.setText("位置：");
			locationText = new Text(contentArea);
			locationText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			if(!isNew) {
				locationText.setText(location);
			}
		}
		
		// Routing fields appear for physical hosts and for VMs on a host, but not for cloud VMs.
		if((isVM && !StringUtils.isEmpty(hostId)) || !isVM) {
			Label routerStyleLable = new Label(contentArea);
			routerStyleLable.setText("路由方式：");
			routerStyleList = new ComboList(contentArea);
			routerStyleList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			routerStyleList.addItem("桥接");
			routerStyleList.addItem("NAT");
			routerStyleList.addItem("其他");
			if(!isNew) {
				routerStyleList.setText(routeStyle);
			}
			
			Label routerLable = new Label(contentArea);
			routerLable.setText("路由器：");
			routerList = new ComboList(contentArea);
			routerList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			// First group: routers whose host id equals this machine's host (for a VM) or this
			// machine's own id (for a physical host), sorted by id.
			List<Router> routers = getContext().getList(Router.class, new Filter<Router>() {
				@Override
				public boolean accept(Router item) {
					if (!StringUtils.isNotEmpty(item.getHostId())) {
						return false;
					}
					if(!item.getHostId().equals(isVM ? hostId : id))
						return false;
					return true;
				}
			},new Comparator<Router>() {
				@Override
				public int compare(Router o1, Router o2) {
					return o1.getId().compareTo(o2.getId());
				}		
			});
			// getItem(0) refers to this header only because routerList was just created and
			// nothing was added before it.
			if(!routers.isEmpty()) {
				// group header entries are not selectable
				routerList.addItem("----本主机上的路由器----");
				((ListItem) routerList.getList().getItem(0)).setEnabled(false);
				for(Router r : routers) {
					routerList.addItem(r.getId());	
				}	
			}			
			// Second group: routers with an empty host id.
			List<Router> noHostList = getContext().getList(Router.class, new Filter<Router>() {
				@Override
				public boolean accept(Router item) {
					if (!StringUtils.isEmpty(item.getHostId())) {
						return false;
					}
					return true;
				}
			},new Comparator<Router>() {
				@Override
				public int compare(Router o1, Router o2) {
					return o1.getId().compareTo(o2.getId());
				}		
			});
			// Later headers are found as the last item just added, because earlier groups may or
			// may not be present.
			if(!noHostList.isEmpty()) {
				routerList.addItem("----无主机路由器----");
				((ListItem) routerList.getList().getItem(routerList.getList().getItemCount()-1)).setEnabled(false);
				for(Router r : noHostList) {
					routerList.addItem(r.getId());	
				}	
			}
			
			// Third group: routers on any other host; it uses the reverse of the first group's id
			// test, so no router falls into both groups.
			List<Router> otherRouters = getContext().getList(Router.class, new Filter<Router>() {
				@Override
				public boolean accept(Router item) {
					if (!StringUtils.isNotEmpty(item.getHostId())) {
						return false;
					}
					if(item.getHostId().equals(isVM ? hostId : id))
						return false;
					return true;
				}
			},new Comparator<Router>() {
				@Override
				public int compare(Router o1, Router o2) {
					return o1.getId().compareTo(o2.getId());
				}		
			});
			if(!otherRouters.isEmpty()) {
				routerList.addItem("----其他主机上的路由器----");
				((ListItem) routerList.getList().getItem(routerList.getList().getItemCount()-1)).setEnabled(false);
				for(Router r : otherRouters) {
					routerList.addItem(r.getId());	
				}	
			}
			
			Label proxyLabel = new Label(contentArea);
			proxyLabel.setText("代理机器：");
			proxyList = new ComboList(contentArea);
			proxyList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			// The current proxy id is set as text before any items exist, and the empty first item
			// lets the user pick no proxy.
			proxyList.setText(proxyId);
			proxyList.addItem("");
			// Proxy candidates are only VMs with an empty host id, which are the same kind of
			// machine the cloud-only fields describe, sorted by id.
			List<Slave> slaves = getContext().getList(Slave.class, new Filter<Slave>() {
				@Override
				public boolean accept(Slave item) {
					if (! (item.isVm() && StringUtils.isEmpty(item.getHostId()) ) ) {
						return false;
					}
					return true;
				}
			},new Comparator<Slave>() {
				@Override
				public int compare(Slave o1, Slave o2) {
					return o1.getId().compareTo(o2.getId());
				}		
			});
			
			for (Slave slave : slaves) {
				proxyList.addItem(slave.getId());
			}
			
			// The router text is set after all groups are added, so an existing routerId can match
			// an entry in the list.
			if(!isNew) {
				routerList.setText(routerId);
			}
			
			
		}
		
		// Cloud VMs get provider, expiry date and proxy-flag widgets; in other modes these stay
		// null and the task gets no end date or proxy flag.
		if(isVM && StringUtils.isEmpty(hostId)) {
			Label providerLable = new Label(contentArea);
			providerLable.setText("云提供商：");
			providerList = new ComboList(contentArea);
			providerList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			providerList.addItem("阿里云");
			providerList.addItem("腾讯云");
			if(!isNew) {
				providerList.setText(provider);
			}	
			
			Label endDayLabel = new Label(contentArea);
			endDayLabel.setText("到期日：");
			endDatePicker = new DatePicker(contentArea);
			// The date text is formatted as year-month-day, which is the form read back by getText
			// on submit.
			endDatePicker.setTextFormat("yyyy-MM-dd");
			endDatePicker.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			if(!isNew) {
				endDatePicker.setText(endDate);
			}
			
			Label isProxyLable = new Label(contentArea);
			isProxyLable.setText("是否为代理：");
			isProxyCheck = new Button(contentArea, 32);
			isProxyCheck.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			if(!isNew) {
				isProxyCheck.setSelection(isProxy);
			}
		}
				
		// Shown in every mode, so notMonitorCheck is never null when the dialog is submitted.
		Label monitorLable = new Label(contentArea);
		monitorLable.setText("不监听心跳：");
		notMonitorCheck = new Button(contentArea, 32);
		notMonitorCheck.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if(!isNew) {
			notMonitorCheck.setSelection(notMonitor);
		}	
	}

	@Override
	protected int handleButtonPressed(int buttonType) {
		// Only button type 256 runs validation and submission; every other button type falls
		// through and returns 64.
		if (buttonType == 256) {
			// Each optional widget is read only if it exists; missing ones give null, except
			// location, which gives an empty string.
			String hostId = hostText == null ? null : hostText.getText();
			String name = StringUtils.trim(nameText.getText());
			String id = StringUtils.trim(idText.getText());	
			String routerId = routerList == null ? null : StringUtils.trim(routerList.getText());
			String routeStyle =  routerStyleList == null ? null : StringUtils.trim(routerStyleList.getText());			
			String provider =  providerList == null ? null :StringUtils.trim(providerList.getText());			
			String proxyId =  proxyList == null ? null :StringUtils.trim(proxyList.getText());			
			String brokerAccount = StringUtils.trim(brokerAccountText.getText());	
			String location = locationText == null ? "" :  StringUtils.trim(locationText.getText());
			// An empty identifier stops submission with an alert; returning 0 here instead of 64
			// is the only other result this method has.
			if(StringUtils.isEmpty(id)) {
				MessageDialog.alert("标识不能为空");
				return 0;
			}
			// The duplicate check runs only for new records, because when editing the id field is
			// disabled and still holds the existing key.
			if(isNew) {
				Slave existing = getContext().find(Slave.class, id);
				if(existing!=null) {
					MessageDialog.alert("已存在重复标识的机器");
					return 0;
				}
			}
			// All values go into one SlaveTask; whether it adds or modifies follows isNew from the
			// constructor.
			SlaveTask task = new SlaveTask();
			task.setCloundProvider(provider);
			task.setHostId(hostId);
			task.setId(id);
			task.setName(name);
			task.setRouterId(routerId);
			task.setRouteStyle(routeStyle);
			task.setVm(isVM);
			task.setProxyId(proxyId);
			task.setNotMonitor(notMonitorCheck.getSelection());
			task.setCloudAccount(cloudAccount);
			if(isNew) {
				task.setTaskMethod(task.ADD);
			}else {
				task.setTaskMethod(task.MODIFY);
			}
			task.setBrokerAccount(brokerAccount);
			task.setLocation(location);
			if(endDatePicker!=null) {
				task.setEndDate(endDatePicker.getText());
			}		
			if(isProxyCheck!=null) {
				task.setIsProxy(isProxyCheck.getSelection());
			}
			// The grid is refreshed only after the context has handled the task, so it reloads
			// after the change has been handed off.
			getContext().handle(task);
			managePage.refreshGrid();
		}
		return 64;
	}
}
