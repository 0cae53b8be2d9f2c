/* Stand-in for the DNA platform's Publish: marks a service's handlers, listeners and providers. */
package com.jiuqi.dna.core.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Publish {
}
