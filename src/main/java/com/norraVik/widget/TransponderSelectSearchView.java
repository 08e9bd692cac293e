/*
 * Search page of the transponder selection screen. Each change to the search text hides the
 * no-result label. After each edit, empty text clears the search list kept by the main view's list
 * fragment, and any other text is sent to the main view as a background search. A handler for
 * message module 9 shows the no-result label when a search-result message reports size zero.
 * Tapping a result flips its selected flag and reports it to the main view; cancel closes the
 * keyboard and then switches the main view's page. Call order: constructor, then setActivity
 * (which also registers the handler), then onCreateView.
 */
package com.norraVik.widget;


import com.norraVik.core.ListenerDispatcher;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.TransponderSelectActivity;
import com.norraVik.adapter.transponder.TransponderListAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.SearchPM;
import com.norraVik.view.transponder.TransponderSelectView;
import com.norraVik.viewData.TransponderMemberViewData;

public class TransponderSelectSearchView
{
    public TransponderSelectSearchView(TransponderSelectView _view, HashList<String, TransponderMemberViewData> _data)
    {
        this.m_mainView = _view;
        // The list is held by reference and shared with the adapter built below.
        this.m_list = _data;

        this.m_adapter = new TransponderListAdapter(this.m_list);
    }

    public void setActivity(TransponderSelectActivity _act)
    {
        this.m_mainAct = _act;
        this.m_adapter.setActivity(this.m_mainAct);
        this.registerBackGroundMsgHandlers();
    }

    public void onCreateView(LayoutInflater _inflater)
    {
        // Inflates with m_mainAct as context, so setActivity must already have run.
        this.m_view = View.inflate(m_mainAct, RES_ID, null);

        this.m_textSearch = (EditText)this.m_view.findViewById(R.id.et_search);
        this.m_cancelSearch = (Button)this.m_view.findViewById(R.id.btn_search_cancel);
        this.m_listView = (ListView)this.m_view.findViewById(R.id.lv_result);
        this.m_textNoResult = (TextView)this.m_view.findViewById(R.id.tv_no_result);

        this.m_textSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Hides the label on every change, so an old "no result" does not linger while
                // typing. The message handler shows it again if the next result is empty.
                m_textNoResult.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String _str = s.toString();
                // Empty text clears the results locally instead of searching. For example,
                // deleting "ab" down to "" calls clearSearchList with no search.
                if (_str.equals(""))
                {
                    m_mainView.getTransponderListFG().clearSearchList();
                }
                else
                {
                    // A search is sent on every non-empty edit, with no delay between them. Typing
                    // "abc" one letter at a time sends "a", "ab" and "abc".
                    m_mainView.notifyBGSearchItem(_str);
                }
            }
        });

        this.m_cancelSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is closed before the main view changes page.
                m_mainAct.closeSoftInput(m_textSearch);
                m_mainView.setCurrentMainView(false);
            }
        });

        this.m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked position is used as an index into m_list, the list the adapter was
                // built on.
                TransponderMemberViewData _viewData = m_list.getAt(position);
                String _hashkey = _viewData.getHashKey();
                CCLog.d("转发测试 ： tsSearchView, item Click - " + _hashkey + " " + _viewData.getName() + " " + !_viewData.isSelected());
                // Flips the flag; the log line above prints the new value.
                _viewData.setIsSelected(!_viewData.isSelected());

                m_mainView.updateSelectedItemState(_viewData);
            }
        });

        this.m_listView.setAdapter(this.m_adapter);
    }

    /**
     * 显示时调用
     */
    public void onShow()
    {
        // setText notifies the TextWatcher, which for empty text clears the search list as well.
        // The next lines repeat that clear directly and hide the label.
        this.m_textSearch.setText("");
        this.m_mainView.getTransponderListFG().clearSearchList();
        this.m_textNoResult.setVisibility(View.GONE);
    }

    public View getView()
    {
        return this.m_view;
    }

    public TransponderListAdapter getAdapter()
    {
        return this.m_adapter;
    }

    public void registerBackGroundMsgHandlers()
    {
        // 9: search module, sub command 0: search result
        this.m_mainAct.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message _msg)
            {
                SearchPM _pm = SearchPM.genProcessMsg(_msg.getData());
                // Only SUB_SEARCH_RESULT is acted on; other sub-commands are ignored.
                switch (_pm.getSubCMD())
                {
                    case SearchPM.SUB_SEARCH_RESULT:
                    {
                        // A result with size 0 shows the label, and one with size 3 hides it.
                        boolean _needShowNoMatch = (_pm.getSize() == 0);
                        // The handler is registered in setActivity, but m_textNoResult is only
                        // assigned in onCreateView. A result must therefore arrive after
                        // onCreateView.
                        m_textNoResult.setVisibility(_needShowNoMatch ? View.VISIBLE : View.GONE);

                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private static int RES_ID = R.layout.transponder_select_search_page;

    private TransponderSelectView m_mainView = null;
    private TransponderSelectActivity m_mainAct = null;

    private View m_view = null;

    private HashList<String, TransponderMemberViewData> m_list = null;

    private EditText m_textSearch = null;
    private Button m_cancelSearch = null;
    private ListView m_listView = null;
    private TextView m_textNoResult = null;

    private TransponderListAdapter m_adapter = null;

}
