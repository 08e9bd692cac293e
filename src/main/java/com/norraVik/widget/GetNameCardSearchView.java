/*
 * Drives the search page for picking name-card members and shares its member list with the main
 * GetNameCardView. Each edit goes to the main view: empty text clears the search list, and any
 * other text starts a background search. A background search-result reply shows or hides the "no
 * match" label according to its count. Tapping a row flips that member's selection and reports it
 * to the main view. Cancel hides the keyboard and returns to the main view. setActivity must come
 * before onCreateView, because it supplies the inflation context and registers the background
 * handler.
 */
package com.norraVik.widget;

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
import com.norraVik.activity.GetNameCardActivity;
import com.norraVik.adapter.NameCardListAdapter;
import com.norraVik.core.CCActivityControllerMsgHandler;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.SearchPM;
import com.norraVik.view.GetNameCardView;
import com.norraVik.viewData.NameCardMemberViewData;

public class GetNameCardSearchView {
    private static int RES_ID = R.layout.get_name_card_search_page;

    private GetNameCardView m_mainView = null; // 主view
    private GetNameCardActivity m_mainAct = null; // 主activity
    private View m_view = null;

    /**
     * The same object the main view passed in. The adapter draws from it, and row taps index into
     * it directly.
     */
    private HashList<String, NameCardMemberViewData> m_list = null; // 成员列表
    private EditText m_textSearch = null; // 搜索文本框
    private Button m_cancelSearch = null; // 取消按钮
    private ListView m_listView = null;
    private TextView m_textNoResult = null; // “未找到匹配”文本
    private NameCardListAdapter m_adapter = null;

    public GetNameCardSearchView(GetNameCardView _view, HashList<String, NameCardMemberViewData> _data) {
        m_mainView = _view;
        m_list = _data;
        m_adapter = new NameCardListAdapter(m_list);
    }

    public void setActivity(GetNameCardActivity _act) {
        m_mainAct = _act;
        m_adapter.setActivity(m_mainAct);
        registerBackGroundMsgHandlers();
    }

    public void onCreateView(LayoutInflater _inflater) {
        m_view = View.inflate(m_mainAct, RES_ID, null);
        m_textSearch = (EditText) m_view.findViewById(R.id.et_search);
        m_cancelSearch = (Button) m_view.findViewById(R.id.btn_search_cancel);
        m_listView = (ListView) m_view.findViewById(R.id.lv_result);
        m_textNoResult = (TextView) m_view.findViewById(R.id.tv_no_result);

        // 文本监听，每次文本改变后执行
        m_textSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the label until the next result reply decides again.
                m_textNoResult.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                // Empty text clears the results locally and does not search.
                if (str.equals("")) {
                    m_mainView.getGetNameCardListFG().clearSearchList();
                } else {
                    m_mainView.notifyBGSearchItem(str);
                }
            }
        });

        // 取消按钮点击事件，关闭软键盘并切换回主界面
        m_cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mainAct.closeSoftInput(m_textSearch);
                m_mainView.setCurrentMainView(false);
            }
        });

        // 点击搜索列表中的成员，对其进行选中与否的切换
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // No offset is needed because this list has no header views, so arg2 is the data
                // index.
                NameCardMemberViewData viewData = m_list.getAt(arg2);
                viewData.setIsSelected(!viewData.isSelected());
                m_mainView.updateSelectedItemState(viewData);
            }
        });
        m_listView.setAdapter(m_adapter);
    }

    public void onShow() {
        m_textSearch.setText(""); // 清空控件文本
        m_mainView.getGetNameCardListFG().clearSearchList(); // 清空数据列表
        // Resets the page so that earlier results and the label do not carry over into a new
        // search.
        m_textNoResult.setVisibility(View.GONE); // 不显示“未找到匹配”
    }

    public View getView() {
        return m_view;
    }

    public NameCardListAdapter getAdapter() {
        return m_adapter;
    }

    // ================= R A C M =================

    private void registerBackGroundMsgHandlers() {
        // 匹配搜索
        m_mainAct.registerBackGroundMsgHandler(9, new CCActivityControllerMsgHandler.BackGroundMsgCallBack() {
            @Override
            public void onBackGroundMsg(Message _msg) {
                // Rebuilds the message for type 9 from its bundle. Only the search-result
                // sub-command is acted on; others fall through to default.
                SearchPM pm = SearchPM.genProcessMsg(_msg.getData());
                switch (pm.getSubCMD()) {
                    // 搜索匹配
                    case SearchPM.SUB_SEARCH_RESULT: {
                        // 根据是否有匹配结果，决定“未找到匹配”的显隐
                        boolean _needShowNoMatch;
                        // For example, size 0 makes the label VISIBLE and size 4 makes it GONE.
                        if (pm.getSize() == 0) {
                            _needShowNoMatch = true;
                        } else {
                            _needShowNoMatch = false;
                        }
                        m_textNoResult.setVisibility(_needShowNoMatch ? View.VISIBLE : View.GONE);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
}
