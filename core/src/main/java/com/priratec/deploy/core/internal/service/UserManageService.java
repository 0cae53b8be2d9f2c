/*
 * Handles login, logout and password change against users.json, a JSON map from user name to the
 * MD5Of value of the password, loaded and saved through PersistentUtil. A successful login stores
 * a LoginImpl as the per-login singleton resource; logout removes it, and password change needs it
 * present to know whose entry to update. A user absent from the file is treated as having the
 * empty password: login accepts only admin that way, and password change seeds the entry with the
 * MD5Of the empty string.
 */
package com.priratec.deploy.core.internal.service;

import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceKind;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.jiuqi.dna.core.type.GUID;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.core.entity.LoginInfo;
import com.priratec.deploy.core.internal.entity.LoginImpl;
import com.priratec.deploy.core.task.LoginTask;
import com.priratec.deploy.core.task.LogoutTask;
import com.priratec.deploy.core.task.ModifyPasswordTask;

import org.json.JSONObject;

public class UserManageService extends ResourceService<LoginInfo, LoginImpl, LoginInfo>{
	@Publish
	protected class LoginTaskHandler extends SimpleTaskMethodHandler<LoginTask>{
		protected LoginTaskHandler(){
			super(UserManageService.this);
		}

		@Override
		protected void handle(ResourceContext<LoginInfo, LoginImpl, LoginInfo> context, LoginTask task) throws Throwable{
			if(StringUtils.isEmpty(task.getUserName())){
				throw new IllegalArgumentException("用户名不能为空");
			}
			String str = PersistentUtil.load("users.json");
			JSONObject obj = new JSONObject();
			// A missing file is treated as an empty map, meaning no user has a stored password
			// yet.
			if(str != null){
				obj = new JSONObject(str);
			}
			boolean isLoginValid = false;
			// A stored entry always takes precedence, so once admin has an entry the
			// empty-password rule below no longer applies.
			if(obj.has(task.getUserName())){
				String md5 = GUID.MD5Of(task.getUserPassword()).toString();
				if(md5.equals(obj.optString(task.getUserName()))){
					isLoginValid = true;
				}
			}else if("admin".equals(task.getUserName()) && "".equals(task.getUserPassword())){
				// built-in admin with empty password until one is stored
				isLoginValid = true;
			}
			if(isLoginValid){
				LoginImpl loginInfo = new LoginImpl();
				loginInfo.setUserName(task.getUserName());
				context.putResource(loginInfo);
			}else{
				// Every failure, wrong password or unknown user alike, throws the same message,
				// and no login resource is created.
				throw new IllegalArgumentException("用户名密码不正确");
			}
		}
	}
	
	@Publish
	protected class LogoutTaskHandler extends SimpleTaskMethodHandler<LogoutTask>{
		protected LogoutTaskHandler(){
			super(UserManageService.this);
		}

		@Override
		protected void handle(ResourceContext<LoginInfo, LoginImpl, LoginInfo> context, LogoutTask task) throws Throwable{
			// No key is passed; the login resource is a singleton within the login, as set in the
			// constructor.
			context.removeResource();
		}
	}
	
	@Publish
	protected class ModifyPasswordTaskHandler extends SimpleTaskMethodHandler<ModifyPasswordTask>{
		protected ModifyPasswordTaskHandler(){
			super(UserManageService.this);
		}

		@Override
		protected void handle(ResourceContext<LoginInfo, LoginImpl, LoginInfo> context, ModifyPasswordTask task) throws Throwable{
			LoginInfo loginInfo = context.find(LoginInfo.class);
			if(loginInfo == null){
				throw new IllegalStateException("用户没有登录");
			}
			// Checked before the file is read, so a mismatch writes nothing.
			if(!task.getNewPassword().equals(task.getNewPassword2())){
				throw new IllegalArgumentException("新密码和确认新密码不正确");
			}
			String str = PersistentUtil.load("users.json");
			JSONObject obj = new JSONObject();
			if(str != null){
				obj = new JSONObject(str);
			}
			if(!obj.has(loginInfo.getUserName())){
				// Seeding with the MD5Of the empty string matches login's default, so an admin
				// with no stored entry changes the password by giving an empty old password.
				obj.put(loginInfo.getUserName(), GUID.MD5Of("").toString());
			}
			String oldPassword = obj.getString(loginInfo.getUserName());
			String myPassword = GUID.MD5Of(task.getOldPassword()).toString();
			if(!oldPassword.equals(myPassword)){
				throw new IllegalArgumentException("原密码不正确");
			}
			obj.put(loginInfo.getUserName(), GUID.MD5Of(task.getNewPassword()));
			// Writes back the whole map, including any seeded entry, indented by 4.
			PersistentUtil.save("users.json", obj.toString(4));
		}
	}
	
	protected UserManageService(){
		// SINGLETON_IN_LOGIN lets the handlers find and remove the LoginInfo without a key.
		super("UserManageService", ResourceKind.SINGLETON_IN_LOGIN);
	}
	
}
