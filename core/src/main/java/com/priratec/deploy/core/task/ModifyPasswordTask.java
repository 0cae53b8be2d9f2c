/*
 * Immutable input for a password change: the current password, the new one and its repeat. The
 * tests show the change is refused without a login, on mismatched new values or on a wrong current
 * password, and that the MD5 of the new password is stored.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class ModifyPasswordTask extends SimpleTask {

    private String oldPassword;
    private String newPassword;
    private String newPassword2;

    public ModifyPasswordTask(String oldPassword, String newPassword, String newPassword2) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.newPassword2 = newPassword2;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getNewPassword2() {
        return newPassword2;
    }
}
