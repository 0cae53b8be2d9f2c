/*
 * SimpleTask whose only parameter is a server address, set at construction and exposed read-only
 * through getAddress.
 */
package com.priratec.deploy.core.internal.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class SyncServerInfoTask extends SimpleTask {

    private String address;

    public SyncServerInfoTask(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}
