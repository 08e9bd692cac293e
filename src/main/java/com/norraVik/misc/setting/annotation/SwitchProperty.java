/*
 * Declares a runtime annotation for an on/off setting with a name, an action and a postAction. Its
 * helpers accept the annotation only on boolean fields, and accept only Boolean values.
 */
package com.norraVik.misc.setting.annotation;

import com.norraVik.misc.Logger2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * <p>
 * 开关
 * 
 * */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SwitchProperty {

	public final static String LOG_TAG = "CCConfig";

	public String name() default "";	// 设置名称
	public String action() default "";	// Action方法名
	public String postAction() default "";

	// 校验开关参数有效性
	class SwitchPropertyHelper {
		/**
		 * A non-boolean field logs a warning and yields null.
		 */
		public static SwitchProperty getBooleanProperty(final Field field) {
			// 仅boolean-Field,可配置
			SwitchProperty returnProperty = null;
			if(field.getType().equals(boolean.class)) {
				returnProperty = field.getAnnotation(SwitchProperty.class);

			} else {
				Logger2.warn(LOG_TAG, "boolean type Field is only accepted for SwitchProperty: "+field.getName());
			}
			return returnProperty;
		}

		/**
		 * Returns the value unchanged when it is a Boolean; otherwise returns null, including for
		 * null input.
		 */
		public static Object checkBooleanValue(final Object fieldValue) {
			return (fieldValue instanceof Boolean) ? fieldValue : null;
		}
	}

}
