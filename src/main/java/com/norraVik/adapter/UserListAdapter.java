/*
 * Holds the accounts that have logged in on this device and lists them with avatar, display
 * account and a delete icon. loadUsers rebuilds the list from the per-user directories under the
 * FileManager's USER path, keeping only users whose digit ID appears in UserLoginHistory. The
 * other public methods search, edit or remove entries of that list, and syncEmailUsers and
 * refreshUser follow their edits with resolvePaths(fileManager, true). A tap on a row's delete
 * icon passes that row's user to the MemberSelectListener.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileManager;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.prefs.UserLoginHistory;

import java.io.File;
import java.util.LinkedList;

public class UserListAdapter extends BaseAdapter {
    private LinkedList<HistoryLoginUser> users = null;
    private LayoutInflater inflater = null;
    private BaseActivity activity = null;
    private MemberSelectListener callback = null;

    public UserListAdapter(BaseActivity activity, MemberSelectListener callback) {
        this.activity = activity;
        this.users = new LinkedList<>();
        this.inflater = this.activity.getLayoutInflater();
        this.callback = callback;
    }

    public void loadUsers(final FileManager fileManager) {
        String path = fileManager.getPath("USER");
        String[] filesAndDirs = new File(path).list();
        // File.list returns null when the path is missing or not a directory; the current list is
        // then left unchanged.
        if (filesAndDirs == null) {
            return;
        }
        // The old list is cleared only after the directory has been listed successfully.
        this.users.clear();
        // 遍历所有用户目录
        HashList<String, HistoryLoginUser> userMap = new HashList<>();
        HashList<String, String> dirMap = new HashList<>();
        ConcurrentObjectList<String> digitIds = UserLoginHistory.getDigitIds();
        for (String userDir : filesAndDirs) {
            // 获取用户信息
            HistoryLoginUser user = HistoryLoginUser.load(path + userDir + File.separator
                    + fileManager.getValue("U_MISC"));
            // 如果用户信息读取成功且其数字ID已记录, 则为有效用户
            if (user != null && digitIds.contains(user.getDigitId())) {
                String digitId = user.getDigitId();
                // 若已存在该ID的用户, 仅当目录名为纯数字时才覆盖
                if (dirMap.containsKey(digitId) && !userDir.matches("^[0-9]*$")) {
                    continue;
                }
                dirMap.append(digitId, userDir);
                userMap.append(digitId, user);
            }
        }
        this.users = userMap.values();
    }

    /**
     * Keeps a phone number attached only to thisUser. Any other listed user with a different,
     * non-empty digit ID and the same phone number has its phone cleared, a recent login type of 3
     * changed to 2, and its paths resolved again. The method does nothing if thisUser, its phone
     * or its digit ID is missing.
     */
    public void syncEmailUsers(HistoryLoginUser thisUser, FileManager fileManager) {
        if (thisUser == null) {
            return;
        }
        String account = thisUser.getPhoneNum();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        String dIdA = thisUser.getDigitId();
        if (TextUtils.isEmpty(dIdA)) {
            return;
        }
        for (HistoryLoginUser user : this.users) {
            String dIdB = user.getDigitId();
            if (TextUtils.isEmpty(dIdB) || dIdA.equals(dIdB)) {
                continue;
            }
            if (account.equals(user.getPhoneNum())) {
                user.setPhoneNum("");
                if (user.getRecentLoginUseType() == 3) {
                    user.setRecentLoginUseType(2);
                }
                user.resolvePaths(fileManager, true);
            }
        }
    }

    public void refreshUser(@NonNull HistoryLoginUser thisUser, FileManager fileManager) {
        // Only dynamic-password users are changed: the password is set to an empty string before
        // the paths are resolved.
        if (thisUser.isDynaPass()) {
            thisUser.setPassword("", false, false);
            thisUser.resolvePaths(fileManager, true);
        }
    }

    public HistoryLoginUser findUser(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Returns the first user in list order whose name, digit ID or phone number equals the
            // key. An empty or null key returns null without searching.
            for (HistoryLoginUser user : this.users) {
                if (key.equals(user.getName()) || key.equals(user.getDigitId())
                        || key.equals(user.getPhoneNum())) {
                    return user;
                }
            }
        }
        return null;
    }

    public void removeUser(String digitId) {
        boolean isFound = false;
        int position = 0;
        // Counts the index while walking the list and removes only the first user with that digit
        // ID; an unknown ID leaves the list as it is.
        for (HistoryLoginUser item : this.users) {
            if (item.getDigitId().equals(digitId)) {
                isFound = true;
                break;
            }
            position++;
        }
        if (isFound) {
            this.users.remove(position);
        }

    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.user_item, null);
            holder = new UserHolder(convertView);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        convertView.setTag(holder);

        HistoryLoginUser user = this.users.get(position);
        holder.bind(position, user);
        return convertView;
    }

    class UserHolder {
        private ImageView headView = null;
        private TextView emailView = null;
        private ImageView deleteView = null;
        private RelativeLayout lineLayout = null;
        /**
         * Holds the row's position at bind time so the delete listener can look the user up when
         * it is clicked.
         */
        private int position = -1;

        UserHolder(View view) {
            this.headView = (ImageView) view.findViewById(R.id.head);
            this.emailView = (TextView) view.findViewById(R.id.email);
            this.deleteView = (ImageView) view.findViewById(R.id.delete);
            this.lineLayout = (RelativeLayout) view.findViewById(R.id.line);
        }

        void bind(int position, HistoryLoginUser user) {
            this.position = position;
            // The separator line is hidden on the first row and shown on every other row.
            this.lineLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            user.loadHead(activity, this.headView);
            this.emailView.setText(user.getDisplayAccount());
            this.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bounds check covers a list that has shrunk since this row was bound, for
                    // example after removeUser; an out-of-range position does nothing.
                    if (users != null && UserHolder.this.position >= 0
                            && UserHolder.this.position < users.size()) {
                        HistoryLoginUser user = users.get(UserHolder.this.position);
                        if (user != null && callback != null) {
                            callback.onSelect(user);
                        }
                    }
                }
            });
        }
    }
}
