/*
 * SimpleTask carrying a server address plus an asycState flag. The flag is false by default, is
 * switched with asycState(boolean) and is read back through needAsycState.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class RunVNCTask extends SimpleTask {

    private String address;
    private boolean asycState = false;

    public RunVNCTask(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean needAsycState() {
        return asycState;
    }

    public void asycState(boolean asycState) {
        this.asycState = asycState;
    }

}
