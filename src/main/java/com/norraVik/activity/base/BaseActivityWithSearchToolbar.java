/*
 * Builds a screen whose toolbar can turn into a search bar. afterCreate inflates the layout and
 * binds its views; attachView then places a subclass's BaseView body under the toolbar, sets the
 * activity content and wires listeners. Entering search shows a tappable overlay, animates the
 * search card in through SearchBarAnimator and starts forwarding typed text to the
 * SearchTextListener. Results come from the adapter given to setSearchAdapter and are shown by
 * updateSearchResults. Leaving search through the back arrow, the overlay or the back key toggles
 * the card back, clears the text and restores the body.
 */
package com.norraVik.activity.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.TitleClickListener;
import com.norraVik.view.BaseView;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.SearchBarAnimator;
import com.norraVik.widget.newDialog.CommonDialog;

public abstract class BaseActivityWithSearchToolbar extends BaseActivityProxy {
	
	/**
	 * Root of the inflated layout; package-visible so the filter subclass can look up its own
	 * views in it.
	 */
	RelativeLayout contentView;
	/**
	 * Overlay laid over the body during search; tapping it leaves search.
	 */
	private RelativeLayout fakeBgLayout;
	RelativeLayout selectedItemLayout;

	private Toolbar toolbar;
	private CardView searchCard;
	private ImageView searchBackView;
	private ImageView clearSearchView;
	private EditText searchEdit;
	private RecyclerView listView;
	private RelativeLayout searchLayout;
	private ProgressBar markerProgress;
	private ProgressBar loadingProgress;
	private TextView noResultView;
	private TextView secondTitleView;

    private RelativeLayout titleHintLayout;
	
	private TextView toolbarLeftText;
	
	/**
	 * Shows and hides the search card; the same call both enters and leaves search.
	 */
	private SearchBarAnimator searchHelper;
	
	private SearchTextListener searchTextListener;
	private EditorActionCallback editorActionCallback;
	private RecyclerView.Adapter searchAdapter;
	/**
	 * Created in initListeners but attached to the field only from enterSearch until resetSearch.
	 */
	private TextWatcher searchTextWatcher;

	/**
	 * Null until attachView runs, and onCreateOptionsMenu builds no menu while it is null.
	 */
	protected HeadMenuHelper optionsMenuHelper = null;
	
	private ImageView titleHintIcon = null;
	
	private ImageView titleNewLabelIcon; // 加个“new”标签提醒

	private SearchModeListener searchModeListener = null;

	/**
	 * Sets the same listener on the second title and on the hint area, so tapping either one
	 * triggers it.
	 */
	public void setTitleHintClickListener(android.view.View.OnClickListener titleHintClickListener){
		secondTitleView.setOnClickListener(titleHintClickListener);
        titleHintLayout.setOnClickListener(titleHintClickListener);
	}
	
	public void anchorPopupDialog(CommonDialog dlg){
		// Puts the dialog's top-left corner just under the second title, at the title's x position
		// and bottom edge, with a width that wraps its content.
		Window window = dlg.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		params.x = (int) secondTitleView.getX();
		params.y = (int) (secondTitleView.getY() + secondTitleView.getHeight());
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	public void showTitleHint(int resId){
		// Makes the hint icon visible before setting its image.
		this.queryFlag(true);
		titleHintIcon.setImageResource(resId);
	}
	
	public void queryFlag(boolean showTip){
		int visibility = showTip ? View.VISIBLE : View.GONE;
		titleHintIcon.setVisibility(visibility);
	}
	
	public void setTranslucentStatusBar(boolean enable){
		titleNewLabelIcon.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Receives editor actions from the search field; its return value is ignored and the action is
	 * always consumed.
	 */
	protected interface EditorActionCallback {
		boolean onEditorAction(TextView v, int actionId, KeyEvent event);
	}
	
	public interface SearchTextListener {
		void onSearchTextChanged(CharSequence s, int start, int before, int count);
		void onSearchReset();
	}

	public interface SearchModeListener {
		void onSearchModeChanged(boolean isEnterSearchMode);
	}

	/**
	 * Called from attachView through initOptionsMenuHelper, after the menu helper exists and
	 * before the body view is created.
	 */
	abstract protected void initContent();
	
	/**
	 * Subclasses may return another layout, but it must contain every id looked up in afterCreate.
	 */
	int getLayoutId(){
		return R.layout.view_search_toolbar;
	}
	
	//重写
	@Override
	protected void afterCreate(Bundle savedInstanceState) {
		// Runs from the parent onCreate after super.onCreate. Views are only inflated and bound
		// here; nothing is on screen until attachView sets the content.
		this.searchHelper = new SearchBarAnimator();
		this.contentView = (RelativeLayout) this.getLayoutInflater().inflate(this.getLayoutId(), null);
		this.fakeBgLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.activity_fake_bg, null);

		this.toolbar = (Toolbar) this.contentView.findViewById(R.id.toolbar);
		this.searchCard = (CardView) this.contentView.findViewById(R.id.card_search);
		this.selectedItemLayout = (RelativeLayout) this.contentView.findViewById(R.id.layout_selected_item);
		this.searchBackView = (ImageView)this.contentView.findViewById(R.id.image_search_back);
		this.clearSearchView = (ImageView) this.contentView.findViewById(R.id.clearSearch);
		this.searchEdit = (EditText) this.contentView.findViewById(R.id.edit_text_search);
		this.listView = (RecyclerView) this.contentView.findViewById(R.id.listContainer);		
		
		this.loadingProgress = (ProgressBar)this.contentView.findViewById(R.id.pb_toolbar_loading);
		this.toolbarLeftText = (TextView)this.contentView.findViewById(R.id.txt_toolbar_left);
		
		this.noResultView = (TextView)this.contentView.findViewById(R.id.tv_no_result);
		this.secondTitleView = (TextView) this.contentView.findViewById(R.id.tv_second_title);
		this.titleHintLayout = (RelativeLayout) this.contentView.findViewById(R.id.rlTitleHint);
		this.titleHintIcon = (ImageView) this.contentView.findViewById(R.id.iv_title_hint);
		this.titleNewLabelIcon = (ImageView) this.contentView.findViewById(R.id.ivTitleNewLabelHint);
		this.searchLayout = (RelativeLayout) this.contentView.findViewById(R.id.view_search);
		this.markerProgress = (ProgressBar) this.contentView.findViewById(R.id.marker_progress);

		// The title is emptied before the toolbar becomes the action bar; setTitleText fills it in
		// later.
		this.toolbar.setTitle("");
		this.setSupportActionBar(this.toolbar);
	}
	
	protected void attachView(BaseView baseView) {
		// Order matters: initContent runs inside this call before the body exists, the body is
		// created before getView is read, and listeners and the list layout need the views bound
		// in afterCreate.
		this.initOptionsMenuHelper();

		baseView.onCreateView(this.getLayoutInflater(), null, null);
		RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The body fills the space between the toolbar and the selected-item bar.
		paramsContent.addRule(RelativeLayout.BELOW, this.toolbar.getId());
		paramsContent.addRule(RelativeLayout.ABOVE, this.selectedItemLayout.getId());
		this.addBodyView(baseView.getView(), paramsContent);
		// Added after the body with the same bounds, so the overlay sits on top of it; it starts
		// hidden.
		this.contentView.addView(this.fakeBgLayout, paramsContent);
		this.setFakeBgVisible(false);
		this.setContentView(this.contentView);

		this.setStatusBarColor(R.color.background_head_bar);

		this.setCurrentViewOnly(baseView);
		this.initListeners();
		this.setActionBarEnabled(true);

	    this.listView.setLayoutManager(new LinearLayoutManager(baseView.getContext()));

		// Last step, after the view is made current and listeners are wired, so onShow runs on a
		// fully set-up screen.
		this.notifyViewReady();
	}
	
	/**
	 * Overridable: the filter subclass ignores params and adds the view to its own layout instead.
	 */
	void addBodyView(View view, ViewGroup.LayoutParams params){
		this.contentView.addView(view, params);
	}

	private void initOptionsMenuHelper() {
		this.optionsMenuHelper = new HeadMenuHelper(new HeadMenuHelper.OptionsMenuCallback() {
			@Override
			public void onItemSelected(MenuItem item) {
				// Selections from the menu helper take the same path as toolbar menu items.
				BaseActivityWithSearchToolbar.this.onOptionsItemSelected(item);
			}
		});
		this.initContent();
	}
	
	void notifyViewReady() {
		this.currentView.onShow();
	}

	public HeadMenuHelper getOptionsMenuHelper(){
		return this.optionsMenuHelper;
	}
	
	private void resetSearch() {
		// onSearchReset fires first. The text watcher is then removed before the field is cleared,
		// so the clear never reaches onSearchTextChanged.
		this.listView.setVisibility(View.GONE);
		if (this.searchTextListener != null) {
			this.searchTextListener.onSearchReset();
		}
		this.searchEdit.removeTextChangedListener(this.searchTextWatcher);
		this.searchEdit.setText("");
		this.currentView.getView().setVisibility(View.VISIBLE);
		this.setFakeBgVisible(false);
	}

	@CallSuper
	void initListeners() {
		this.searchBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivityWithSearchToolbar.this.exitSearch();
			}
		});
		
		this.clearSearchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears only non-empty text, so an empty field does not fire a needless change
				// event.
				if (BaseActivityWithSearchToolbar.this.searchEdit.getText().toString().length() != 0) {
					BaseActivityWithSearchToolbar.this.searchEdit.setText("");
				}
			}
		});
		
		this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (BaseActivityWithSearchToolbar.this.editorActionCallback != null) {
					BaseActivityWithSearchToolbar.this.editorActionCallback.onEditorAction(v, actionId, event);
				}
				// Always consumes the action, whatever the callback returns or when no callback is
				// set.
				return true;
			}
		});
		
		this.searchTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the field has text.
				if (BaseActivityWithSearchToolbar.this.searchEdit.getText().toString().length() == 0) {
					BaseActivityWithSearchToolbar.this.clearSearchView.setVisibility(View.GONE);
				} else {
					BaseActivityWithSearchToolbar.this.clearSearchView.setVisibility(View.VISIBLE);
				}
				if (BaseActivityWithSearchToolbar.this.searchTextListener != null) {
					BaseActivityWithSearchToolbar.this.searchTextListener.onSearchTextChanged(s, start, before, count);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		this.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
				super.onScrollStateChanged(recyclerView, scrollState);
				// Every scroll state change, including the start of a drag, calls closeSoftInput
				// on the list.
				closeSoftInput(recyclerView);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	public void setSecondTitleRes(int resId){
		setSecondTitle(this.getStringRes(resId));
	}

	public void setSecondTitle(String text) {
		// pageName keeps the raw text while the view shows hashString of it.
		this.pageName = text;
		this.secondTitleView.setText(hashString(text));
		this.setSecondTitleVisible(true);
	}
	
	private void setSecondTitleVisible(boolean visible) {
		this.secondTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public TextView getSecondTitleView(){
		return secondTitleView;
	}


	/**
	 * The clear button starts hidden until the watcher sees text. The overlay appears before the
	 * card animates, and the watcher is attached last, so only typing after entering search is
	 * reported.
	 */
	public void enterSearch() {
		this.clearSearchView.setVisibility(View.GONE);
		
		this.setFakeBgVisible(true);
		
		this.searchHelper.toggleSearchView(this, this.searchCard, this.searchLayout, this.listView, this.searchModeListener);
		this.searchEdit.requestFocus();
		this.searchEdit.addTextChangedListener(this.searchTextWatcher);
	}

	public String getSearchText() {
		return this.searchEdit.getText().toString();
	}
	
	@Deprecated
	public void showListWithAnimation(int count) {
		this.setFakeBgVisible(false);
		this.searchAdapter.notifyDataSetChanged();
		this.markerProgress.setVisibility(View.GONE);
		if (count > 0) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, listView.getHeight(), 0);
			anim.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationStart(Animation arg0) {
	                BaseActivityWithSearchToolbar.this.currentView.getView().setVisibility(View.GONE);
	            }

	            @Override
	            public void onAnimationRepeat(Animation arg0) {

	            }

	            @Override
	            public void onAnimationEnd(Animation arg0) {
	                BaseActivityWithSearchToolbar.this.listView.setVisibility(View.VISIBLE);
	            }
	        });
			anim.setDuration(300);
			this.listView.startAnimation(anim);
			this.listView.setVerticalScrollbarPosition(0);
			this.listView.scrollToPosition(0);
			this.setNoResultVisible(false);
		} else {
			this.currentView.getView().setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.setNoResultVisible(true);
		}
	}

	public void showSearchResults() {
		this.updateSearchResults(true);
	}
	
	public void updateSearchResults(boolean isShowMoreHistory) {
		// setSearchAdapter must be called first, since the adapter is used here without a null
		// check.
		this.setFakeBgVisible(false);
		this.searchAdapter.notifyDataSetChanged();
		this.markerProgress.setVisibility(View.GONE);
		if (this.searchAdapter.getItemCount() > 0) {
			// With items and the flag set, the list slides up from one list height below over 300
			// ms; the body hides as the slide starts and the list becomes visible only when it
			// ends. With the flag false, the list's visibility is left as it was.
			if (isShowMoreHistory == true){
				TranslateAnimation anim = new TranslateAnimation(0, 0, listView.getHeight(), 0);
				anim.setAnimationListener(new Animation.AnimationListener() {
		            @Override
		            public void onAnimationStart(Animation arg0) {
		                BaseActivityWithSearchToolbar.this.currentView.getView().setVisibility(View.GONE);
		            }

		            @Override
		            public void onAnimationRepeat(Animation arg0) {

		            }

		            @Override
		            public void onAnimationEnd(Animation arg0) {
		                BaseActivityWithSearchToolbar.this.listView.setVisibility(View.VISIBLE);
		            }
		        });
				anim.setDuration(300);
				this.listView.startAnimation(anim);
				this.listView.setVerticalScrollbarPosition(0);
				this.listView.scrollToPosition(0);
			}
			this.setNoResultVisible(false);
		} else {
			// With no items, both body and list are hidden. The no-result text shows only for a
			// non-empty query, so an empty field leaves a blank area.
			this.currentView.getView().setVisibility(View.GONE);
			this.listView.setVisibility(View.GONE);
			this.setNoResultVisible(!TextUtils.isEmpty(this.searchEdit.getText().toString()));
		}
	}
	
	public void setToolbarLeftVisible(boolean visible){
		this.toolbarLeftText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setLoadingVisible(boolean visible){
		this.loadingProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setToolbarLeftText(int resId){
		this.toolbarLeftText.setText(this.getString(resId));
		this.setToolbarLeftVisible(true);
	}

	protected void setActionBarEnabled(boolean enable) {
		ActionBar ab = this.getSupportActionBar();
		// Nothing changes when no action bar is set.
		if (ab != null) {
			ab.setHomeButtonEnabled(enable);
			ab.setDisplayHomeAsUpEnabled(enable);
			ab.setDisplayShowHomeEnabled(enable);
		}
	}
	
	public Toolbar getToolbar(){
		return this.toolbar;
	}
	
	@Override
	public void setTitle(int titleId) {
		// Resource titles go through setTitleText, so pageName and the toolbar title stay in step.
		this.setTitleText(this.getStringRes(titleId));
	}
	
	public void setTitleText(String title){
		this.pageName = title;
		this.toolbar.setTitle(hashString(title));
	}
	
	protected void setNoResultText(int resId) {
		this.noResultView.setText(resId);
	}
	
	public void setSearchTextListener(SearchTextListener listener) {
		this.searchTextListener = listener;
	}

	public void setSearchModeListener(SearchModeListener listener) {
		this.searchModeListener = listener;
	}

	public void addItemDecoration(RecyclerView.ItemDecoration decor) {
		this.listView.addItemDecoration(decor);
	}
	
	public void setSearchAdapter(RecyclerView.Adapter adapter) {
		this.searchAdapter = adapter;
		this.listView.setAdapter(this.searchAdapter);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The current view gets first claim on every item, and only an unclaimed home item goes
		// back. The method always reports the item as handled.
		if (this.currentView.onOptionsItemSelected(item) == false) {
			switch (item.getItemId()) {
				case android.R.id.home:
					this.backAndRelease();
					break;
				
				default : break;
			}
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated before attachView creates the helper, but true is still returned.
		if (this.optionsMenuHelper != null){
			this.getMenuInflater().inflate(R.menu.head_menu_buttons, menu);
			this.optionsMenuHelper.setupMenu(menu, this.toolbar);
		}

		return true;
	}

	public void exitSearch() {
		// Repeats the toggle from enterSearch, which flips the card back out.
		this.searchHelper.toggleSearchView(this, this.searchCard, this.searchLayout, this.listView, this.searchModeListener);
		this.listView.setVisibility(View.GONE);
		this.resetSearch();
		this.setNoResultVisible(false);
	}

	public boolean isSearchMode() {
		// Search mode is read from the card's visibility rather than kept in a separate flag.
		return this.searchCard.getVisibility() == View.VISIBLE;
	}

	private void setNoResultVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the space the text takes in the layout.
		this.noResultView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	private TitleClickListener titleClickListener = null;
	public void setTitleClickListener(TitleClickListener tcl) {
		this.titleClickListener = tcl;
		this.toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivityWithSearchToolbar.this.titleClickListener.onTitleClick();
			}
		});
	}
	
	@Override
	protected boolean handleBackKey(){
		boolean b = false;
		// In search mode, back only leaves search and is consumed; otherwise the parent decides.
		if (this.isSearchMode() == true) {
			this.exitSearch();
			b = true;
		} else {
			b = super.handleBackKey();
		}

		return b;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();


	}
	
	protected void setSearchHint(int resId) {
		this.searchEdit.setHint(resId);
	}
	
	
	private void setFakeBgVisible(boolean visible) {
		// The tap listener is set each time the overlay is shown and left in place when it is
		// hidden, since a gone view receives no touches.
		this.fakeBgLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		if (visible) {
			this.fakeBgLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseActivityWithSearchToolbar.this.exitSearch();
				}
			});
		}
	}//end:private void setFakeBgVisible(boolean visible)
	
}
