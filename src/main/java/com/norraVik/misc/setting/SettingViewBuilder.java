/*
 * Builds the settings form: one widget per config entry, sorted by Property.order() and filled
 * with the field's current value through toDisplayValue. The views are kept under their field
 * names, so saveValues can read each widget back and write it through applyValues, where
 * toFieldValue turns widget values into field values. Switch, spinner and button changes run their
 * action at once through runAction. postAction names are only queued, and they run when
 * runPendingActions is called. buildViews must run before saveValues, since saveValues reads the
 * view list that buildViews creates.
 */
package com.norraVik.misc.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.setting.annotation.ButtonProperty;
import com.norraVik.misc.setting.annotation.InputProperty;
import com.norraVik.misc.setting.annotation.Property;
import com.norraVik.misc.setting.annotation.SpinnerProperty;
import com.norraVik.misc.setting.annotation.SwitchProperty;
import com.norraVik.misc.setting.annotation.TitleProperty;
import com.norraVik.widget.form.ButtonItem;
import com.norraVik.widget.form.EditTextItem;
import com.norraVik.widget.form.HintTitleItem;
import com.norraVik.widget.form.SpinnerItem;
import com.norraVik.widget.form.SwitchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own Comparator for sorting entries and as its own ValueConverter for reads and
 * writes.
 */
class SettingViewBuilder extends ConfigProxy<Void, List<View>> implements ConfigProxy.ValueConverter, Comparator {
	private boolean offline = false;
	private SettingHost host = null;
	/**
	 * Field name to widget, in display order; each buildViews call replaces it.
	 */
	private HashList<String, View> orderedViews = null;
	/**
	 * Distinct postAction names in the order first recorded; null while nothing is pending.
	 */
	private List<String> pendingActions = null;

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareOrder((PropertyEntry)lhs, (PropertyEntry)rhs);
	}

	SettingViewBuilder(boolean isOfflineSetting, SettingHost host) {
		this.offline = isOfflineSetting;
		this.host = host;
	}

	void saveValues(Void pl) {
		if(!CollectionUtil.isEmpty(orderedViews)) {
			Hashtable<String, Object> nameValueMap = new Hashtable<>();
			for (int i = 0; i < orderedViews.size(); i++) {
				View view = orderedViews.getAt(i);
				String name = orderedViews.keyAt(i);
				// Switches give a Boolean, text items a String and spinners a selected index;
				// toFieldValue then maps these back, so spinner index 1 becomes intValues()[1].
				collectValue(name, view, nameValueMap);
			}
			applyValues(nameValueMap, null, this);
		}
	}

	private void collectValue(String name, View view, Hashtable<String, Object> nameValueMap) {
		// Titles hold no value, so they add nothing to the map.
		if(view instanceof HintTitleItem) {
			return;
		}

		if(view instanceof SwitchItem) {
			nameValueMap.put(name, ((SwitchItem) view).isChecked());
		} else if(view instanceof EditTextItem) {
			nameValueMap.put(name, ((EditTextItem) view).getText());
		} else if(view instanceof SpinnerItem) {
			nameValueMap.put(name, ((SpinnerItem) view).getSelectedIndex());
		}
	}

	private void recordPendingAction(String action) {
		if(pendingActions == null) {
			pendingActions = new ArrayList<>();
		}
		if(!pendingActions.contains(action)) { // avoid recording duplicate action methods.
			pendingActions.add(action);
		}
	}

	void runPendingActions() {
		if (!CollectionUtil.isEmpty(pendingActions)) {
			// The list is detached before running, so an action that records another postAction
			// puts it in a fresh list for the next call instead of changing the one being
			// iterated.
			List<String> actions = pendingActions;
			pendingActions = null;
			for (String action : actions) {
				runAction(action, host);
			}
		}
	}

	List<View> buildViews(Context context) {
		orderedViews = new HashList<>();

		List entries = getEntries();
		if(CollectionUtil.isEmpty(entries)) {
			return orderedViews.values();
		}

		// Sorts the cached list from getEntries in place, so the order() sequence also holds for
		// every later reader of that list.
		Collections.sort(entries, this);
		for (Object obj : entries) {
			PropertyEntry entry = (PropertyEntry) obj;
			Property property = entry.property;
			if (property.onlyOfflineVisible() && offline) {
				continue;
			}
			if (property.onlyOnlineVisible() && !offline) {
				continue;
			}
			final String fieldName = getFieldName(entry.field);
			if(fieldName == null) {
				continue;
			}
			final Object fieldValue = readValue(entry.field);
			View tmp = null;
			Object spec = entry.spec;
			if (spec instanceof TitleProperty) {
				HintTitleItem ht = new HintTitleItem(context, null);
				ht.setText(((TitleProperty) spec).name());
				tmp = ht;
			} else if (spec instanceof SwitchProperty) {
				final String action = ((SwitchProperty) spec).action();
				final String postAction = ((SwitchProperty)spec).postAction();
				SwitchItem si = new SwitchItem(context, null);
				si.setText(((SwitchProperty) spec).name());
				// A Boolean field value passes through toDisplayValue unchanged and is unboxed
				// here.
				si.setChecked((Boolean)toDisplayValue(fieldValue, entry));
				si.setOnCheckedChangedListener(new SwitchItem.OnCheckedListener() {
					@Override
					public void onCheckedChanged(boolean checked) {
						// record postAction to be run later
						if(!TextUtils.isEmpty(postAction)){
							recordPendingAction(postAction);
						}
						// The immediate action runs on every toggle, unlike the postAction, which
						// is kept once however often the switch changes.
						if(!TextUtils.isEmpty(action)) {
							runAction(action, host);
						}
					}
				});
				tmp = si;
			}
			else if (spec instanceof InputProperty) {
				InputProperty ip = (InputProperty) spec;
				EditTextItem et = new EditTextItem(context, null);
				et.setIntroText(ip.name());
				et.setHint(ip.hint());
				// For an int field toDisplayValue yields its decimal string, so 42 becomes "42";
				// other field types pass through, so the cast needs a String field.
				et.setText((String)toDisplayValue(fieldValue, entry));
				tmp = et;
			} else if (spec instanceof ButtonProperty) {
				ButtonProperty bp = (ButtonProperty) spec;
				final String action = bp.action();
				ButtonItem bi = new ButtonItem(context, null);
				bi.setText(bp.name());
				bi.setBtnText(bp.text());
				bi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						runAction(action, host);
					}
				});
				tmp = bi;
			} else if (spec instanceof SpinnerProperty) {
				SpinnerProperty sp = (SpinnerProperty) spec;
				final String action = sp.action();
				final String postAction = sp.postAction();
				SpinnerItem emi = new SpinnerItem(context, null);
				emi.setText(sp.name());
				emi.setOnSelectedChangedListener(new SpinnerItem.OnSelectedListener() {
					@Override
					public void onSelected(int index) {
						if(!TextUtils.isEmpty(postAction)){
							recordPendingAction(postAction);
						}
						if (!TextUtils.isEmpty(action)) {
							runAction(action, host);
						}
					}
				});
				// toDisplayValue turns the field value into the option index to select.
				emi.setItems(sp.options(), (Integer)toDisplayValue(fieldValue, entry));
				tmp = emi;
			}
			if(tmp != null) {
				// Entries that produce no widget are left out, so saveValues never sees them.
				orderedViews.append(fieldName, tmp);
			}
		}
		return orderedViews.values();
	}

	public int compareOrder(PropertyEntry lhs, PropertyEntry rhs) {
		// Ascending by order(); entries with equal order keep their relative order because
		// Collections.sort is stable.
		return lhs.property.order() - rhs.property.order();
	}

	@Override
	public Object toDisplayValue(Object value, PropertyEntry entry) {
		// An int input field becomes a string and a spinner field becomes an option index; every
		// other value passes through unchanged.
		Object spec = entry.spec;
		if (spec instanceof InputProperty) {
			if (entry.field.getType().equals(int.class)) {
				value = String.valueOf(value);
			}
		} else if (spec instanceof SpinnerProperty) {
			SpinnerProperty tmp = (SpinnerProperty) spec;
			int index = -1;
			if (entry.field.getType().equals(int.class)) {
				if(value == null) {
					value = tmp.index();
				} else {
					// Looks the value up in intValues: with intValues {10, 20, 30}, a field value
					// of 20 selects index 1, while a value of 2, found nowhere, is used as the
					// index itself.
					index = CollectionUtil.indexOf((int) value, tmp.intValues());
					if (index == -1) {
						// if the value is not found by intValues, we regard the value as an index.
						value = (int) value;
					} else {
						value = index;
					}
				}
			} else if (entry.field.getType().equals(String.class)) {
				// String fields match against stringValues when given, else against the option
				// labels: with options {"low", "high"} and no stringValues, "high" gives 1, and an
				// unknown string falls back to the annotation's default index().
				String[] stringList = tmp.stringValues();
				if (CollectionUtil.isEmpty(stringList)) {
					index = CollectionUtil.indexOf(value, tmp.options());
				} else {
					index = CollectionUtil.indexOf(value, stringList);
				}
				if (index == -1) {
					value = tmp.index();
				} else {
					value = index;
				}
			}
		}
		return value;
	}

	@Override
	public Object toFieldValue(Object value, PropertyEntry entry) {
		// Reverses toDisplayValue for writes; a null result makes applyValues log and skip the
		// field.
		Object spec = entry.spec;
		if (spec instanceof InputProperty) {
			if (entry.field.getType().equals(int.class)) {
				try {
					// "42" becomes 42; text such as "4x" or an empty string throws, is logged, and
					// yields null, so the field keeps its value.
					value = Integer.valueOf((String) value);
				} catch (Exception e) {
					String fieldName = getFieldName(entry.field);
					Logger2.warn(ATTAG, "fail to convert value " + "[" + value + "]" + " to an integer value for Field: " + fieldName);
					value = null;
				}
			}
		} else if (spec instanceof SpinnerProperty) {
			SpinnerProperty sp = (SpinnerProperty) spec;
			// The value is the spinner's selected index from collectValue, and its range is
			// checked against options(), the list of labels shown.
			int index = (int) value;
			if (index < 0 || index >= sp.options().length) {
				String fieldName = getFieldName(entry.field);
				Logger2.warn(ATTAG, "fail to convert index " + index + " to be in valid range for Field: " + fieldName);
				value = null;
			} else {
				if (entry.field.getType().equals(int.class)) {
					// Without intValues the index itself is stored, which matches toDisplayValue
					// treating an unfound int as an index.
					if (!CollectionUtil.isEmpty(sp.intValues())) {
						value = sp.intValues()[index];
					}
				} else if (entry.field.getType().equals(String.class)) {
					// With stringValues {"a", "b"}, index 1 stores "b"; without stringValues, the
					// label options()[1] is stored.
					if (!CollectionUtil.isEmpty(sp.stringValues())) {
						value = sp.stringValues()[index];
					} else {
						value = sp.options()[index];
					}
				}
			}
		}
		return value;
	}
}
