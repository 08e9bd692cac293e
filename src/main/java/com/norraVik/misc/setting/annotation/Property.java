/*
 * Marks a field as a setting entry, kept at runtime for reflection. It carries flags for
 * online-only and offline-only visibility, an order value, and whether the value is stored, which
 * defaults to true.
 */
package com.norraVik.misc.setting.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field注解入口
 *
 * */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

	boolean onlyOnlineVisible() default false;		// 仅在线可见属性

	boolean onlyOfflineVisible() default false;		// 仅离线可见属性

	int order() default 0;

	boolean storage() default true;					// 是否需要存储


}
