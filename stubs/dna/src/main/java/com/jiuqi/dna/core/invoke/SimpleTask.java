/* Stand-in for the DNA platform's SimpleTask: a task answered by the handler published for its class. */
package com.jiuqi.dna.core.invoke;

public class SimpleTask {
}
