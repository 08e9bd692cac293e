/*
 * Declares a runtime field annotation for a plain button with a display text and an action name.
 * Its helper returns the annotation only when the action is non-empty, and logs a warning
 * otherwise.
 */
package com.norraVik.misc.setting.annotation;

import android.text.TextUtils;

import com.norraVik.misc.Logger2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * <p>
 * 简单按钮
 * 点击时调用Action,进行相应处理
 *
 * */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ButtonProperty {

	public final static String LOG_TAG = "CCConfig";

	public String name() default "";    // 毫无用处的参数,为按钮提供识别的id

	public String text() default "";    // 按钮显示文本

	public String action() default "";

	// 校验Property有效性,action为空则返回null
	class ButtonPropertyHelper {

		public static ButtonProperty getValidatedProperty(final Field field) {
			ButtonProperty property = field.getAnnotation(ButtonProperty.class);

			// The field must carry ButtonProperty, because the annotation is dereferenced without
			// a null check. An empty action turns the result into null.
			if(TextUtils.isEmpty(property.action())) {
				Logger2.warn(LOG_TAG, "action should not be empty in ButtonProperty: "+field.getName()+", "+property);
				property = null;
			}
			return property;

		}

	}

}
