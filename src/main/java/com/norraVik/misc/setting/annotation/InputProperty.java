/*
 * Declares a runtime field annotation for a direct-input setting with a hint and an int range,
 * plus a helper that validates it and clamps values. getValidatedProperty accepts int fields whose
 * range is not reversed, and any String field. clampValue then drops a value whose type does not
 * match the field, and pulls int values into the range.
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
 * 直接输入框
 * 可控制范围及提示,常量
 * 当前只支持 int/String 变量Field指定InputProperty
 *
 * */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface InputProperty {

	public final static String LOG_TAG = "CCConfig";

	public String name() default "";	// 毫无用处的参数,为按钮提供识别的id

	public String hint() default "";

	/**
	 * The defaults span the whole int range, so an int field without explicit bounds is never
	 * clamped.
	 */
	public int rangeSt() default Integer.MIN_VALUE;

	public int rangeEd() default Integer.MAX_VALUE;

	// 校验提示信息有效性
	class InputPropertyHelper {

		/**
		 * 检验为int-InputProperty时,返回InputProperty
		 * */
		public static InputProperty getValidatedProperty(final Field field) {
			final Class<?> fieldType = field.getType();

			if(fieldType.equals(int.class)) {
				final InputProperty property = field.getAnnotation(InputProperty.class);

				if(property.rangeSt() <= property.rangeEd()) {

					return property;


				} else {
					Logger2.warn(LOG_TAG, "invalid value in range for Int-InputProperty: "+field.getName()+
							", ["+property.rangeSt()+","+property.rangeEd()+"]");
				}
			} else if (fieldType.equals(String.class)) {
				return field.getAnnotation(InputProperty.class);

			} else {

				Logger2.warn(LOG_TAG, "int/String type Field is only accepted for SwitchProperty: "+field.getName()+", "+field.getType());
			}
			return null;
		}

		// 校验int类型变量值是否在范围内,不在则取:最大/小值
		public static Object clampValue(final Object fieldValue, final Field field, final InputProperty property) {
			// Example with rangeSt 0 and rangeEd 100: 150 becomes 100, -5 becomes 0, and 42 stays
			// 42. A value whose boxed type does not match the field type yields null.
			final Class<?> fieldType = field.getType();
			Object returnValue = null;
			if(fieldType.equals(String.class)) {
				returnValue = fieldValue instanceof String ? fieldValue : null;

			} else if (fieldType.equals(int.class)){
				if(fieldValue instanceof Integer) {
					Integer fieldIntValue = (Integer)fieldValue;
					fieldIntValue = fieldIntValue < property.rangeSt() ? property.rangeSt() : fieldIntValue;
					fieldIntValue = fieldIntValue > property.rangeEd() ? property.rangeEd() : fieldIntValue;

					returnValue = fieldIntValue;
				}

			}
			return returnValue;
		}

	}

}
