/*
 * Marks a method as a bus subscriber for the given labels; runtime retention keeps the annotation
 * readable by reflection.
 */
package com.norraVik.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscriber
{
	int[] label();
	ThreadMode threadMode() default ThreadMode.NotifyThread;
}
