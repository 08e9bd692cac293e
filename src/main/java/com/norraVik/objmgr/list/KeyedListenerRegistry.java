/*
 * Keeps callbacks grouped by string key and invokes every callback under a key with the activity
 * as argument. The map is created on the first addListener call, so dispatching before then, or
 * for an unknown key, does nothing.
 */
package com.norraVik.objmgr.list;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.VarargsCallback;

import java.util.ArrayList;

public class KeyedListenerRegistry {
  private HashList<String, ArrayList<VarargsCallback>> listenersByKey = null;

  public void dispatchToListeners(BaseActivity activity, String messageName) {
    if (listenersByKey != null && listenersByKey.containsKey(messageName)) {
      for (VarargsCallback callback : listenersByKey.get(messageName)) {
        callback.invoke(activity);
      }
    }
  }

  public void addListener(String key, VarargsCallback callback) {
    if (listenersByKey == null) {
      listenersByKey = new HashList<>();
    }

    // Adding the same callback twice keeps both copies, and both run on dispatch.
    if (!listenersByKey.containsKey(key)) {
      listenersByKey.append(key, new ArrayList<>());
    }

    listenersByKey.get(key).add(callback);
  }
}
