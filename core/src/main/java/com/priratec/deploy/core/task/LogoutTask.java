/*
 * Empty SimpleTask subclass with no parameters, so only its type carries meaning.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class LogoutTask extends SimpleTask {
}
