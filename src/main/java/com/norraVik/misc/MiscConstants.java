/*
 * Holds a default hash key built from type 0 and Integer.MIN_VALUE, plus an array of device model
 * names.
 */
package com.norraVik.misc;

import com.norraVik.objects.BaseChatObject;

public class MiscConstants {
    public static final String defaultKey = BaseChatObject.makeHashKey(0, Integer.MIN_VALUE);

    public static final String[] excludedModels = {"m3 note"};
}
