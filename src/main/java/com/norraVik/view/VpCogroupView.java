/*
 * Hosts three group lists (department, DisGroupView and normal) in one body layout and shows one
 * at a time, swapping them when the main view's header tabs report a new group type.
 * attachActivity wires the children and registers this view as the header listener. onCreateView
 * inflates the children and starts on the normal list. onShow and onGroupChange then send a load
 * request for any list that holds no data.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.CoGroupSpPM;
import com.norraVik.view.group.DepartmentGroupView;
import com.norraVik.view.group.DisGroupView;
import com.norraVik.view.group.NormalGroupView;
import com.norraVik.widget.bar.PageHeaderGroupItems;

@SuppressLint("ValidFragment")
public class VpCogroupView extends BaseView implements PageHeaderGroupItems.OnGroupChangeListener {

	private static final int RES_ID = R.layout.vp_cogroup;

	private MainActivity m_mainAct = null;
	/**
	 * Index into m_childViews of the child now shown in the body. It starts at 2, so the normal
	 * list is the default page.
	 */
	private int m_currentPage = 2;

	private NormalGroupView m_normalGroupView;
	private DisGroupView m_disGroupView;
	private DepartmentGroupView m_departmentGroupView;
	private View[] m_childViews;

	private RelativeLayout m_bodyLayout;

	public VpCogroupView() {
		super();
		this.setResID(VpCogroupView.RES_ID);
		this.m_normalGroupView = new NormalGroupView();
		this.m_disGroupView = new DisGroupView();
		this.m_departmentGroupView = new DepartmentGroupView();
	}

	public static VpCogroupView newVpCogroupView(BaseActivity _act) {
		VpCogroupView _ret = new VpCogroupView();
		_ret.attachActivity(_act);
		return _ret;
	}

	@Override
	public void attachActivity(BaseActivity _activity) {
		// Attaching the same activity again does nothing, so the children and the header listener
		// are never wired twice. The cast needs a MainActivity, and the header lookup below needs
		// that activity's current view to be a MainView.
		if (this.m_mainAct != _activity) {
			super.attachActivity(_activity);
			this.m_mainAct = (MainActivity) _activity;

			this.m_normalGroupView.attachActivity(this.m_mainAct);
			this.m_departmentGroupView.attachActivity(this.m_mainAct);
			this.m_disGroupView.attachActivity(this.m_mainAct);

			this.initView();
			// 设置头部tabBar的监听
			MainView _mainView = (MainView) this.m_mainAct.getCurrentView();
			PageHeaderGroupItems _packHeaderItem = _mainView
					.getPageHeaderGroupItems();
			_packHeaderItem.setGroupButtonListener(this);
		}

	}

	@Override
	public void onShow() {
		this.m_mainAct.getSlidingMenu().enableLeft2RightDrag(false);
		this.m_mainAct.getSlidingMenu().enableRight2LeftDrag(false);

		// This check runs on every show, whatever page is current. The normal list can therefore
		// be requested alongside the page-specific request below.
		if (this.m_mainAct.getMainApp().getNorGroupListFG().getViewDataSize() <= 0) {
			CoGroupSpPM _pm = CoGroupSpPM
					.genProcessMsg(9);
			this.m_mainAct.sendMessage(_pm);
		}

		// Each case requests only its own list, and only when that list holds no data, so showing
		// a page that is already loaded sends nothing.
		switch (this.m_currentPage) {
		case 0:
			CCLog.d("VpCoGroupView, onShow, coGroup, size="
					+ this.m_mainAct.getMainApp().getCoGroupListFG()
							.getViewDataSize());
			if (this.m_mainAct.getMainApp().getCoGroupListFG()
					.getViewDataSize() <= 0) {
				CoGroupSpPM _pm = CoGroupSpPM
						.genProcessMsg(1);
				this.m_mainAct.sendMessage(_pm);
			}
			break;
		case 1:
			if (this.m_mainAct.getMainApp().getDisGroupListFG()
					.getViewDataSize() <= 0) {
				CoGroupSpPM _pm = CoGroupSpPM
						.genProcessMsg(13);
				this.m_mainAct.sendMessage(_pm);
			}
			break;
		case 2:
			if (this.m_mainAct.getMainApp().getNorGroupListFG()
					.getViewDataSize() <= 0) {
				CoGroupSpPM _pm = CoGroupSpPM
						.genProcessMsg(12);
				this.m_mainAct.sendMessage(_pm);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化视图对象
		this.m_normalGroupView.onCreateView(inflater);
		this.m_departmentGroupView.onCreateView(inflater);
		this.m_disGroupView.onCreateView(inflater);

		// This order fixes what the tab type means: 0 is the department child, 1 is the
		// DisGroupView child and 2 is the normal child.
		this.m_childViews = new View[] { this.m_departmentGroupView.getView(),
				this.m_disGroupView.getView(), this.m_normalGroupView.getView() };

		this.m_bodyLayout = (RelativeLayout) this.m_view
				.findViewById(R.id.layout_body);
		// Clearing first keeps a recreated view from stacking children. Resetting m_currentPage to
		// 2 keeps it in step with the child just added.
		this.m_bodyLayout.removeAllViews();
		this.m_bodyLayout.addView(this.m_childViews[2]);
		this.m_currentPage = 2;

		return this.m_view;
	}

	@Override
	public void onGroupChange(int _type) {
		// This relies on m_bodyLayout and m_childViews from onCreateView, and _type must be 0 to
		// 2. For example, on the normal page (2) the header reports 1: the body swaps to the
		// DisGroupView child, m_currentPage becomes 1, and onShow sends code 13 if that list is
		// empty. Repeating the current type does nothing.
		if (this.m_currentPage != _type) {
			this.m_bodyLayout.removeAllViews();
			this.m_bodyLayout.addView(this.m_childViews[_type]);
			this.m_currentPage = _type;
			this.onShow();
		}
	}

}
