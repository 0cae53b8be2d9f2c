/*
 * SimpleTask carrying a single server address, set in the constructor and exposed read-only
 * through getAddress.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class SyncServerInfoOnceTask extends SimpleTask {

    private String address;

    public SyncServerInfoOnceTask(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}
