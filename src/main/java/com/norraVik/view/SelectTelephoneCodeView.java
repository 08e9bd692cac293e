/*
 * Lets the user pick a telephone code from a list of PinyinSortKey entries loaded through
 * PhoneCodeUtil. The list is split into letter sections, with a side letter bar, a pinned section
 * header and a search mode driven by the activity's search toolbar. onCreateView loads the codes
 * and feeds them to the sectioned list adapter, whose return value sets the side bar letters. It
 * also hands a second adapter to the activity for search results, then wires the listeners.
 * onDestroyState releases both adapters and the side bar and drops every reference.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectTelephoneCodeActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.TelephoneCodeAdapter;
import com.norraVik.adapter.TelephoneCodeAdapter2;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.PhoneCodeUtil;
import com.norraVik.objects.other.PinyinSortKey;
import com.norraVik.widget.bar.SideBar;

import java.util.ArrayList;

public class SelectTelephoneCodeView extends BaseView {
    // 数据
    private int lastFirstVisible = -1;

    /**
     * Full list of loaded codes; it backs the main list and is also the source that filterCodes
     * scans.
     */
    private ArrayList<PinyinSortKey> codes = null;
    /**
     * codeAdapter drives the sectioned main list; resultAdapter holds only the search matches the
     * activity shows while searching.
     */
    private TelephoneCodeAdapter2 codeAdapter = null;
    private TelephoneCodeAdapter resultAdapter = null;

    /**
     * Latest search text; filterCodes publishes results only when its key still equals this value.
     */
    private String keyword = null;

    // UI相关
    private SelectTelephoneCodeActivity activity = null;
    /**
     * Pinned section header; its top margin goes negative to slide it up when the next section's
     * first row reaches it.
     */
    private LinearLayout topLayout;
    private TextView topChar;
    private SideBar sideBar;
    private ListView listView;

    public SelectTelephoneCodeView() {
        this.setLayoutResId(R.layout.act_select_telephone_code);
    }

    public static SelectTelephoneCodeView create(SelectTelephoneCodeActivity activity) {
        SelectTelephoneCodeView view = new SelectTelephoneCodeView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // Requires a SelectTelephoneCodeActivity; any other BaseActivity makes this cast throw
        // ClassCastException.
        this.activity = (SelectTelephoneCodeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);

        this.topLayout = (LinearLayout) this.rootView.findViewById(R.id.top_layout);
        this.topChar = (TextView) this.rootView.findViewById(R.id.top_char);
        this.sideBar = (SideBar) this.rootView.findViewById(R.id.sidrbar);
        this.sideBar.setTextView((TextView) rootView.findViewById(R.id.dialog));
        this.listView = (ListView) this.rootView.findViewById(R.id.rv_list);

        // 获得列表数据
        this.codes = PhoneCodeUtil.loadCodes(this.activity);
        this.codeAdapter = new TelephoneCodeAdapter2(this.activity);
        this.resultAdapter = new TelephoneCodeAdapter(this.activity);

        // The value returned by updateItems is passed straight to the side bar, so the bar's
        // letters come from the adapter's view of the loaded codes.
        this.sideBar.setShowLetters(this.codeAdapter.updateItems(this.codes));

        this.listView.setAdapter(this.codeAdapter);
        // The activity shows resultAdapter while its search toolbar is open; item clicks on it are
        // wired in setListeners.
        this.activity.setSearchAdapter(this.resultAdapter);

        this.setListeners();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.activity.backAndRelease();
                break;
            }

            case R.id.item_first: {
                this.activity.showSearchToolbar();
                break;
            }

        }
        // Returns true for every item id, including ids neither case handles, so no menu item
        // falls through to other handlers.
        return true;
    }

    private void setListeners() {
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {

            @Override
            public void onTouchingLetterChanged(char s) {
                Logger2.wtf("debugTest", "SelectTelephoneCodeView(onTouchingLetterChanged) : " + s);
                // getPositionForSection gives -1 when no row belongs to the touched letter; the
                // list then stays where it is.
                int position = codeAdapter.getPositionForSection(s);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        this.resultAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                onCodeSelected(resultAdapter.getItem(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = codeAdapter.getItem(position);
                // A null item at the clicked position is ignored rather than passed on.
                if (obj != null) {
                    onCodeSelected((PinyinSortKey) obj);
                }
            }
        });

        this.activity.anchorPopupDialog(new BaseActivityWithSearchToolbar.SearchTextListener() {

            @Override
            public void onSearchTextChanged(CharSequence sequence, int start, int before, int count) {
                keyword = sequence.toString();
                // Empty text clears the results and reports a count of 0 to the activity, leaving
                // filtering to non-empty text only.
                if (TextUtils.isEmpty(keyword)) {
                    resultAdapter.setData(null);
                    resultAdapter.refreshItems();
                    activity.showListWithAnimation(0);
                } else {
                    filterCodes(keyword);
                }
            }

            @Override
            public void onSearchReset() {

            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section value is a character code, later cast back to char for the header,
                // e.g. section 66 shows "B".
                int section = codeAdapter.getSectionForPosition(firstVisibleItem);
                // Set to firstVisibleItem + 1 only when that row exists and starts another
                // section, else -1. Example: rows 0 to 2 in "A" and row 3 in "B", first visible 2
                // gives 3.
                int nextSectionPosition = (firstVisibleItem + 1 < totalItemCount && codeAdapter.getSectionForPosition(firstVisibleItem + 1) != section) ? firstVisibleItem + 1 : -1;
                // When the top row changes, or at the very top, the header is reset to margin 0
                // and given the current section's letter.
                if (firstVisibleItem != lastFirstVisible || firstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);

                    topChar.setText(String.valueOf((char) section));
                }
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = absListView.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        // Push effect: with a header 60 px tall and the first child's bottom at 20
                        // px, the margin becomes -40, so the header slides up as the next section
                        // arrives.
                        if (bottom < titleHeight) {
                            params.topMargin = (int) ((float) bottom - titleHeight);
                            topLayout.setLayoutParams(params);
                        } else {
                            // The layout params are reapplied only when the margin actually
                            // changed, which avoids a layout request on every scroll event.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Stored so the next callback can tell whether the top row changed.
                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    private void onCodeSelected(PinyinSortKey code) {
    }

    /**
     * Case-sensitive substring match of key against the source text and both parts of each code,
     * collected into a HashList keyed by source text.
     */
    private void filterCodes(String key) {
        HashList<String, PinyinSortKey> data = new HashList<String, PinyinSortKey>();
        for (PinyinSortKey code : this.codes) {
            String sourceText = code.getSourceText();
            if (sourceText.contains(key) || code.getFirstPart().contains(key) || code.getSecondPart().contains(key)) {
                data.append(sourceText, code);
            }
        }
        // Results reach the adapter and the activity only when key equals the latest keyword;
        // otherwise the computed list is dropped.
        if (key.equals(this.keyword)) {
            this.resultAdapter.setData(data);
            this.activity.showListWithAnimation(data.size());
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Guards against onShow arriving before onCreateView has built the adapter, or after
        // onDestroyState cleared it.
        if (this.codeAdapter != null) {
            this.codeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        this.activity = null;

        this.listView = null;
        if (this.sideBar != null) {
            this.sideBar.release();
            this.sideBar = null;
        }
        this.topLayout = null;
        this.topChar = null;
        // Reset to -1 so the next created list refreshes its pinned header on the first scroll
        // callback.
        this.lastFirstVisible = -1;

        if (this.codeAdapter != null) {
            this.codeAdapter.clear();
            this.codeAdapter = null;
        }
        if (this.resultAdapter != null) {
            this.resultAdapter.release();
            this.resultAdapter = null;
        }
        this.keyword = null;
        this.codes = null;
    }
}
