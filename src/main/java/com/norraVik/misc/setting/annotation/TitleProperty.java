/*
 * Declares a runtime field annotation for a section title that separates setting entries, with a
 * helper that reads it from a field.
 */
package com.norraVik.misc.setting.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * 标题显示,分割各设置项
 *
 * */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface TitleProperty {

	public String name() default "";	//毫无用处的参数,为按钮提供识别的id

	class TitlePropertyHelper {

		// 获得TitleProperty
		public static TitleProperty getTitleProperty(final Field field) {
			// Returns null when the field has no TitleProperty.
			return field.getAnnotation(TitleProperty.class);
		}

	}
}
