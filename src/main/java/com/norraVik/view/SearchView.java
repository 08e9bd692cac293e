/*
 * Runs a keyword search screen: each edit of the search box becomes a SearchProtocolMsg whose
 * command depends on searchMode, sent through the owning SearchActivity, while result items live
 * in SearchDataManager, which drives the list adapter. attachActivity must run before onCreateView
 * because it creates the data manager and adapter that the list binds to; createView does both in
 * order. A handler for message type 9 shows the no-match label when a non-empty keyword returns
 * zero results. Tapping a result clears the query and results, resets the app's search manager and
 * opens the chosen item.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchActivity;
import com.norraVik.adapter.SearchResultAdapter;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilterUtil;
import com.norraVik.objmgr.view.SearchDataManager;
import com.norraVik.processPM.SearchProtocolMsg;
import com.norraVik.viewData.SearchResultItem;

@SuppressLint("ValidFragment")
public class SearchView extends BaseView {
    /**
     * Owning screen, cast from BaseActivity in attachActivity; used to send search messages,
     * control the keyboard and navigate.
     */
    private SearchActivity activity = null;

    private ImageView backButton = null;
    private EditText searchEdit = null;
    private ImageButton clearButton = null;
    private ListView resultList = null;
    private TextView noMatchView = null;
    private SearchResultAdapter resultAdapter = null;
    /**
     * Holds the result items that resultAdapter shows; each attachActivity call creates a new one,
     * and a new adapter with it.
     */
    private SearchDataManager searchData = null;
    /**
     * Chooses which search command a text change sends; it is -1 until setSearchMode runs, and any
     * value outside 1 to 5 makes typing send nothing.
     */
    private int searchMode = -1;
    /**
     * Sent only with group and message searches; it stays null unless setSourceId is called.
     */
    private String sourceId = null;

    public SearchView() {
        super();
        setLayoutResId(R.layout.search);
    }

    /**
     * Creating and attaching in one step ensures the data manager and adapter exist before the
     * fragment builds its view.
     */
    public static SearchView createView(BaseActivity activity) {
        SearchView view = new SearchView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        // The data manager is created before the cast and the super call; the cast throws
        // ClassCastException if the activity is not a SearchActivity.
        searchData = new SearchDataManager();
        this.activity = (SearchActivity) baseActivity;
        super.attachActivity(baseActivity);

        // Adapter and manager refer to each other: the adapter reads items from searchData, and
        // searchData is told which adapter to refresh.
        resultAdapter = new SearchResultAdapter(baseActivity, searchData);
        searchData.setAdapter(resultAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView is inflated by the super call from the layout set in the constructor, so these
        // lookups must come after it.
        this.backButton = (ImageView) (rootView.findViewById(R.id.iv_back));
        this.searchEdit = (EditText) (rootView.findViewById(R.id.search_edit));
        this.clearButton = (ImageButton) rootView.findViewById(R.id.search_delete);
        this.noMatchView = (TextView) rootView.findViewById(R.id.no_match_result);
        this.resultList = (ListView) rootView.findViewById(R.id.search_result);
        resultList.setAdapter(resultAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.finishWithResult();
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.debug("SearchViewOnItemClick " + position);
                // The item is read first because resetResults below clears searchData, after which
                // this position would no longer hold it.
                SearchResultItem item = searchData.getItem(position);
                // Setting empty text fires the TextWatcher, which sends a search for the empty
                // keyword in the current mode.
                searchEdit.setText("");
                resetResults();
                activity.getMainApp().getSearchManager().reset();
                ActivityNavigator.openSearchResult(activity, item);
            }

        });

        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Hides the keyboard when a touch on the list ends; returning false leaves the
                // event to the ListView, so scrolling and item clicks still work.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    activity.closeSoftInput(rootView);
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is hidden on every edit and is shown again only by the type 9 handler
                // once a reply arrives.
                noMatchView.setVisibility(View.INVISIBLE);
                String keyWord = s.toString();
                // Example: with searchMode 3, typing "ab" calls searchMessages("ab"), which sends
                // command 8 carrying the keyword and sourceId.
                switch (searchMode) {
                    case 1: {
                        searchFriends(keyWord);
                        break;
                    }
                    case 2: {
                        searchGroups(keyWord);
                        break;
                    }
                    case 3: {
                        searchMessages(keyWord);
                        break;
                    }
                    case 4: {
                        searchNotes(keyWord);
                        break;
                    }
                    case 5: {
                        searchFiles(keyWord);
                        break;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text.
                if (s != null && (!s.toString().equals(""))) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

        });

        // Applies the filters TextFilterUtil builds for a length of 50; setFilters replaces any
        // filters the layout had set.
        InputFilter[] fileMaxLengthFilters = TextFilterUtil.createLengthFilters(50);
        this.searchEdit.setFilters(fileMaxLengthFilters);

        this.clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing also triggers an empty-keyword search through the TextWatcher, and the
                // keyboard reopens so typing can resume.
                searchEdit.setText("");
                activity.showSoftInput(searchEdit);
            }

        });

        return rootView;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void registerMessageHandler() {
        addMessageHandler(9, new MessageCenter.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                // The reply is decoded from the message bundle, and only sub-command 0 is acted
                // on.
                SearchProtocolMsg searchPM = SearchProtocolMsg.fromBundle(msg.getData());

                switch (searchPM.getSubCMD()) {
                    case 0:
                        int type = searchPM.getResultCount();
                        String key = searchPM.getKeyword();
                        // Example: a count of 0 with keyword "xy" shows the label, while a count
                        // of 0 with an empty keyword hides it, so clearing the box never shows it.
                        if (type == 0 && key.length() > 0) {
                            noMatchView.setVisibility(View.VISIBLE);
                        } else {
                            noMatchView.setVisibility(View.INVISIBLE);
                        }

                        break;
                }
            }
        });

        searchData.attach(this.activity);
    }

    private void searchFriends(String key) {
        // Friend search sends command 1 with the keyword only and no sourceId.
        SearchProtocolMsg msg = SearchProtocolMsg.create(1);
        msg.setKeyword(key);

        this.activity.sendMessage(msg);
    }

    private void searchGroups(String key) {
        // Group and message searches, commands 3 and 8, also carry sourceId, which is null unless
        // setSourceId was called.
        SearchProtocolMsg msg = SearchProtocolMsg.create(3);
        msg.setKeyword(key);
        msg.setSourceId(this.sourceId);

        this.activity.sendMessage(msg);
    }

    private void searchMessages(String keyWord) {
        SearchProtocolMsg msg = SearchProtocolMsg.create(8);
        msg.setKeyword(keyWord);
        msg.setSourceId(this.sourceId);

        this.activity.sendMessage(msg);
    }

    private void searchNotes(String keyWord) {
        // Note and file searches, commands 10 and 11, send the keyword only.
        SearchProtocolMsg msg = SearchProtocolMsg.create(10);
        msg.setKeyword(keyWord);

        this.activity.sendMessage(msg);
    }

    private void searchFiles(String keyWord) {
        SearchProtocolMsg msg = SearchProtocolMsg.create(11);
        msg.setKeyword(keyWord);

        this.activity.sendMessage(msg);
    }

    public void resetResults() {
        // Clears the stored results and rebinds the same adapter so the list redraws from empty
        // data; resultList is set in onCreateView, so that must have run first.
        searchData.clear();
        resultList.setAdapter(resultAdapter);
    }

    public void setSearchMode(int mode) {
        // Takes effect on the next text change; results already shown are not fetched again.
        this.searchMode = mode;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
