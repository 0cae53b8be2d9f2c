/*
 * SystemNodeTask subclass that adds nothing; type, address and port pass straight to the parent
 * constructor.
 */
package com.priratec.deploy.core.task;

public class AddSystemNodeTask extends SystemNodeTask {

    public AddSystemNodeTask(String type, String address, int port) {
        super(type, address, port);
    }

}
