/*
 * Confirmation menu that shows the given text above delete and cancel buttons. Delete runs the
 * callback and then closes the menu, while cancel only closes it. The static helper always shows
 * it at 200 dp, converted to pixels by show.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.DelUserHistoryCallBack;

public class DelUserHistoryMenu extends CCPopupWindow {
	private Button m_del = null;
	private Button m_cancel = null;
	private TextView m_tv = null; 
	private static final int HEIGHT_DP = 200;
	private DelUserHistoryCallBack m_cb = null;
	
	public DelUserHistoryMenu(BaseActivity _act, String _text, DelUserHistoryCallBack _cb) {
		super(_act, R.layout.del_user_history);

		m_cb = _cb;
		m_tv = (TextView) m_view.findViewById(R.id.tv);
		m_del = (Button) m_view.findViewById(R.id.del);
		m_cancel = (Button) m_view.findViewById(R.id.cancel);
		
		m_tv.setText(_text);
		View.OnClickListener _cler = new View.OnClickListener() {
			
			@Override
			public void onClick(View _view) {
				// Only the delete button reaches the callback; any click, including a null view,
				// closes the menu.
				if (_view != null) {
					if (_view == m_del) {
						if (m_cb != null) {
							m_cb.onDelUserHistoryCallBack();
						}
					}
				}
				
				dismiss();

			}
		};
		
		m_del.setOnClickListener(_cler);
		m_cancel.setOnClickListener(_cler);
	}
	
	public static void showDelUserHistoryMenu(BaseActivity _act, String _text, DelUserHistoryCallBack _cb) {
		DelUserHistoryMenu _menu = new DelUserHistoryMenu(_act, _text, _cb);
		_menu.show(_act.getCurrentView().getView(), HEIGHT_DP);
	}

}
