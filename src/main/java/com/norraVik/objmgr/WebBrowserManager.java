/*
 * Connects an embedded WebView to native screens. registerJsInterfaces attaches one JsBridge per
 * JavaScript name. Each bridge's onMessage reads a plain or JSON string from the page, then either
 * shows a native dialog or picker whose result goes back to the page through a script from
 * JsBridge.buildCallScript, or opens another screen through ActivitySwitcher. State is shared
 * across calls: loadLoginInfo stores credentials that closeWebPage reuses, the uploadAffix bridge
 * replaces dataHolder, which sendSelectedFiles, getRemainingCount and getMaxFileSize read, and
 * attachPaths maps attachment ids to local files that the downloadAffix bridge prefers over remote
 * URLs.
 */
package com.norraVik.objmgr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.core.MainApp;
import com.norraVik.misc.DesUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AddressData;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.serialization.QRScan.WebQRScanData;
import com.norraVik.serialization.location.WebDetailLocationItem;
import com.norraVik.serialization.location.WebSelectLocationItem;
import com.norraVik.serialization.selectDepartment.SelectDepartForWebItem;
import com.norraVik.serialization.selectMember.WebSelectMemberContainGroupItem;
import com.norraVik.serialization.selectMember.WebSelectMemberWithoutGroupItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu.DateSelectCallback;
import com.norraVik.widget.list.JsBridge;
import com.norraVik.widget.menu.expandmenu.SelectListMenu.ItemClickListener;
import com.norraVik.widget.menu.expandmenu.SelectListMenu.SelectListMenuBuilder;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnButtonClickListener;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;
import com.norraVik.widget.newDialog.CommonDialog.OnMultiChoiceListener;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.net.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBrowserManager {
	private MainApp mainApp = null;

	/**
	 * Filled by loadLoginInfo from the cookie's acct part and handed to the login screen by
	 * closeWebPage; stays null until a cookie containing both markers has been parsed.
	 */
	private String account = null;
	/**
	 * Set only when the Base64 and DES decoding in loadLoginInfo succeeds; a failed decode leaves
	 * the earlier value, null on first use.
	 */
	private String password = null;
	/**
	 * Created lazily by sendSelectedFiles and reset to null by clearUploadedFiles, so
	 * hasUploadedFiles treats null and empty alike as nothing uploaded.
	 */
	private List<String> uploadedFiles = null;
	/**
	 * Describes the page's current upload request; the uploadAffix bridge replaces it on every
	 * call, even when parsing fails, and sendSelectedFiles refuses to send while it is null or
	 * unparsed.
	 */
	private WebDataHolder dataHolder = null;
	/**
	 * Maps attachment id to local file path; created on first insert, and read by getAttachPath
	 * and the downloadAffix bridge to open local copies instead of downloading.
	 */
	private HashList<String, String> attachPaths = null;

	public List<String> extraList = null;
	public int extraCount = 0;

	public WebBrowserManager(MainApp _mainApp) {
		mainApp = _mainApp;
	}

	private void setAccount(String _account) {
		account = _account;
	}

	private String getAccount() {
		return account;
	}

	private void setPassword(String _password) {
		password = _password;
	}

	private String getPassword() {
		return password;
	}

	/**
	 * Expects a cookie of the form "...&acct=<account>&pwd=<base64>". For "x=1&acct=bob&pwd=<b64>"
	 * the first split yields ["x=1", "bob&pwd=<b64>"], the second yields ["bob", "<b64>"].
	 * Anything before the acct marker is ignored. If either marker is missing, the user is sent to
	 * the login screen with an error toast and this activity finishes, leaving both credentials
	 * unchanged.
	 */
	public void loadLoginInfo(final BaseActivity _act, String _cookie) {
		// String.split takes a regular expression, but the marker has no metacharacters, so it is
		// matched literally; only the text after the first occurrence is used.
		String[] vs = _cookie.split("&acct=");
		if (vs.length < 2) {
			ActivitySwitcher.openLogin(_act);
			_act.showToast(_act.getStringRes(R.string.account_password_error_from_web));
			_act.finish();
			return;
		}
		vs = vs[1].split("&pwd=");
		if (vs.length < 2) {
			ActivitySwitcher.openLogin(_act);
			_act.showToast(_act.getStringRes(R.string.account_password_error_from_web));
			_act.finish();
			return;
		}

		// The account is stored before decoding the password, so a decode failure still leaves the
		// account set.
		setAccount(vs[0]);

		try {
			// The password is wrapped in two layers: Base64 bytes decoded as UTF-8 text, which
			// DesUtil then decrypts with the given key arguments. Any exception is printed and
			// swallowed, so the password keeps its previous value.
			byte[] datas = Base64.decodeBase64(vs[1]);
			String pd;
			pd = new String(datas, "utf-8");
			pd = DesUtil.decryptBase64Des(pd, "<DES_KEY>", "<DES_KEY>");
			setPassword(pd);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Empties the list and drops it, so the next sendSelectedFiles starts a fresh list.
	 */
	public void clearUploadedFiles() {
		if (uploadedFiles != null) {
			uploadedFiles.clear();
			uploadedFiles = null;
		}
	}

	public boolean hasUploadedFiles() {
		return uploadedFiles != null && uploadedFiles.size() > 0;
	}

	public void setDataHolder(WebDataHolder _holder) {
		dataHolder = _holder;
	}

	/**
	 * Subtracts the selected count from the holder's maximum, e.g. max 9 and selected 3 give 6;
	 * without a holder it reports 0, so callers see no room to add files.
	 */
	public int getRemainingCount() {
		return (dataHolder == null) ? 0 : dataHolder.m_maxCount - dataHolder.m_selectedCount;
	}

	/**
	 * Falls back to 20 × 1024 × 1024 = 20971520 bytes when no upload request is active; the L
	 * suffix keeps the product in long arithmetic.
	 */
	public long getMaxFileSize() {
		return (dataHolder == null) ? (20L * 1024 * 1024) : dataHolder.m_maxSize;
	}

	/**
	 * Creates the map on first use, then appends the id and path pair and traces it.
	 */
	public void putAttachPath(String _attachId, String _path) {
		if (attachPaths == null) {
			attachPaths = new HashList<String, String>();
		}
		attachPaths.append(_attachId, _path);

		Logger2.trace("测试", "WebBroswerManager, putAttachPath, ID=" + _attachId + ", path=" + _path);
	}

	/**
	 * Copies every entry of the given list by index, keeping its order; the argument must be
	 * non-null, since its size is read directly.
	 */
	public void putAttachPaths(HashList<String, String> _attachPaths) {
		if (attachPaths == null) {
			attachPaths = new HashList<String, String>();
		}
		for (int i = 0; i < _attachPaths.size(); ++i) {
			attachPaths.append(_attachPaths.keyAt(i), _attachPaths.getAt(i));
		}
		Logger2.trace("测试", "WebBroswerManager, putAttachPaths, " + StringUtils.mapToString(_attachPaths));
	}

	/**
	 * Returns null both when nothing was ever stored and when the id is unknown to the map.
	 */
	public String getAttachPath(String _attachId) {
		return (attachPaths == null) ? null : attachPaths.get(_attachId);
	}

	/**
	 * Opens the login screen in mode 2 with the stored credentials before finishing this activity,
	 * then removes it from the activity tracker so it is no longer listed there.
	 */
	public void closeWebPage(BaseActivity _act) {
		ActivitySwitcher.openLoginWithCredentials(_act, 2, getAccount(), getPassword());
		_act.finish();
		_act.getMainApp().getActivityTracker().removeActivity(_act);
	}

	/**
	 * Sends nothing and records nothing unless an upload request has been parsed and at least one
	 * path is given. Otherwise it wraps the paths in a WebFileMessage carrying the page's upload
	 * data, sends it through the activity, and then appends the paths to uploadedFiles.
	 */
	public void sendSelectedFiles(BaseActivity _activity, List<String> _files) {
		if (dataHolder == null || dataHolder.isParsed() == false) {
			return;
		}

		if (_files == null || _files.size() == 0) {
			return;
		}

		WebFileMessage cmd = WebFileMessage.createWithPathsDefault(_files);
		cmd.setWebData(dataHolder);
		_activity.sendMessage(cmd);

		if (uploadedFiles == null) {
			uploadedFiles = new LinkedList<String>();
		}
		uploadedFiles.addAll(_files);
	}

	/**
	 * 
	 * @Description <b>（显示确认框，并在下载确认之后开始下载）</b>
	 */

	public void showDownloadDialog(final BaseActivity _activity, final String _url, String _fileName) {
		// The dialog builder needs a context, so a null activity is only logged.
		if (_activity == null) {
			Logger2.info("WebBrowser", "WebBroswerManager, openDownloadDialog, act is null.");
			return;
		}
		final AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		alert.setTitle(_activity.getString(R.string.download_tip));
		// The prompt text is the localized question followed directly by the file name and a
		// question mark.
		alert.setMessage(_activity.getString(R.string.download_or_not) + _fileName + '?');
		alert.setNegativeButton(_activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialogInterface, int _i) {

			}
		});
		// Confirming hands the URL to an external app; the download never happens inside this
		// WebView.
		alert.setPositiveButton(_activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialogInterface, int _i) {
				ActivitySwitcher.openUrlExternal(_activity.getMainApp(), _url);
				Logger2.info("WebBrowser", "download file by other app, url= " + _url);
			}
		});

		AlertDialog aletDlg = alert.create();
		// Showing a dialog on an activity that is finishing can fail with a window token error on
		// Android, so the dialog is only shown while the activity is alive.
		if (_activity.isFinishing() == false) {
			aletDlg.show();
		}
	}

	/**
	 * Each string argument becomes a JavaScript global through which the page sends its message to
	 * the paired bridge. _act must be a BaseActivityWithToolBar, because the expand menu bridge
	 * casts it and would throw ClassCastException otherwise. The browser id and hash key go to the
	 * bridges that open separate screens, where they are stored in the item objects passed to
	 * those screens.
	 */
	@SuppressLint("AddJavascriptInterface")
	public void registerJsInterfaces(final BaseActivity _act, final WebView _webView, final int _wenBrowserID,
			final String _hashKey) {
		_webView.addJavascriptInterface(WebBrowserManager.this.createAlertJsKit(_act), "alert");
		_webView.addJavascriptInterface(WebBrowserManager.this
				.createExpandMenuJsKit((BaseActivityWithToolBar) _act, _webView), "showExpandMenu");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectTypeJsKit(_act, _webView), "selectType");
		_webView.addJavascriptInterface(WebBrowserManager.this
				.createSelectActionSheetJsKit(_act, _webView), "selectActionSheet");
		_webView.addJavascriptInterface(WebBrowserManager.this
				.createSelectMultiTypeJsKit(_act, _webView), "selectMultiType");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectMemberContainGroupJsKit(
				_act, _wenBrowserID, _hashKey), "selectMembersContainGroup");
		_webView.addJavascriptInterface(WebBrowserManager.this
				.createSelectMemberJsKit(_act, _wenBrowserID, _hashKey), "selectMember");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectDepartmentJsKit(_act, _wenBrowserID, _hashKey),
				"selectDepartment");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectDateJsKit(_act, _webView), "selectDate");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectDateAndTimeJsKit(_act, _webView),
				"selectDateAndTime");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectOptionalTimeJsKit(_act, _webView),
				"selectOptionalTime");
		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectCalendarDateJsKit(_act, _wenBrowserID,
				_hashKey), "selectCalendarDate");
		_webView.addJavascriptInterface(WebBrowserManager.this
				.createAlertNeedConfirmJsKit(_act, _webView), "alertNeedConfirm");
		_webView.addJavascriptInterface(WebBrowserManager.this.createUploadAffixJsKit(_act), "uploadAffix");
		_webView.addJavascriptInterface(WebBrowserManager.this.createDownloadAffixJsKit(_act), "downloadAffix");
		_webView.addJavascriptInterface(WebBrowserManager.this.createUploadImageJsKit(_act), "uploadImage");
		_webView.addJavascriptInterface(WebBrowserManager.this.createCancelUploadImageJsKit(_act), "cancelUploadImage");
		_webView.addJavascriptInterface(WebBrowserManager.this.createPrintLogJsKit(_act), "printLog");

		_webView.addJavascriptInterface(WebBrowserManager.this.createSelectLocationJsKit(_act, _wenBrowserID, _hashKey),
				"selectLocation");
		_webView.addJavascriptInterface(WebBrowserManager.this.createShowLocationJsKit(_act, _wenBrowserID, _hashKey),
				"showLocation");
		_webView.addJavascriptInterface(WebBrowserManager.this.createOpenScanQRCodeJsKit(_act, _wenBrowserID, _hashKey),
				"openScanQRCode");
	}

	/**
	 * Shows the page's plain text message as a toast; an empty message is only logged.
	 */
	private JsBridge createAlertJsKit(final BaseActivity _activity) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				// msg is string format
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getAlertJsKit) : msg is empty");
				} else {
					_activity.showToast(_msg);
				}
			}
		};
	}

	/**
	 * Expects {"menu":[{"title":...,"image":n},...]}. Tapping an entry calls the page's
	 * setExpandMenu with {"index":i}. A missing title throws JSONException, which the outer catch
	 * prints, and then no menu is shown.
	 */
	private JsBridge createExpandMenuJsKit(final BaseActivityWithToolBar _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				// msg is json format
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getExpandMenu) : msg is empty");
				} else {
					JSONObject jobj = null;
					try {
						jobj = new JSONObject(_msg);
					} catch (JSONException e) {
						Logger2.error("WebBrowser", "WebBroswerManager(getExpandMenu) : msg error: " + _msg);
						return;
					}

					try {
						JSONArray jarr = jobj.getJSONArray("menu");
						int iCnt = jarr.length();
						// A menu needs at least two entries; with fewer, the message is logged and
						// nothing is shown.
						if (iCnt < 2) {
							Logger2
									.wtf("WebBrowser", "WebBroswerManager(getExpandMenu) msg length too short: " +
											_msg);

						} else {
							// Only the first seven entries are used; for example a ten-entry array
							// yields a seven-item menu.
							if (iCnt > 7) {
								iCnt = 7;
							}
							ArrayList<String> titles = new ArrayList<String>();
							ArrayList<Integer> iconIds = new ArrayList<Integer>();
							JSONObject obj = null;
							for (int i = 0; i < iCnt; ++i) {
								obj = jarr.getJSONObject(i);

								titles.add(obj.getString("title"));
								// Once any used entry lacks an image id, iconIds becomes null and
								// stays null, so the whole menu is shown without icons. Images 1,
								// absent and 3 give no icons at all. Known ids are mapped through
								// getMenuIconRes.
								int iImage = obj.optInt("image", -1);
								if (iImage == -1) {
									iconIds = null;
								}
								if (iconIds != null) {
									iconIds.add(getMenuIconRes(iImage));
								}
							}

							(new SelectListMenuBuilder()).setTitles(titles).setIconIds(iconIds).setClickListener(
									new ItemClickListener() {
										@Override
										public boolean onItemClick(int _menuIndex) {
											JSONObject jobject = new JSONObject();
											try {
												jobject.put("index", _menuIndex);
												_webView.loadUrl(JsBridge.buildCallScript("setExpandMenu",
														jobject.toString()));
											} catch (JSONException e) {
												e.printStackTrace();
											}

											return true;
										}
									}).build(_activity, _activity.canStop());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Expects {"selectTypes":[...],"title":...,"selectedIndex":n}. Without the array, nothing
	 * happens. The title defaults to a localized prompt. Every selection change calls the page's
	 * setType.
	 */
	private JsBridge createSelectTypeJsKit(final BaseActivity _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectTypeJsKit) : msg is empty");
				} else {
					JSONObject jobj = null;
					try {
						jobj = new JSONObject(_msg);
					} catch (JSONException err) {
						Logger2.error("WebBrowser", "WebBroswerManager(getSelectTypeJsKit) : msg error: " + _msg);
						return;
					}

					JSONArray jarr = jobj.optJSONArray("selectTypes");
					if (jarr == null) {
						return;
					}

					int cnt = jarr.length();
					String[] items = new String[cnt];
					for (int i = 0; i < cnt; ++i) {
						items[i] = jarr.optString(i);
					}

					String msg = jobj.optString("title", _activity.getStringRes(R.string.please_choice));
					int index = jobj.optInt("selectedIndex", -1);

					// A negative or missing selectedIndex means no preselection, e.g. -1 gives
					// null and 2 gives {2}.
					int[] idx = (index < 0) ? null : new int[] { index };
					(new CommonDialogBuilder(_activity)).setGravity(2)
							.setMessage(msg)
							.setSingleChoice(idx, items, 1) // 单选 1
							.setOnMultiChoiceListener(new OnMultiChoiceListener() { // 选项改变时调用
										@Override
										public void onMultiChoice(int[] _allSelectedIndexes) {
											try {
												JSONObject jobject = new JSONObject();
												// Reports the first selected index, or -1 when the
												// selection is null or empty.
												jobject.put("select_type",
														(_allSelectedIndexes != null && _allSelectedIndexes.length >= 1) ? _allSelectedIndexes[0]
																: -1);
												_webView.loadUrl(JsBridge.buildCallScript("setType", jobject.toString()));
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}).show();
				}

			}
		};
	}

	/**
	 * Same request format as selectType, but shown as a plain list of labels keyed by array
	 * position. An empty message is ignored without logging. The chosen index goes to the same
	 * setType function.
	 */
	private JsBridge createSelectActionSheetJsKit(final BaseActivity _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg) == false) {
					JSONObject jobj = null;
					try {
						jobj = new JSONObject(_msg);
					} catch (JSONException e) {
						Logger2.error("WebBrowser", "WebBroswerManager(getSelectActionSheetJsKit)" + "msg error: " +
								_msg);
						return;
					}

					JSONArray jarr = jobj.optJSONArray("selectTypes");
					if (jarr == null) {
						return;
					}

					int cnt = jarr.length();
					HashList<Integer, String> items = new HashList<Integer, String>();
					for (int i = 0; i < cnt; ++i) {
						items.append(i, jarr.optString(i));
					}

					(new CommonDialogBuilder(_activity)).setGravity(2).setItemLabels(items)
							.setOnIndexChangedListener(new OnIndexChangedListener() {
										@Override
										public void onIndexChanged(int _selectedIndex) {
											try {
												JSONObject jobject = new JSONObject();
												jobject.put("select_type", _selectedIndex);
												_webView.loadUrl(JsBridge.buildCallScript("setType", jobject.toString()));
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									}).show();
				}

			}
		};
	}

	/**
	 * Both selectTypes and selectedIndexs are required: if either is missing, getJSONArray throws,
	 * the error is logged and no dialog appears. maxSelectNum defaults to 1000 and is passed on as
	 * the selection limit.
	 */
	private JsBridge createSelectMultiTypeJsKit(final BaseActivity _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectMultiTypeJsKit) : msg is empty");
				} else {
					try {
						JSONObject jobj = new JSONObject(_msg);

						JSONArray jarr = jobj.getJSONArray("selectTypes");
						int cnt = jarr.length();
						String[] items = new String[cnt];
						for (int i = 0; i < cnt; ++i) {
							items[i] = jarr.getString(i);
						}

						JSONArray jIndexesArray = jobj.getJSONArray("selectedIndexs");

						final int maxSelectTypeCount = jobj.optInt("maxSelectNum", 1000);
						int[] SelectedTypeArray = null;
						int indexesArrayLength = jIndexesArray.length();
						// Preselected entries that are not integers become 0 through optInt; an
						// empty array leaves the preselection null.
						if (indexesArrayLength > 0) {
							SelectedTypeArray = new int[indexesArrayLength];
							for (int i = 0; i < indexesArrayLength; i++) {
								SelectedTypeArray[i] = jIndexesArray.optInt(i, 0);
							}
						}

						(new CommonDialogBuilder(_activity)).setGravity(0).setSingleChoice(SelectedTypeArray, items,
								maxSelectTypeCount).setOnMultiChoiceListener(new OnMultiChoiceListener() { // 选项改变时调用
									@Override
									public void onMultiChoice(int[] _allSelectedIndexes) {
										try {
											JSONObject jobject = new JSONObject();
											JSONArray jarray = new JSONArray();
											if (_allSelectedIndexes != null) {
												for (int i = 0, length = _allSelectedIndexes.length; i < length; i++) {
													jarray.put(i, _allSelectedIndexes[i]);
												}
											}
											jobject.put("select_types", jarray);

											_webView
													.loadUrl(JsBridge.buildCallScript("setMultiType", jobject.toString()));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).setConfirmButton(R.string.confirm, new OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog _dialog) {
								return true;// 消失
							}
						}).setCancelButton(R.string.cancel, new OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog _dialog) {
								return true;// 消失
							}
						}).show();

					} catch (JSONException err) {
						Logger2.error("WebBrowser", err);
					}
				}

			}
		};
	}

	/**
	 * Reads the allowed kinds from "types": 0 friends, 1, 2 and 3 the three group kinds; other
	 * values are ignored. Each defaultObjects entry {type, uid} becomes a hash key via
	 * BaseChatObject.makeHashKey. On a JSON error the flags read so far are kept and the screen
	 * still opens. For example, a non-integer in types stops that loop, leaving the later group
	 * flags false and defaults empty.
	 */
	private JsBridge createSelectMemberContainGroupJsKit(final BaseActivity _activity, final int _wenBrowserID,
			final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectMemberContainGroupJsKit)" + " : msg is Empty");
				} else {
					Logger2.wtf("WebBrowser", "WebBroswerManager(getSelectMemberContainGroupJsKit)" + " : msg=" + _msg);

					boolean isAbleSelectFriend = false;
					boolean isAbleSelectNorGroup = false;
					boolean isAbleSelectDisGroup = false;
					boolean isAbleSelectCoGroup = false;
					boolean isAbleSelectFullCoGroup = false;
					int companyIdForSelect = -1;

					List<String> defaultObjects = new LinkedList<String>();

					try {
						JSONObject jobj = new JSONObject(_msg);
						JSONArray jarr = jobj.optJSONArray("types");
						JSONArray jobjDefaultObject = jobj.optJSONArray("defaultObjects");
						isAbleSelectFullCoGroup = jobj.optBoolean("hasPriv", false);
						companyIdForSelect = jobj.optInt("memberInEnterprise", -1);
						if (jarr != null) {
							int cnt = jarr.length();
							for (int i = 0; i < cnt; ++i) {
								int type = jarr.getInt(i);
								switch (type) {
								case 0:
									isAbleSelectFriend = true;
									break;
								case 1:
									isAbleSelectNorGroup = true;
									break;
								case 2:
									isAbleSelectDisGroup = true;
									break;
								case 3:
									isAbleSelectCoGroup = true;
									break;
								}
							}
						}

						if (jobjDefaultObject != null) {
							int objectCount = jobjDefaultObject.length();
							for (int index = 0; index < objectCount; index++) {
								JSONObject jo = jobjDefaultObject.getJSONObject(index);
								defaultObjects.add(BaseChatObject.makeHashKey(jo.getInt("type"), jo.getInt("uid")));
							}
						}

					} catch (JSONException err) {
						Logger2.error("WebBrowser", err);
					}

					WebSelectMemberContainGroupItem webdata = new WebSelectMemberContainGroupItem(_hashKey,
							defaultObjects, _wenBrowserID);
					// Friends are selectable only without an enterprise restriction. With type 0
					// and memberInEnterprise 5, friend selection is off but company contacts stay
					// on.
					webdata.mIsAbleSelectFriend = (isAbleSelectFriend && companyIdForSelect == -1) ? true : false;
					webdata.mIsAbleSelectCompanyContact = isAbleSelectFriend;
					webdata.mIsAbleSelectFullCoGroup = isAbleSelectFullCoGroup;
					// Groups in general are selectable when at least one of the three group kinds
					// was requested.
					webdata.mIsAbleSelectGroup = (isAbleSelectNorGroup || isAbleSelectDisGroup || isAbleSelectCoGroup) ? true
							: false;
					webdata.mIsAbleSelectNorGroup = isAbleSelectNorGroup;
					webdata.mIsAbleSelectDisGroup = isAbleSelectDisGroup;
					webdata.mIsAbleSelectCoGroup = isAbleSelectCoGroup;
					webdata.mCompanyIdForSelect = companyIdForSelect;
					ActivitySwitcher.openSelectMember(_activity, webdata);
				}
			}
		};
	}

	/**
	 * Reads single-select, self-select, enterprise id, preselected uids and maxLength, then opens
	 * member selection. A non-integer uid makes getInt throw, so the error is logged and no screen
	 * opens.
	 */
	private JsBridge createSelectMemberJsKit(final BaseActivity _activity, final int _wenBrowserID, final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectMemberJsKit) : msg is empty");
				} else {
					Logger2.wtf("WebBrowser", "WebBroswerManager(getSelectMemberJsKit)" + " : msg=" + _msg);
					try {
						JSONObject jobj = new JSONObject(_msg);

						boolean isSingle = jobj.optBoolean("isSingle", false);
						boolean isAbleSelectMyself = jobj.optBoolean("isAbleSelectMyself", false);
						int companyIdForSelect = jobj.optInt("memberInEnterprise", -1);
						JSONArray jarr = jobj.optJSONArray("uid");
						int cnt = (jarr == null) ? 0 : jarr.length();
						Logger2.wtf("WebBrowser", "WebBroswerManager(getSelectMemberJsKit) : " + isSingle + " , "
								+ isAbleSelectMyself + " , " + companyIdForSelect + " , " + cnt);

						UserViewData user = _activity.getMainApp().getEnterpriseData();
						// Without enterprise data, mySelf is -1, so no uid is tagged as the
						// current user.
						int mySelf = (user == null) ? -1 : user.getIndex();
						List<String> defaultObjects = new LinkedList<String>();
						for (int i = 0; i < cnt; ++i) {
							int uid = jarr.getInt(i);
							// The current user's uid gets type 99 (self), all others type 0,
							// before becoming hash keys.
							int type = (mySelf == uid) ? 99 : 0; // 99表示自己
							defaultObjects.add(BaseChatObject.makeHashKey(type, uid));
						}

						int maxLength = jobj.optInt("maxLength", 100000);
						// A missing maxLength or any value below 1 becomes 100000, e.g. 0 gives
						// 100000 and 5 gives 5.
						int maxSelectSize = (maxLength < 1) ? 100000 : maxLength; // 最大选人个数
						WebSelectMemberWithoutGroupItem webdata = new WebSelectMemberWithoutGroupItem(_hashKey,
								defaultObjects, _wenBrowserID);
						webdata.mMaxSelectSize = maxSelectSize;
						webdata.mCompanyIdForSelect = companyIdForSelect;
						webdata.mIsSingleSelect = isSingle;
						webdata.mIsAbleSelectMySelf = isAbleSelectMyself;
						ActivitySwitcher.openSelectMember(_activity, webdata);
					} catch (JSONException err) {
						Logger2.error("WebBrowser", err);
					}
				}
			}
		};
	}

	/**
	 * Reads maxSelectNum (default 1), isRelated, memberInEnterprise (default -1) and the optional
	 * departId array, which may be null, then opens department selection tagged with the hash key
	 * and browser id. A JSON error logs the raw message and opens nothing.
	 */
	private JsBridge createSelectDepartmentJsKit(final BaseActivity _activity, final int _wenBrowserID,
			final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectDepartmentJsKit) : msg is empty");
				} else {
					try {
						JSONObject jobj = new JSONObject(_msg);

						// maxSelectNum为本来业务,为了实现选中部门,链接其下子部门,需要把值固定为-1
						int maxSelectMode = jobj.optInt("maxSelectNum", 1);
						boolean isRelated = jobj.optBoolean("isRelated", false);
						if (isRelated) {
							maxSelectMode = -1;
						}

						int companyIdForSelect = jobj.optInt("memberInEnterprise", -1);
						JSONArray jarrayDepartId = jobj.optJSONArray("departId");

						Logger2.wtf("WebBrowser", "WebBroswerManager(getSelectDepartmentJsKit) : " + maxSelectMode + " , "
								+ companyIdForSelect);

						SelectDepartForWebItem obj = new SelectDepartForWebItem(companyIdForSelect, jarrayDepartId);
						obj.setMaxSelectMode(maxSelectMode);
						obj.setHashKey(_hashKey);
						obj.setEnterpriseIdForWeb(_wenBrowserID);
						ActivitySwitcher.openSelectDepartment(_activity, obj);
					} catch (JSONException err) {
						Logger2.error("WebBrowser", _msg);
					}
				}
			}
		};
	}

	/**
	 * The date field is required; without it getString throws, the broad catch logs the error and
	 * no picker appears. "0" keeps the current time as the initial date; any other value is parsed
	 * as yyyy-MM-dd. The picker runs in mode 2.
	 */
	private JsBridge createSelectDateJsKit(final BaseActivity _activity, final WebView _webView) {

		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectDateJsKit) : msg is empty");
				} else {
					try {
						DateTimePickerMenu menu = null;
						int now = TimeUtil.getElapsedSeconds();
						int date = now;
						JSONObject obj = new JSONObject(_msg);
						if (!"0".equals(obj.getString("date"))) {
							date = TimeUtil.parseTimeToInt(obj.getString("date"), "yyyy-MM-dd");
						}
						menu = new DateTimePickerMenu(_activity);
						menu.setMode(2).setSelectedTime(date).setCallback(new DateSelectCallback() {
							@Override
							public boolean accept(int _time) {
								// With network state 0, only a toast is shown and the page
								// receives nothing; otherwise the date, formatted as yyyy-MM-dd,
								// goes to setDate. Both branches return true.
								if (_activity.getMainApp().getNetworkState().getState() == 0) { // 无网络时，不允许进行触发
									_activity.showToast(_activity.getStringRes(R.string.net_error_please_check));
								} else {
									String time = TimeUtil.formatTime(_time, "yyyy-MM-dd");
									try {
										JSONObject jobject;
										jobject = new JSONObject();
										jobject.put("date", time);
										_webView.loadUrl(JsBridge.buildCallScript("setDate", jobject.toString()));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								return true;
							}
						}).show();

					} catch (Exception e) {
						Logger2.error("WebBrowser", e);
					}
				}
			}
		};
	}

	/**
	 * Unlike selectDate, a missing or malformed dateAndTime still shows the picker, starting at
	 * the current time. The picker runs in mode 1 with -1 and empty texts for both limits.
	 */
	private JsBridge createSelectDateAndTimeJsKit(final BaseActivity _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectDateAndTimeJsKit) : msg is empty");
				} else {
					int dateTime = TimeUtil.getElapsedSeconds();
					try {
						JSONObject jobject = new JSONObject(_msg);
						dateTime = jobject.getInt("dateAndTime");
					} catch (Exception e) {
						Logger2.error("WebBrowser", e);
					}

					DateTimePickerMenu.create(_activity, 1, dateTime, -1, "", -1, "",
							new DateSelectCallback() {
								@Override
								public boolean accept(int _time) {
									if (_activity.getMainApp().getNetworkState().getState() == 0) { // 无网络时，不允许进行触发
										_activity.showToast(_activity.getStringRes(R.string.net_error_please_check));
									} else {
										try {
											JSONObject jobject = new JSONObject();
											// The page receives the raw integer time value, not a
											// formatted string.
											jobject.put("dateAndTime", _time);
											_webView.loadUrl(JsBridge.buildCallScript("setDateAndTime",
													jobject.toString()));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									return true;
								}
							});
				}
			}
		};
	}

	/**
	 * Reads type (default 1), timestamp (default 0), and optional min and max timestamps (default
	 * -1), each with a notice text (default empty), and passes them all to the picker. The chosen
	 * value goes to setOptionalTime unless there is no network. JSON errors are logged; any other
	 * exception is swallowed silently.
	 */
	private JsBridge createSelectOptionalTimeJsKit(final BaseActivity _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectOptionalTimeJsKit) : msg is null");
				} else {

					try {
						JSONObject jobject = new JSONObject(_msg);
						int showMode = jobject.optInt("type", 1);
						int timestamp = jobject.optInt("timestamp", 0);
						int minTimestamp = jobject.optInt("minTimestamp", -1);
						String minNotify = jobject.optString("minNotify");
						int maxTimestamp = jobject.optInt("maxTimestamp", -1);
						String maxNotify = jobject.optString("maxNotify");
						DateTimePickerMenu.create(_activity, showMode, timestamp, minTimestamp, minNotify, maxTimestamp,
								maxNotify, new DateSelectCallback() {
									@Override
									public boolean accept(int _time) {
										if (_activity.getMainApp().getNetworkState().getState() == 0) { // 无网络时，不允许进行触发
											_activity.showToast(_activity.getStringRes(R.string.net_error_please_check));
										} else {
											try {
												JSONObject jobject = new JSONObject();
												jobject.put("timestamp", _time);
												_webView.loadUrl(JsBridge.buildCallScript("setOptionalTime",
														jobject.toString()));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										return true;
									}
								});
					} catch (JSONException e) {
						Logger2.error("WebBrowser", e);
					} catch (Exception e) {
					}
				}
			}
		};
	}

	/**
	 * Forwards the unparsed message to the calendar screen together with the browser id and hash
	 * key.
	 */
	private JsBridge createSelectCalendarDateJsKit(final BaseActivity _activity, final int _wenBrowserID,
			final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getSelectCalendarDateJsKit) : msg is Empty");
				} else {
					ActivitySwitcher.openSelectDate(_activity, _wenBrowserID, _hashKey, _msg);
				}
			}
		};
	}

	/**
	 * Shows the message as a dialog title. Confirm calls the page's setConfirm with "1"; cancel
	 * closes the dialog without notifying the page.
	 */
	private JsBridge createAlertNeedConfirmJsKit(final BaseActivity _activity, final WebView _webView) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getAlertNeedConfirmJsKit)" + " : msg is Empty");
				} else {
					(new CommonDialogBuilder(_activity)).setGravity(0).setTitle(_msg)
							.setConfirmButton(new OnButtonClickListener() {
								@Override
								public boolean onButtonClick(CommonDialog _dialog) {
									_webView.loadUrl(JsBridge.buildCallScript("setConfirm", String.valueOf(1)));
									return true;
								}
							}).setCancelButton(new OnButtonClickListener() {
								@Override
								public boolean onButtonClick(CommonDialog _dialog) {
									return true;
								}
							}).show();
				}

			}
		};
	}

	/**
	 * Replaces dataHolder before checking the parse, so a malformed request also discards the
	 * previous valid one and blocks sendSelectedFiles until a later request parses. On success it
	 * hides the keyboard and offers camera (0) or file browser (1). The image manager is reset and
	 * given source type 7 before either screen opens.
	 */
	private JsBridge createUploadAffixJsKit(final BaseActivity _activity) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				dataHolder = new WebDataHolder(0, _msg);
				if (dataHolder.isParsed() == false) {
					Logger2.error("errorPoint", "WebBroswerMgr, uploadAffix, data parse error, " + _msg);
					return;
				}
				Logger2.trace("测试", "WebBroswerManager, onJsKitCallBack, msg=" + _msg);

				_activity.closeSoftInput(_activity.getCurrentView().getView());

				HashList<Integer, String> items = new HashList<Integer, String>();
				items.append(0, _activity.getStringRes(R.string.take_photo));
				items.append(1, _activity.getStringRes(R.string.upload_file));
				(new CommonDialogBuilder(_activity)).setGravity(2).setItemLabels(items)
						.setOnIndexChangedListener(new OnIndexChangedListener() {
							@Override
							public void onIndexChanged(int _selectedIndex) {
								ImageSelectManager selectManager = _activity.getMainApp().getImageSelectManager();
								selectManager.reset();
								selectManager.setSourceType(7);

								if (_selectedIndex == 0) {
									ActivitySwitcher.openTakePhotoTmpEmpty(_activity); // 拍照
								} else {
									ActivitySwitcher.openLocalFile(_activity, 3); // 浏览文件
								}
							}
						}).show();
			}
		};
	}

	/**
	 * Parses the request as type 4; an empty or unparsable message does nothing, as does any
	 * download type other than 1 or 2.
	 */
	private JsBridge createDownloadAffixJsKit(final BaseActivity _activity) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					return;
				}

				Logger2.trace("测试", "WebBroswerManager, onJsKitCallBack, downloadAffix, msg=" + _msg);

				WebDataHolder holder = new WebDataHolder(4, _msg);
				if (holder.isParsed() == false) {
					return;
				}

				if (holder.m_downType == 1) // download one
				{
					// A single attachment opens directly when its cached local file exists;
					// otherwise the file screen is opened with the remote data.
					String path = (attachPaths == null) ? null : attachPaths.get(holder.m_fileID);
					if (TextUtils.isEmpty(path) == false && new File(path).exists()) {
						_activity.openFile(path);
					} else {
						ActivitySwitcher.openFileWebData(_activity, 1, holder.m_fileID, holder);
					}
				} else if (holder.m_downType == 2) // download all
				{
					ArrayList<String> images = new ArrayList<String>();
					for (int i = 0; i < holder.m_fileIDs.size(); ++i) {
						String id = holder.m_fileIDs.get(i);
						String path = (attachPaths == null) ? null : attachPaths.get(id);
						if (TextUtils.isEmpty(path) == false && new File(path).exists()) {
							images.add("file://" + path);
						} else {
							images.add(holder.m_hosts.get(0) + holder.m_urls.get(i));
						}
					}

					Logger2.trace("测试", "WebBroswerManager, onJsKitCallBack, index=" + holder.m_index + ", "
							+ StringUtils.listToString(images));

					// The image list manager receives the URLs before the preview opens at m_index
					// with a copy of the id list.
					_activity.getMainApp().getChatImageListManager().updateImageUrls(false, images);

					ActivitySwitcher.openImagePreviewWithFiles(_activity, holder.m_index, new ArrayList<String>(
							holder.m_fileIDs));
				}
			}
		};
	}

	/**
	 * Reads {"maxCount":n}. A count below 1 does nothing. Otherwise the image manager is reset and
	 * the static ImageSelectManager.maxSelectCount is set, which every user of that class shares,
	 * before the source dialog opens.
	 */
	private JsBridge createUploadImageJsKit(final BaseActivity _activity) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getUploadImageJsKit) : msg is null");
				} else {
					try {
						JSONObject jobject = new JSONObject(_msg);
						int maxCount = jobject.optInt("maxCount", 0);
						jobject.optInt("maxOneImageSize", -1);
						if (maxCount < 1) { // maxCount 最低1张
						} else {
							ImageSelectManager selectManager = _activity.getMainApp().getImageSelectManager();
							selectManager.reset();
							ImageSelectManager.maxSelectCount = maxCount;

							selectUploadImage(_activity);// 选择上传照片
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		};
	}

	/**
	 * Needs {"key":...}; if the key is missing or the JSON is malformed, the error is printed, key
	 * stays null and nothing is sent. Otherwise a ChatGroupCmd tagged with the key is sent through
	 * the activity.
	 */
	private JsBridge createCancelUploadImageJsKit(final BaseActivity _activity) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					Logger2.error("WebBrowser", "WebBroswerManager(getCancelUploadingImageJsKit)" + " : msg is null");
				} else {
					String key = null;
					try {
						key = new JSONObject(_msg).getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Logger2.info("WebBrowser", "WebBroswerManager_onJsKitCallBack  " + key);
					if (!TextUtils.isEmpty(key)) {
						ChatGroupCmd cmd = ChatGroupCmd.createWithTag(key);
						_activity.sendMessage(cmd);
					}
				}
			}
		};
	}

	/**
	 * Writes the page's content to the app log; priority above 1 logs as an error, anything else
	 * as info. Empty content and malformed JSON are ignored.
	 */
	private JsBridge createPrintLogJsKit(final BaseActivity _activity) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					return;
				}

				JSONObject jobj = null;
				try {
					jobj = new JSONObject(_msg);
				} catch (JSONException e) {
					return;
				}

				String content = jobj.optString("content", "");
				if (TextUtils.isEmpty(content) == false) {
					int priority = jobj.optInt("priority", 0);
					if (priority > 1) {
						Logger2.error("WebBrowserAppLog", content);
					} else {
						Logger2.info("WebBrowserAppLog", content);
					}
				}
			}
		};
	}

	/**
	 * Builds an address from the flat message fields and opens the location detail screen. With
	 * org.json, missing numbers come back as NaN and missing strings as empty text.
	 */
	private JsBridge createShowLocationJsKit(final BaseActivity _activity, final int _wenBrowserID,
			final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					return;
				}

				JSONObject jobj = null;
				try {
					jobj = new JSONObject(_msg);
				} catch (JSONException e) {
					return;
				}

				AddressData addrData = new AddressData();
				addrData.setLatitude(jobj.optDouble("latitude"));
				addrData.setLongitude(jobj.optDouble("longitude"));
				addrData.setCountry(jobj.optString("country"));
				addrData.setProvince(jobj.optString("province"));
				addrData.setCity(jobj.optString("city"));
				addrData.setDistrict(jobj.optString("district"));
				addrData.setStreet(jobj.optString("street"));
				addrData.setPlaceName(jobj.optString("placeName"));
				WebDetailLocationItem item = new WebDetailLocationItem(addrData);
				ActivitySwitcher.openDetailLocation(_activity, item);
			}
		};
	}

	/**
	 * Opens the location picker even when the message is malformed or has no addressData; a preset
	 * address is attached only when that object exists.
	 */
	private JsBridge createSelectLocationJsKit(final BaseActivity _activity, final int _wenBrowserID,
			final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					return;
				}

				AddressData addrData = null;
				try {
					JSONObject jobj = new JSONObject(_msg);
					JSONObject joAddr = jobj.optJSONObject("addressData");
					if (joAddr != null) {
						addrData = new AddressData();
						addrData.setLatitude(joAddr.optDouble("latitude"));
						addrData.setLongitude(joAddr.optDouble("longitude"));
						addrData.setCountry(joAddr.optString("country"));
						addrData.setProvince(joAddr.optString("province"));
						addrData.setCity(joAddr.optString("city"));
						addrData.setDistrict(joAddr.optString("district"));
						addrData.setStreet(joAddr.optString("street"));
						addrData.setPlaceName(joAddr.optString("placeName"));
					}
				} catch (JSONException e) {
				}
				WebSelectLocationItem item = new WebSelectLocationItem(_hashKey, _wenBrowserID);
				if (addrData != null) {
					item.setAddressData(addrData);
				}
				ActivitySwitcher.openShareLocation(_activity, item);
			}
		};
	}

	/**
	 * The message content is not read beyond being non-empty; the scanner opens with the user's
	 * own code hidden.
	 */
	private JsBridge createOpenScanQRCodeJsKit(final BaseActivity _activity, final int _wenBrowserID,
			final String _hashKey) {
		return new JsBridge(_activity) {
			@Override
			public void onMessage(String _msg) {
				if (TextUtils.isEmpty(_msg)) {
					return;
				}

				WebQRScanData item = new WebQRScanData(_hashKey, _wenBrowserID);
				item.setShowMyScan(false);
				ActivitySwitcher.openQRCodeScan(_activity, item);
			}
		};
	}

	/**
	 * Offers album at index 0 and camera at index 1, the reverse of the uploadAffix dialog. Only
	 * source type 13 is set here; the reset is done by the caller.
	 */
	private void selectUploadImage(final BaseActivity _act) {
		HashList<Integer, String> items = new HashList<Integer, String>();
		items.append(0, _act.getStringRes(R.string.modify_head_icon_from_album));
		items.append(1, _act.getStringRes(R.string.take_photo));
		(new CommonDialogBuilder(_act)).setGravity(2).setItemLabels(items)
				.setOnIndexChangedListener(new OnIndexChangedListener() {
					@Override
					public void onIndexChanged(int _selectedIndex) {
						ImageSelectManager selectManager = _act.getMainApp().getImageSelectManager();
						selectManager.setSourceType(13);

						if (_selectedIndex == 0) {
							ActivitySwitcher.openPhotoAlbum(_act);
						} else {
							ActivitySwitcher.openTakePhotoTmpEmpty(_act);
						}
					}
				}).show();
	}

	/**
	 * @Description <b>清理本地浏览历史</b>
	 * @return void
	 */

	@SuppressWarnings("deprecation")
	public void clearWebViewData(final BaseActivity _activity, final WebView _webView) {
		// clearCache(true) also deletes cached files on disk, and clearHistory empties the back
		// and forward list.
		if (_webView != null) {
			// 清理本地浏览历史
			_webView.clearCache(true);
			_webView.clearHistory();
		}

		// 处理cookie内容
		CookieSyncManager ckMgr = CookieSyncManager.createInstance(_activity.getMainApp());
		if (ckMgr != null) {
			ckMgr.startSync();
		}
		CookieManager.getInstance().removeSessionCookie();
	}

	/**
	 * Maps menu image ids 1 to 9 to drawables; any other id gets a transparent drawable, so every
	 * entry still receives an icon resource.
	 */
	private static int getMenuIconRes(int _buttonId) {
		switch (_buttonId) {
		case 1:
			return R.drawable.menu_discuss;
		case 2:
			return R.drawable.menu_conf_call;
		case 3:
			return R.drawable.menu_add;
		case 4:
			return R.drawable.menu_qr_scan;
		case 5:
			return R.drawable.menu_scan_name;
		case 6:
			return R.drawable.menu_send_to_computer;
		case 7:
			return R.drawable.menu_setting;
		case 8:
			return R.drawable.menu_record;
		case 9:
			return R.drawable.menu_appeals;
		default:
			return R.drawable.msg_hint_transparent;
		}
	}

	/**
	 * Maps toolbar button ids 1 to 7 to drawables and returns -1 for any other id, which is not a
	 * drawable resource.
	 */
	public static int getToolbarIconRes(int _buttonId) {
		switch (_buttonId) {
		case 1:
			return R.drawable.btn_menu;
		case 2:
			return R.drawable.bar_btn_setting;
		case 3:
			return R.drawable.bar_btn_delete;
		case 4:
			return R.drawable.bar_btn_more;
		case 5:
			return R.drawable.btn_order;
		case 6:
			return R.drawable.bar_btn_oa_filter;
		case 7:
			return R.drawable.export;
		default:
			return -1;
		}
	}

	/**
	 * Id 1 gives the down arrow and 2 the up arrow; anything else returns -1.
	 */
	public static int getArrowIconRes(int _buttonId) {
		switch (_buttonId) {
		case 1:
			return R.drawable.ic_arrow_drop_down;
		case 2:
			return R.drawable.ic_arrow_drop_up;
		default:
			return -1;
		}
	}

}
