/*
 * Declares a runtime field annotation for a drop-down setting with action, postAction and an
 * initial index. Its options are display texts, optionally mapped one-to-one to int or String
 * stored values. The helper first validates the annotation against the field type. checkValue then
 * tests whether a stored value is one of the allowed choices and returns the value or null.
 */
package com.norraVik.misc.setting.annotation;

import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.Logger2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * <p>
 * 类下拉框
 * 需提供显示文本与本地值对应关系,
 * 及The required action when modifying index
 *
 * */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SpinnerProperty {

	public final static String LOG_TAG = "CCConfig";

	public String name() default "";	// 毫无用处的参数,目前为按钮提供识别的id

	public String[] options() default {};

	/**
	 * When intValues is empty, an int field stores the option index itself instead of a mapped
	 * value.
	 */
	public int[] intValues() default {};	// for int-Field

	public String[] stringValues() default {};	// for String-Field

	public String action() default "";

	public int index() default 0;			// 初始选项下标,默认为0

	public String postAction() default "";

	// 校验下拉选项参数有效性
	class SpinnerPropertyHelper {

		/**
		 * 检验属性值有效性
		 * */
		public static SpinnerProperty getValidatedProperty(final Field field) {
			// Checks run in order: non-empty options, an index inside options, then the
			// value-array length for int or String fields. The first failure logs a warning and
			// yields null.
			final SpinnerProperty property = field.getAnnotation(SpinnerProperty.class);

			if(CollectionUtil.isEmpty(property.options())) {
				Logger2.warn(LOG_TAG, "options should not be empty for SpinnerProperty: "+field.getName());

			} else if (property.index() < 0 || property.index() >= property.options().length) {
				Logger2.warn(LOG_TAG, "index should be in valid range for SpinnerProperty: "+field.getName()+", "+property);

			} else if (field.getType().equals(int.class)) {

				if(CollectionUtil.isEmpty(property.intValues())) {
					return property;

				} else {
					// intValue长度必须等于options长度
					if(property.intValues().length == property.options().length) {
						return property;

					} else {
						Logger2.warn(LOG_TAG, "intValues length should be equals to options length, otherwise left as empty for SpinnerProperty: "
								+field.getName()+", "+property);
					}
				}

			} else if (field.getType().equals(String.class)) {

				if(CollectionUtil.isEmpty(property.stringValues())) {
					return property;

				} else {
					// stringValues长度必须等于options长度
					if(property.stringValues().length == property.options().length) {
						return property;

					} else {
						Logger2.warn(LOG_TAG, "stringValues length should be equals to options length, otherwise left as empty for SpinnerProperty: "
								+field.getName()+", "+property);
					}
				}
			} else {
				// Other field types are only logged, and the property is still returned, unlike
				// the failures above.
				Logger2.warn(LOG_TAG, "int/String type Field is only accepted for SpinnerProperty: "+field.getName()+", "+field.getType());
				return property;

			}
			return null;

		}

		// 检验int/String类型变量是否可匹配目前备选值
		public static Object checkValue(final Object fieldValue, final Field field, final SpinnerProperty property) {
			final Class<?> fieldType = field.getType();
			Object returnValue = null;
			if(fieldType.equals(String.class)) {
				if(fieldValue instanceof String) {

					final String fieldStringValue = (String)fieldValue;
					final String[] stringValues = property.stringValues();
					// With no stringValues, the stored String must equal one of the option texts;
					// otherwise it must equal one of stringValues.
					if (CollectionUtil.isEmpty(stringValues)) {
						// 无stringValue,取options
						if(CollectionUtil.indexOf(fieldStringValue, property.options()) != -1) {
							returnValue = fieldValue;
						}

					} else {
						if(CollectionUtil.indexOf(fieldStringValue, stringValues) != -1) {
							returnValue = fieldValue;
						}
					}
				}

			} else if (fieldType.equals(int.class)){
				if(fieldValue instanceof Integer) {

					final int fieldIntValue = (Integer) fieldValue;
					final int[] intValues = property.intValues();
					// Example with three options and no intValues: the int is treated as an index
					// and tested against 0 and 2 via ValueUtil.inRange. With intValues {10, 20,
					// 30}, 20 is returned and 15 gives null.
					if (CollectionUtil.isEmpty(intValues)) {
						// 无intValue,取options
						if (ValueUtil.inRange(fieldIntValue, 0, property.options().length - 1)) {
							returnValue = fieldValue;
						}
					} else {
						if (CollectionUtil.indexOf(fieldIntValue, intValues) != -1) {
							returnValue = fieldValue;
						}
					}

				}
			}
			return returnValue;
		}

	}

}
