/*
 * Carries a target agent address and a free-form content string, both set after construction; the
 * task's type tells the handler what to do with them.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class ReplaceProxyCenterTask extends SimpleTask {

    private String address;
    private String content;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
