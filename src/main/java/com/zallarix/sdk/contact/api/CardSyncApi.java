/*
 * Talks to the card server's iface endpoint to recognize business-card images, run a two-way
 * contact sync, upload replacement card images, share contacts, and fetch or restore shared ones.
 * Every request is built by createRequestParams, which adds the current account, device id and
 * token headers and a 30-second connect timeout. Most requests are logged by logRequest without
 * their headers. The synchronous methods wrap transport failures in HttpException, while the async
 * variants run the same work in a BackgroundTask started with x.task() and report through the
 * caller's xUtils callback. A successful sync saves the server time and the local modification
 * time per account, and the async sync then starts a background upload of unsynced card photos.
 */
package com.zallarix.sdk.contact.api;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.sdk.contact.db.ContactsDbManager;
import com.zallarix.sdk.contact.model.Account;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.PhotoInfo;
import com.zallarix.sdk.contact.model.ScanResponseModel;
import com.zallarix.sdk.contact.model.ShareInfo;
import com.zallarix.sdk.contact.model.SyncModel;
import com.zallarix.sdk.contact.model.UploadModel;
import com.zallarix.sdk.contact.task.BackgroundTask;
import com.zallarix.sdk.contact.util.PrefsUtil;
import com.zallarix.sdk.contact.util.SdkLog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CardSyncApi {

	/**
	 * Tag used for every SdkLog line written by this class.
	 */
	private static final String LOG_TAG = CardSyncApi.class.getSimpleName();

	/**
	 * 同步识别名片
	 * 
	 * @param imagePath
	 * @throws HttpException
	 * @throws JSONException
	 */
	public static ScanResponseModel recognizeCard(final String imagePath) throws HttpException, JSONException {
		// The image goes as a multipart body under the name "image", and postSync blocks until the
		// server answers, so this must not run on the main thread.
		RequestParams params = createRequestParams(ApiUrls.getRecognitionUrl());
		params.addQueryStringParameter("act", "bcard.recognition");
		params.addQueryStringParameter("save", "0");
		params.addQueryStringParameter("recog", "1");
		params.setMultipart(true);
		params.addBodyParameter("image", new File(imagePath), "image/jpg");

		logRequest(params);

		String result = null;
		try {
			// Any Throwable from the transport is rethrown as HttpException, so callers handle one
			// type for network failure; a malformed body surfaces afterwards as JSONException from
			// parseJSONString.
			result = x.http().postSync(params, String.class);
			SdkLog.logDebug(LOG_TAG, "Http result: " + result);
		} catch (Throwable e) {
			throw new HttpException(e);
		}
		ScanResponseModel model = ScanResponseModel.parseJSONString(result);
		// The model keeps the local path so the caller can match the recognition result to the
		// image it sent.
		model.setFilePath(imagePath);
		return model;
	}

	/**
	 * 异步识别名片
	 * 
	 * @param imagePath
	 * @param callback
	 */
	public static void recognizeCardAsync(final String imagePath, Callback.CommonCallback callback) {
		// Runs the blocking recognizeCard inside a background task, so the caller's thread only
		// starts the task and gets the result through the callback.
		BackgroundTask task = new BackgroundTask<ScanResponseModel>() {
			@Override
			protected ScanResponseModel doBackground() throws Throwable {
				return recognizeCard(imagePath);
			}
		};
		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 异步同步: 增、删、改
	 */
	public static void syncContactsAsync(final Context context, final Callback.CommonCallback<Integer> callback) {
		// The task yields 1 when every step succeeds and the server reports a change, 0 when every
		// step succeeds with no change, and -1 when the server code is non-zero or any local step
		// fails.
		BackgroundTask<Integer> task = new BackgroundTask<Integer>() {
			@Override
			protected Integer doBackground() throws Throwable {
				ContactsDbManager manager = ContactsDbManager.getInstance(context);
				// Local changes for the current account are collected by ContactsDbManager,
				// serialized to JSON, and sent as the "custom" parameter of the sync_custom
				// action.
				UploadModel uploadModel = manager.buildUploadModel(Account.getCurrentAccountId());
				String postParam = UploadModel.model2Json(uploadModel);

				RequestParams params = createRequestParams(ApiUrls.getIfaceUrl());
				params.addQueryStringParameter("act", "bcard.sync_custom");
				params.addParameter("custom", postParam);

				logRequest(params);

				String result = null;
				try {
					result = x.http().postSync(params, String.class);
					SdkLog.logDebug(LOG_TAG, "Http result: " + result);
				} catch (Throwable e) {
					throw new HttpException(e);
				}

				SdkLog.logDebug(LOG_TAG, "****** update begin ******");

				boolean updateSuccess = false;
				SyncModel syncModel = new SyncModel(result);
				// Each later step runs only while updateSuccess is still true, so the first
				// failing step skips the rest and leaves both preference timestamps unchanged; the
				// order is server adds, server modifications, server deletions, then marking
				// locally added and modified contacts as acknowledged.
				if (syncModel.getCode() == 0) {
					updateSuccess = true;

					// 添加新联系人
					if (updateSuccess && syncModel.getAddContactArrayList() != null) {
						SdkLog.logDebug(LOG_TAG, "insert new contacts from server");
						updateSuccess = manager.insertOrUpdateContacts(syncModel.getAddContactArrayList());
					}

					// 更新联系人
					if (updateSuccess && syncModel.getModContactArrayList() != null) {
						SdkLog.logDebug(LOG_TAG, "update contacts from server");
						updateSuccess = manager.insertOrUpdateContacts(syncModel.getModContactArrayList());
					}

					// 删除联系人
					if (updateSuccess && syncModel.getDelContactArrayList() != null) {
						SdkLog.logDebug(LOG_TAG, "del contacts from server");
						updateSuccess = manager.deleteContacts(syncModel.getDelContactArrayList(), false);
					}

					if (updateSuccess && syncModel.getAddContactCompleteArrayList() != null) {
						SdkLog.logDebug(LOG_TAG, "update status from server added");
						updateSuccess = manager.markAddComplete(syncModel.getAddContactCompleteArrayList());
					}

					if (updateSuccess && syncModel.getModContactCompleteArrayList() != null) {
						SdkLog.logDebug(LOG_TAG, "update status from server mod");
						updateSuccess = manager.markContactsSynced(syncModel.getModContactCompleteArrayList());
					}

					if (updateSuccess) {
						SdkLog.logDebug(LOG_TAG, "****** update success ******");
						// 更新服务器同步的最后时间，以及本地当前修改时间
						PrefsUtil.putLong(Account.getCurrentAccountId(), "last_serve_update_time", syncModel.getTime());
						PrefsUtil.putLong(Account.getCurrentAccountId(), "local_modified_time", System.currentTimeMillis());

						// The photo upload is started without a callback, and its outcome does not
						// change the value this task returns.
						updateAllContactCardsAsync(context);

						if (syncModel.isChange()) return 1;
						return 0;
					}
				}

				// Reached when the server code is non-zero or a database step returned false.
				return -1;
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 同步新增的、删除的、更新的联系人
	 * 
	 * @param context
	 * @throws HttpException
	 * @throws JSONException
	 */
	public static boolean syncContacts(Context context) throws HttpException, JSONException {
		// Same request and the same chain of database steps as syncContactsAsync, but it blocks,
		// reports only true or false, and does not start the photo upload afterwards.
		ContactsDbManager manager = ContactsDbManager.getInstance(context);
		UploadModel uploadModel = manager.buildUploadModel(Account.getCurrentAccountId());
		String postParam = UploadModel.model2Json(uploadModel);

		RequestParams params = createRequestParams(ApiUrls.getIfaceUrl());
		params.addQueryStringParameter("act", "bcard.sync_custom");
		params.addParameter("custom", postParam);

		logRequest(params);

		String result = null;
		try {
			result = x.http().postSync(params, String.class);
			SdkLog.logDebug(LOG_TAG, "Http result: " + result);
		} catch (Throwable e) {
			throw new HttpException(e);
		}

		boolean updateSuccess = false;
		SyncModel syncModel = new SyncModel(result);

		if (syncModel.getCode() == 0) {
			updateSuccess = true;

			// 添加新联系人
			if (updateSuccess && syncModel.getAddContactArrayList() != null) {
				SdkLog.logDebug(LOG_TAG, "insert new contacts from server");
				updateSuccess = manager.insertOrUpdateContacts(syncModel.getAddContactArrayList());
			}

			// 更新联系人
			if (updateSuccess && syncModel.getModContactArrayList() != null) {
				SdkLog.logDebug(LOG_TAG, "update contacts from server");
				updateSuccess = manager.insertOrUpdateContacts(syncModel.getModContactArrayList());
			}

			// 删除联系人
			if (updateSuccess && syncModel.getDelContactArrayList() != null) {
				SdkLog.logDebug(LOG_TAG, "del contacts from server");
				updateSuccess = manager.deleteContacts(syncModel.getDelContactArrayList(), false);
			}

			if (updateSuccess && syncModel.getAddContactCompleteArrayList() != null) {
				SdkLog.logDebug(LOG_TAG, "update status from server added");
				updateSuccess = manager.markAddComplete(syncModel.getAddContactCompleteArrayList());
			}

			if (updateSuccess && syncModel.getModContactCompleteArrayList() != null) {
				SdkLog.logDebug(LOG_TAG, "update status from server mod");
				updateSuccess = manager.markContactsSynced(syncModel.getModContactCompleteArrayList());
			}

			if (updateSuccess) {

				// 更新服务器同步的最后时间，以及本地当前修改时间
				PrefsUtil.putLong(Account.getCurrentAccountId(), "last_serve_update_time", syncModel.getTime());
				PrefsUtil.putLong(Account.getCurrentAccountId(), "local_modified_time", System.currentTimeMillis());
				return true;
			}
		}

		return false;
	}

	/**
	 * 更新服务器新的联系人名片
	 * 
	 * @param context
	 */
	private static void updateAllContactCardsAsync(final Context context) {
		// Uploads each unsynced photo of the current account one after another; a failed upload is
		// only logged, the loop goes on, and the task always yields true.
		BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				ContactsDbManager manager = ContactsDbManager.getInstance(context);
				List<PhotoInfo> photos = manager.getUnsyncedPhotos(Account.getCurrentAccountId());
				if (photos != null) {
					for (PhotoInfo photo : photos) {
						if (!replaceContactCard(context, photo)) {
							SdkLog.logError(LOG_TAG, "failed to update contact card for id=" + photo.getId() + ", contactId=" + photo.getContactId() + ", serviceId=" + photo.getServiceId());
						}
					}
				}
				return true;
			}
		};
		x.task().start(task);
	}

	/**
	 * 上传同步名片
	 * 
	 * @param context
	 * @param photo
	 * @return
	 */
	public static boolean replaceContactCard(Context context, final PhotoInfo photo) {
		// Replaces the server image of the card whose server id goes in pct_pkid, sending the
		// local file as the "images" body part.
		RequestParams params = createRequestParams(ApiUrls.getRecognitionUrl());
		params.addQueryStringParameter("act", "bcard.replace");
		params.addQueryStringParameter("pct_pkid", photo.getServiceId() + "");
		params.setMultipart(true);
		params.addBodyParameter("images", new File(photo.getPath()), "image/jpg");

		String result = null;
		try {
			result = x.http().postSync(params, String.class);
			SdkLog.logDebug(LOG_TAG, "Http result: " + result);
		} catch (Throwable e) {
			// Unlike the other requests here, a transport failure is not thrown; it is printed and
			// reported as false, so updateAllContactCardsAsync can continue with the next photo.
			e.printStackTrace();
			return false;
		}

		try {
			JSONObject json = new JSONObject(result);
			if (json.has("code") && json.getInt("code") == 0) {
				JSONObject data = json.getJSONObject("result");
				long cardId = data.getLong("pct_pkid");
				String path = data.getString("img_id");
				// The local row is updated only when the server echoes the same card id; on a
				// mismatch the photo object is left unchanged and false is returned.
				if (photo.getServiceId() == cardId) {
					// The local path is replaced by the server's img_id value and the photo is
					// flagged as synced before markPhotoUploaded stores it; a return of -1 from
					// that call means failure.
					photo.setPath(path);
					photo.setSync(true);
					return ContactsDbManager.getInstance(context).markPhotoUploaded(photo) != -1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 分享该联系人给其他人
	 * 
	 * @param contactJsonString
	 *            ContactInfo Json
	 * @param touidlist
	 *            目标人员
	 * @return 分享是否成功
	 * @throws HttpException
	 * @throws JSONException
	 */
	public static boolean shareCustom(final String contactJsonString, final String touidlist) throws HttpException, JSONException {
		// The contact JSON goes in the custom_id query parameter and the target list in targets,
		// both as plain query strings.
		RequestParams params = createRequestParams(ApiUrls.getIfaceUrl());
		params.addQueryStringParameter("act", "bcard.share_custom");
		params.addQueryStringParameter("custom_id", contactJsonString);
		params.addQueryStringParameter("targets", touidlist);

		logRequest(params);

		String result = null;
		try {
			result = x.http().postSync(params, String.class);
			SdkLog.logDebug(LOG_TAG, "Http result: " + result);
		} catch (Throwable e) {
			throw new HttpException(e);
		}

		JSONObject jsonObject = new JSONObject(result);
		// This response is read under the key "Code", while the other actions here read "code"; a
		// body without "Code" counts as a failed share.
		if (jsonObject.has("Code")) {
			return jsonObject.getInt("Code") == 0;
		} else {
			return false;
		}
	}

	/**
	 * 异步的方式获取分享名片的详情
	 * 
	 * @param contactId
	 * @param callback
	 */
	public static void getShareDetailAsync(final Context context, final long contactId, final ShareInfo shareInfo, Callback.CommonCallback<ContactInfo> callback) {
		// No try/catch wraps the request here, so transport and JSON errors leave doBackground as
		// thrown. The shared ShareInfo is filled in place by parseJSONString.
		BackgroundTask<ContactInfo> task = new BackgroundTask<ContactInfo>() {
			@Override
			protected ContactInfo doBackground() throws Throwable {
				RequestParams params = createRequestParams(ApiUrls.getIfaceUrl());
				params.addQueryStringParameter("act", "bcard.getsharedetail");
				params.addQueryStringParameter("custom_id", String.valueOf(contactId));

				logRequest(params);

				String result = x.http().postSync(params, String.class);
				SdkLog.logDebug(LOG_TAG, "Http result: " + result);

				shareInfo.parseJSONString(result);
				if (shareInfo.getCode() == 0) {
					// A share that is not local is returned without being stored, after copying
					// the display name from its name info. A local share is inserted or updated
					// and then reloaded from the database.
					if (!shareInfo.isLocal()) {
						shareInfo.getContact().setDisplayName(shareInfo.getContact().getNameInfo().getDisplayName());
						return shareInfo.getContact();
					} else {
						ContactsDbManager manager = ContactsDbManager.getInstance(context);
						long id = manager.insertOrUpdate(shareInfo.getContact());
						if (id > 0) {
							return manager.getContact(id);
						}
					}
				}

				// Null is returned for a non-zero code, or when the local insert did not yield a
				// positive row id.
				return null;
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	/**
	 * 恢复名片
	 *
	 * @param context
	 * @param shareInfo
	 * @param callback
	 */
	public static void restoreShareAsync(final Context context, final ShareInfo shareInfo, Callback.CommonCallback<Boolean> callback) {
		BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
			@Override
			protected Boolean doBackground() throws Throwable {
				// The server restore runs only for a share that is not local yet; on success it
				// marks the share local so the save below runs in the same task.
				if (!shareInfo.isLocal()) {
					RequestParams params = createRequestParams(ApiUrls.getIfaceUrl());
					params.addQueryStringParameter("act", "bcard.restore");
					params.addQueryStringParameter("custom", shareInfo.toJsonString());

					logRequest(params);

					String response = x.http().postSync(params, String.class);
					SdkLog.logDebug(LOG_TAG, "Http result: " + response);
					// An empty response or a non-zero code leaves the share non-local, so the save
					// below is skipped and the task yields false.
					if (!TextUtils.isEmpty(response)) {
						JSONObject json = new JSONObject(response);
						if (json.has("code") && json.getInt("code") == 0) {
							JSONObject data = json.getJSONObject("result");
							shareInfo.setLocal(true);
							// The server assigns the restored card id, returned as pct_pkid, and
							// it becomes the contact's service id before the local save.
							shareInfo.getContact().setServiceId(data.getLong("pct_pkid"));
						}
					}
				}

				if (shareInfo.isLocal()) {
					ContactsDbManager manager = ContactsDbManager.getInstance(context);
					long id = manager.insertOrUpdate(shareInfo.getContact());
					if (id > 0) {
						ContactInfo contactInfo = manager.getContact(id);
						if (contactInfo != null) {
							// The caller's ShareInfo now holds the reloaded database row,
							// including its local id.
							shareInfo.setContact(contactInfo);
							return true;
						}
					}
				}

				return false;
			}
		};

		task.setCallback(callback);
		x.task().start(task);
	}

	private static RequestParams createRequestParams(String url) {
		RequestParams params = new RequestParams(url);
		params.addHeader("account", Account.getCurrentAccountId());
		params.addHeader("deviceid", Account.getCurrentDeviceId());
		params.addHeader("token", Account.getCurrentAccountToken());
		// Connect timeout in milliseconds: 30000 ms is 30 seconds.
		params.setConnectTimeout(30000);
		return params;
	}

	// 请求头中带有token，不写入日志
	private static void logRequest(RequestParams params) {
		// Only the URI and query parameters are logged, so the token header never reaches the log.
		SdkLog.logDebug(LOG_TAG, "Http Url: " + params.getUri());
		SdkLog.logDebug(LOG_TAG, "Http QueryParams: " + params.getQueryStringParams().toString());
	}
}
