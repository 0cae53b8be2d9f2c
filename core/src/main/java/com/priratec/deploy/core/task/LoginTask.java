/*
 * SimpleTask holding a user name and password, fixed at construction.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class LoginTask extends SimpleTask {

    private String userName;
    private String userPassword;

    public LoginTask(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        // A null name or password reads back as an empty string, so neither getter returns null;
        // new LoginTask(null, p).getUserName() gives "".
        return userName == null ? "" : userName;
    }

    public String getUserPassword() {
        return userPassword == null ? "" : userPassword;
    }

}
