/*
 * Moves values between the annotated static fields of DebugSettings and Hashtables keyed by field
 * name. getEntries parses the fields once into PropertyEntry objects and caches that list for
 * every caller. collectValues reads fields into a map and applyValues writes a map back. Each
 * takes an optional FieldFilter that picks fields and an optional ValueConverter that translates
 * between field form and display form. Subclasses such as ConfigSync, ConfigStorage and
 * SettingViewBuilder differ mainly in the filter and converter they pass.
 */
package com.norraVik.misc.setting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.misc.setting.annotation.ButtonProperty;
import com.norraVik.misc.setting.annotation.ButtonProperty.ButtonPropertyHelper;
import com.norraVik.misc.setting.annotation.InputProperty;
import com.norraVik.misc.setting.annotation.InputProperty.InputPropertyHelper;
import com.norraVik.misc.setting.annotation.Property;
import com.norraVik.misc.setting.annotation.SpinnerProperty;
import com.norraVik.misc.setting.annotation.SpinnerProperty.SpinnerPropertyHelper;
import com.norraVik.misc.setting.annotation.SwitchProperty;
import com.norraVik.misc.setting.annotation.SwitchProperty.SwitchPropertyHelper;
import com.norraVik.misc.setting.annotation.TitleProperty;
import com.norraVik.misc.setting.annotation.TitleProperty.TitlePropertyHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

abstract class ConfigProxy<Input, Output> {
	static final String ATTAG = "CCConfig";

	/**
	 * binds a config field to its property annotation and its type specific annotation
	 */
	static class PropertyEntry {
		/**
		 * spec holds the one type annotation found for the field, and code elsewhere branches on
		 * its runtime type to pick the widget and the value rules.
		 */
		Field field = null;
		Property property = null;
		Object spec = null;

		private PropertyEntry(@NonNull Field field, @NonNull Property property, @NonNull Object spec) {
			this.field = field;
			this.property = property;
			this.spec = spec;
		}
	}

	/**
	 * Returning false leaves the entry out of both collectValues and applyValues; ConfigStorage
	 * keeps only entries whose Property has storage() set.
	 */
	interface FieldFilter {
		boolean accept(PropertyEntry entry);
	}

	/**
	 * toDisplayValue runs on each read and toFieldValue on each write; a null result from either
	 * makes the caller skip that field instead of storing null.
	 */
	interface ValueConverter {
		Object toDisplayValue(Object fieldValue, PropertyEntry entry);
		Object toFieldValue(Object displayValue, PropertyEntry entry);
	}

	@NonNull
	private static Class<?> getConfigClass() {
		return DebugSettings.class;
	}

	@Nullable
	static Object readValue(Field field) {
		Object value = null;
		try {
			// Reflection ignores the instance argument for a static field, so the field must be
			// static; any exception is swallowed and null returned, which callers treat as skip.
			value = field.get(getConfigClass());
		} catch (Throwable ignored) {
		}
		return value;
	}

	private static void writeValue(Field field, Object value) {
		try {
			// A boxed value is unboxed for a primitive field; a type mismatch, such as a String
			// into an int field, throws and is only logged, leaving the old value in place.
			field.set(getConfigClass(), value);
		} catch (Throwable ignored) {
			Logger2.warn(ATTAG, "fail to set value to field, " + field.getName() + ", " + field.getType() + " -> " + value);
		}
	}

	@Nullable
	static String getFieldName(Field field) {
		String n = null;
		try {
			n = field.getName();
		} catch (Throwable ignored) {
		}
		return n;
	}

	/**
	 * Action names come from the action and postAction strings of the annotations. The actions in
	 * ConfigFGMgr each take a SettingHost, so they run through the second lookup. Either failure
	 * is only logged.
	 */
	static void runAction(String actionName, SettingHost host) {
		// try the action without parameters first, then with the host
		try {
			Method m = ConfigFGMgr.class.getMethod(actionName);
			// The target methods are static, so the receiver passed to invoke is ignored.
			m.invoke(ConfigFGMgr.class);
		} catch (Throwable e) {
			Logger2.error("mirror_zh", "BaseProxy:runAction:112: ignored="+e.getMessage());
			try {
				Method m = ConfigFGMgr.class.getMethod(actionName, SettingHost.class);
				m.invoke(ConfigFGMgr.class, host);
			} catch (Throwable e2) {
				Logger2.error("mirror_zh", "BaseProxy:runAction:119:ignored="+e2.getMessage());
			}
		}
	}

	/** this member variable is used by getEntries */
	private static List<PropertyEntry> cachedEntries = null;

	/**
	 * If parsing throws, the cache stays null and null is returned, so the next call parses again;
	 * once set, the same list object goes to every caller.
	 */
	static List<PropertyEntry> getEntries() {
		if(cachedEntries == null){
			try {
				cachedEntries = parseEntries();
			} catch (Throwable e) {
				Logger2.warn(ATTAG, "error occurs while parsing annotations, error: " + e.getMessage());
			}
		}
		return cachedEntries;
	}

	/** this function is called by getEntries */
	private static List<PropertyEntry> parseEntries() {
		List<PropertyEntry> entries = new ArrayList<>();

		Class<?> serverRequestClass = getConfigClass();
		// getDeclaredFields guarantees no order, so display order comes from Property.order()
		// through SettingViewBuilder, not from declaration order.
		Field[] fieldList = serverRequestClass.getDeclaredFields();
		for (Field field : fieldList) {
			if(!field.isAnnotationPresent(Property.class)) {
				Logger2.warn(ATTAG, "'property' annotation is not found in field: " + field.getName());
				continue;
			}
			final Property property = field.getAnnotation(Property.class);
			Object spec = null;
			// Only the first matching type annotation counts, checked as title, switch, input,
			// button, spinner, so a field carrying two is treated as the earlier one.
			if (field.isAnnotationPresent(TitleProperty.class)) {
				spec = TitlePropertyHelper.getTitleProperty(field);
			} else if (field.isAnnotationPresent(SwitchProperty.class)) {
				spec = SwitchPropertyHelper.getBooleanProperty(field);
			} else  if (field.isAnnotationPresent(InputProperty.class)) {
				spec = InputPropertyHelper.getValidatedProperty(field);
			} else if (field.isAnnotationPresent(ButtonProperty.class)) {
				spec = ButtonPropertyHelper.getValidatedProperty(field);
			} else if (field.isAnnotationPresent(SpinnerProperty.class)) {
				spec = SpinnerPropertyHelper.getValidatedProperty(field);
			}

			// Null means the field has no type annotation or its helper returned null; either way
			// the field is left out of every later read, write and view.
			if (spec == null) {
				Logger2.warn(ATTAG, "invalid field is found: " + field.getName());
				continue;
			}
			Logger2.info(ATTAG, "field is added: " + field.getName() + ", " + property + ", " + spec);
			entries.add(new PropertyEntry(field, property, spec));
		}
		Logger2.info(ATTAG, "parse end, " + entries.size() + " config value is added.");
		return entries;
	}

	static void applyValues(Hashtable<String, Object> nameValueMap,
							FieldFilter fieldFilter,
							ValueConverter valueConverter) {
		List<PropertyEntry> entries = getEntries();
		if(!CollectionUtil.isEmpty(entries)) {
			Logger2.wtf(ATTAG, "SET, " + StringUtils.arrayToString(new Object[]{nameValueMap}));
			for (PropertyEntry entry : entries) {
				Object tmp = entry.spec;
				// Titles and buttons carry no value, so they are never written.
				if(tmp instanceof TitleProperty || tmp instanceof ButtonProperty) {
					continue;
				}
				if (fieldFilter != null) {
					if (!fieldFilter.accept(entry)) {
						continue;
					}
				}
				String fieldName = getFieldName(entry.field);
				if(fieldName != null) {
					// Only fields named in the map are touched and the rest keep their values, so
					// a partial map is a partial update.
					if (nameValueMap.containsKey(fieldName)) {
						Object value = nameValueMap.get(fieldName);
						if(valueConverter != null) {
							Object tmp2 = valueConverter.toFieldValue(value, entry);
							if(tmp2 == null) {
								Logger2.warn(ATTAG, "set, value is converted to NULL by app, " + fieldName + ", " + value);
								continue;
							}
							value = tmp2;
						}
						// Shaping runs after conversion, so the helpers see field-form values: for
						// example, the int 20 taken from intValues at spinner index 1, not the
						// index itself.
						Object shaped = value;
						if (tmp instanceof SwitchProperty) {
							shaped = SwitchPropertyHelper.checkBooleanValue(value);
						} else if (tmp instanceof InputProperty) {
							shaped = InputPropertyHelper.clampValue(value, entry.field, (InputProperty) tmp);
						} else if (tmp instanceof SpinnerProperty) {
							shaped = SpinnerPropertyHelper.checkValue(value, entry.field, (SpinnerProperty) tmp);
						}
						if(shaped == null) {
							Logger2.warn(ATTAG, "set, value is converted to NULL by shaping, " + fieldName + ", " + value);
							continue;
						}
						writeValue(entry.field, shaped);
					}
				}
			}
		}
	}

	static Hashtable<String, Object> collectValues(FieldFilter fieldFilter, ValueConverter valueConverter) {
		Hashtable<String, Object> nameValueMap = new Hashtable<>();
		List<PropertyEntry> entries = getEntries();
		if(!CollectionUtil.isEmpty(entries)) {
			for (PropertyEntry entry : entries) {
				if(entry.spec instanceof TitleProperty || entry.spec instanceof ButtonProperty) {
					continue;
				}
				if (fieldFilter != null) {
					if (!fieldFilter.accept(entry)) {
						continue;
					}
				}
				String fieldName = getFieldName(entry.field);
				Object value = readValue(entry.field);
				// Hashtable rejects null values, so a field that reads as null, or converts to
				// null, is left out of the map rather than stored.
				if(fieldName != null && value != null) {
					if(valueConverter != null) {
						Object tmp = valueConverter.toDisplayValue(value, entry);
						if(tmp == null) {
							Logger2.warn(ATTAG, "get, value is converted to NULL, "+ fieldName + ", " + value);
							continue;
						}
						value = tmp;
					}
					nameValueMap.put(fieldName, value);
				}
			}
			Logger2.trace(ATTAG, "GET, " + StringUtils.arrayToString(new Object[]{nameValueMap}));
		}
		return nameValueMap;
	}
}
