/*
 * Lists the files in the folder that the path manager returns for U_DOWNLOAD, and lets the user
 * open files, select some or all, and delete them. FileSelectAdapter holds the files and the
 * selection. It reports changes through onSelectionChanged, which redraws the first toolbar item,
 * the noDataRl layout and the select bar. The toolbar's first item toggles select mode. A long
 * press on a file offers a single-entry delete menu.
 */
package com.norraVik.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.adapter.FileSelectAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.FileSelectManager;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.newDialog.CommonDialog;

public class DownloadedFileView extends BaseView {
    private RelativeLayout selectBarLayout = null;
    private TextView selectAllText = null;
    private RelativeLayout noDataLayout = null;
    private Button deleteButton = null;

    private FileSelectAdapter fileAdapter = null;

    /**
     * Binds the activity at creation, so onCreateView can reach the path manager through it.
     */
    public static DownloadedFileView newInstance(BaseActivity activity) {
        DownloadedFileView frag = new DownloadedFileView();
        frag.attachActivity(activity);
        return frag;
    }

    public DownloadedFileView() {
        super();
        this.setLayoutResId(R.layout.act_downloaded_file);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView fileListView = (RecyclerView)rootView.findViewById(R.id.fileListLv);
        TextView pathTv = (TextView)rootView.findViewById(R.id.pathTv);
        selectBarLayout = (RelativeLayout)rootView.findViewById(R.id.selectBarRl);
        selectAllText = (TextView)rootView.findViewById(R.id.selectAllTv);
        deleteButton = (Button)rootView.findViewById(R.id.deleteBtn);
        noDataLayout = (RelativeLayout)rootView.findViewById(R.id.noDataRl);

        // The adapter takes the download path as its root. The label shows that path relative to
        // the app's root path.
        String curPath = this.activity.getMainApp().getPathManager().getPath("U_DOWNLOAD");
        fileAdapter = new FileSelectAdapter(this.activity, curPath);
        pathTv.setText(formatPath(curPath));

        fileListView.setLayoutManager(new LinearLayoutManager(this.activity));
        fileListView.setAdapter(fileAdapter);

        this.bindListeners();

        // Runs after bindListeners, so the listener is already set when the adapter reports its
        // selection.
        fileAdapter.notifySelectionChanged();

        return rootView;
    }

    private void bindListeners() {
        fileAdapter.setListener(new FileSelectAdapter.FileSelectListener() {
            @Override
            public void onSelectionChanged(boolean selectMode, int selectCount, int totalCount) {
                // With nothing selected the page falls back to normal mode: the menu item reads
                // choose and is disabled, noDataRl shows, and the select bar hides.
                if (selectCount == 0) {
                    selectMode = false;
                }

                HeadMenuHelper headMenu = ((BaseActivityWithToolBar)activity).getHeadMenu();
                headMenu.setMenuItem(0, false, selectMode ? R.string.cancel : R.string.choose);
                headMenu.setItemEnabled(0, selectCount > 0);

                noDataLayout.setVisibility(selectCount > 0 ? View.GONE : View.VISIBLE);
                if (!selectMode) {
                    selectBarLayout.setVisibility(View.GONE);
                    return;
                }

                selectBarLayout.setVisibility(View.VISIBLE);
                // Everything is selected when the counts match, for example 3 of 3. The text then
                // offers unselect-all and shows the selected icon. A selectCount of 0 never gets
                // this far, because it returns above.
                boolean isSelectAll = selectCount == totalCount ? true : false;

                selectAllText.setText(isSelectAll ? R.string.unselect_all : R.string.select_all);
                Drawable drawable = ContextCompat.getDrawable(activity, isSelectAll ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
                if (drawable != null) {
                    // Bounds must be set before setCompoundDrawables, which draws the drawable at
                    // its bounds; here they are the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    // 画在左边
                    selectAllText.setCompoundDrawables(drawable, null, null, null);
                }

                // The label puts totalCount into delete_n, or reads plain delete when the total is
                // 0.
                if (totalCount == 0) {
                    deleteButton.setText(R.string.delete);
                }else {
                    deleteButton.setText(String.format(activity.getStringRes(R.string.delete_n), totalCount));
                }
            }

            @Override
            public void onFileClick(final FileSelectManager.WebFileItem file) {
                // Images open in the previewer by path. Other files open locally with mode 2, the
                // file name, and the adapter's root path passed twice.
                if (file.isImage()) {
                    ActivitySwitcher.openWebFilePreviewByPath(activity, file.getPath());
                }else {
                    ActivitySwitcher.openWebFileLocal(activity, file.getPath(), 2, fileAdapter.getRootPath(), file.getName(), fileAdapter.getRootPath());
                }
            }

            @Override
            public void onFileLongClick(final FileSelectManager.WebFileItem file) {
                // The menu has a single entry at index 0. Choosing it deletes only this file and
                // toasts the result of deleteFile.
                HashList<Integer, String> labelList = new HashList<Integer, String>();
                labelList.append(0, activity.getStringRes(R.string.delete));

                new CommonDialog.CommonDialogBuilder(activity)
                        .setGravity(2)
                        .setItemLabels(labelList)
                        .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                            @Override
                            public void onIndexChanged(int index) {
                                switch (index){
                                    case 0: {
                                        activity.showToastRes(fileAdapter.deleteFile(file) ? R.string.delete_success : R.string.delete_fail);
                                        break;
                                    }
                                    default: break;
                                }
                            }
                        })
                        .show();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes everything selected and shows one success or failure toast for the whole
                // batch.
                activity.showToastRes(fileAdapter.deleteSelectedFiles() ? R.string.delete_success : R.string.delete_fail);
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter flips between selecting all and none, and the listener above updates
                // the label.
                fileAdapter.toggleSelectAll();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first: {
                // The first toolbar item switches select mode on or off in the adapter.
                fileAdapter.toggleSelectMode();
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Removes every occurrence of the root path, then drops the first remaining character. With
     * root /a, the path /a/dl becomes /dl and then dl. An empty result is returned as is, so
     * substring is never called on it.
     */
    private String formatPath(String path) {
        path = path.replace(activity.getMainApp().getPathManager().getRootPath(), "");
        return (!TextUtils.isEmpty(path)) ? path.substring(1) : path;
    }
}
