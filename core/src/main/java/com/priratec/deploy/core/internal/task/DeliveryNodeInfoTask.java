/*
 * An empty SimpleTask subclass with no fields, so the type itself is all it carries.
 */
package com.priratec.deploy.core.internal.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class DeliveryNodeInfoTask extends SimpleTask {
    
}
