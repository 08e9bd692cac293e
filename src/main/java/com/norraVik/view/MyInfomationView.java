/*
 * Shows a user's profile rows (head image, nickname, id, gender, department, job, phone, email and
 * signature) and routes taps on some of those rows to listeners that each receive this view. Each
 * time the page is shown, it reloads the head image. When needRefresh() says so, it also sends a
 * UserInfoPM request of code 0 through the activity. Replies of code 2 and code 8 go to
 * MyInfoUserInfoHandler and MyInfoModifyHandler, and showProfile copies a UserInfoPM into the text
 * views. The widget fields are only filled in onCreateView, so showProfile and loadHeadImage need
 * it to have run first.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MyInfomationActivity;
import com.norraVik.processPM.UserInfoPM;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.bar.PageHeadBar;

public class MyInfomationView 
	extends BaseView
{

	MyInfomationActivity activity = null;
	
	private PageHeadBar headBar = null;
	private RelativeLayout briefIntroLayout = null; //头像布局
	ImageView headImage = null; //头像
	private RelativeLayout nicknameLayout = null;
	TextView nicknameText = null; //昵称
	private RelativeLayout idLayout = null;
	private TextView idText = null; //ID
	private RelativeLayout genderLayout = null;
	private TextView genderText = null; //性别
	private RelativeLayout departmentLayout = null;
	private TextView departmentText = null; //部门
	private RelativeLayout jobLayout = null;
	private TextView jobText = null; //职务
	private RelativeLayout telephoneLayout = null;
	TextView telephoneText = null; //手机号
	private RelativeLayout emailLayout = null;
	TextView emailText = null; //邮箱
	private RelativeLayout signatureLayout = null;
	TextView signatureText = null; //个性签名
	
	boolean hasLoaded = false;
	
	public static MyInfomationView newInstance(MyInfomationActivity a)
	{
		MyInfomationView v = new MyInfomationView();
		v.attachActivity(a);
		return v;
	}
	
	public MyInfomationView()
	{
		this.setLayoutResId(R.layout.my_information);
	}

	@Override
	protected void registerMessageHandler()
	{
		// Messages of code 8 and code 2 are dispatched to these two handlers, each of which holds
		// this view.
		registerHandler(8, new MyInfoModifyHandler(
			this));
		registerHandler(2, new MyInfoUserInfoHandler(
			this));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.headBar = ((PageHeadBar)this.rootView.findViewById(R.id.page_head_bar));
		this.briefIntroLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_brief_intro);
		this.headImage = ((ImageView)this.rootView.findViewById(R.id.imageView_head));
		this.nicknameLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_nickname);
		this.nicknameText = ((TextView)this.rootView.findViewById(R.id.textView_nickname));
		this.idLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_id);
		this.idText = ((TextView)this.rootView.findViewById(R.id.textView_id));
		this.genderLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_gender);
		this.genderText = ((TextView)this.rootView.findViewById(R.id.textView_gender));
		this.departmentLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_department);
		this.departmentText = ((TextView)this.rootView.findViewById(R.id.textView_department));
		this.jobLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_job);
		this.jobText = ((TextView)this.rootView.findViewById(R.id.textView_job));
		this.telephoneLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_telephone);
		this.telephoneText = ((TextView)this.rootView.findViewById(R.id.textView_telephone));
		this.emailLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_email);
		this.emailText = ((TextView)this.rootView.findViewById(R.id.textView_email));
		this.signatureLayout = (RelativeLayout)this.rootView.findViewById(R.id.relativeLayout_signature);
		this.signatureText = ((TextView)this.rootView.findViewById(R.id.textView_signature));
		
		// Only the back button and the brief intro, nickname, telephone, email and signature rows
		// get click handlers; the id, gender, department and job rows are looked up but receive
		// none.
		bindClickListeners();
		return this.rootView;
	}

	private void bindClickListeners()
	{
		// 返回
		this.headBar.setLeftBtnOnClickListener(new MyInfoBackClickListener(this
				));
		// 用户简介
		this.briefIntroLayout.setOnClickListener(new MyInfoBriefIntroClickListener(this
		));
		// 昵称
		this.nicknameLayout.setOnClickListener(new MyInfoNicknameClickListener(this));
		// 手机号
		this.telephoneLayout.setOnClickListener(new MyInfoTelephoneClickListener(this));
		// 邮箱
		this.emailLayout.setOnClickListener(new MyInfoEmailClickListener(this));
		// 个性签名
		this.signatureLayout.setOnClickListener(new MyInfoSignatureClickListener(this));
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		// The cast and the base attach run only when a different activity is passed, so attaching
		// the same one again does nothing.
		if( this.activity != activity )
		{
			super.attachActivity(activity);
			this.activity = (MyInfomationActivity)activity;
		}
	}
	
	// 加载头像
	final void loadHeadImage()
	{
		// When the app has no enterprise data, the head image is left as it is. Otherwise the
		// image is set to FIT_CENTER before loadHead fills it and reports to
		// MyInfoHeadLoadListener.
		UserViewData imageMate = this.activity.getMainApp().getEnterpriseData();
		if( null != imageMate )
		{
			this.headImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageMate.loadHead(this.activity, new MyInfoHeadLoadListener(this), this.headImage);
		}
	}
	
	final void showProfile(UserInfoPM p)
	{
		// 头像
		loadHeadImage();
		//昵称
		this.nicknameText.setText(p.getNickname());
		//id
		this.idText.setText(p.getUserId());
		//性别
		switch (p.getGender())
		{
		case 0: // 男
			this.genderText.setText(this.activity.getStringRes(R.string.gender_man));
			break;
		case 1:// 女
			this.genderText.setText(this.activity.getStringRes(R.string.gender_woman));
			break;
		default:// 未知
			this.genderText.setText("");
			break;
		}
		//部门
		this.departmentText.setText(p.getDepartment());
		//职务
		this.jobText.setText(p.getJob());
		//手机
		this.telephoneText.setText(p.getTelephone());
		//邮箱
		this.emailText.setText(p.getEmail());
		//个性签名
		this.signatureText.setText(p.getSignature());
	}

	@Override
	public void onShow()
	{
		// The head image is reloaded on every show, while the profile request is sent only when
		// needRefresh() is true.
		super.onShow();
		// 加载头像
		loadHeadImage();
		
		// 需要时向后台请求个人资料
		if (needRefresh())
		{
			UserInfoPM msg = UserInfoPM.genProcessMsg(0);
			this.activity.sendProcessMsg(msg);
		}
	}


}
