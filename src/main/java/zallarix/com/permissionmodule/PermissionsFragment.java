/*
 * A view-less fragment added to the activity under the tag PermissionController so the system's
 * permission result comes back to it. addRequest stores the PermissionRequest under its request
 * code and attaches the fragment. onRequestPermissionsResult removes that entry, passes the result
 * to handleResult, and removes the fragment once no request is pending.
 */
package zallarix.com.permissionmodule;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PermissionsFragment extends Fragment {

    /**
     * Registering the same code twice keeps only the latest request.
     */
    private HashMap<Integer, PermissionRequest> callbacks = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes so pending entries in the map survive activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.handleResult(getActivity(), requestCode, permissions, grantResults);
        } else {
            //不应该到这里
            Log.w("Permission", "no find requestCode " + requestCode);
        }
        detachFragment(getActivity());
    }

    public void addRequest(Activity activity, int requestCode, PermissionRequest request) {
        callbacks.put(requestCode, request);
        attachFragment(activity);
    }

    private void attachFragment(Activity activity) {
        if (activity != null && callbacks.size() != 0 &&
                activity.getFragmentManager().findFragmentByTag("PermissionController") == null) {
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(this, "PermissionController").commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached before requestPermissions is called
            // right after.
            manager.executePendingTransactions();
        }
    }

    private void detachFragment(Activity activity) {
        if (activity != null && callbacks.size() == 0 &&
                activity.getFragmentManager().findFragmentByTag("PermissionController") != null) {
            // Uses commit, unlike the add, so this throws if the activity's state has already been
            // saved.
            activity.getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
