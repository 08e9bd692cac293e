/*
 * Turns a share Intent from another app into a shareable item and drives that item's send flow.
 * parseIntent picks a parser by MIME type and action: text becomes an AppShareTextItem, and stream
 * Uris become file or image items once each is resolved to a file path. transmit calls the
 * subclass's share, then asks the user whether to stay or return to the other app. Path resolution
 * handles document, content and file Uris, and drops any path inside this app's own data
 * directory.
 */
package com.norraVik.objects.selectMember.transponder.appShare;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CollectionUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.selectMember.transponder.TransponderItemBase;
import com.norraVik.viewData.MemberItem;
import com.norraVik.widget.newDialog.ActionDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class AppShareItemBase extends TransponderItemBase {

	AppShareItemBase() {}

	@Override
	protected boolean transmit(HashList<String, MemberItem> members) {
		// Sharing happens before the dialog, so the send is done whichever button the user picks;
		// the method then returns false.
		share(members);

		new ActionDialogBuilder(mAct)
				.setType(0)
				.setMessage(R.string.send_success)
				.setPositiveButton(R.string.remain_incc, new RemainInccListener(this, members))
				.setNegativeButton(R.string.return_other_app, new ReturnOtherAppListener(this))
				.show();

		return false;
	}

	abstract void share(HashList<String, MemberItem> members);

	public static AppShareItemBase parseIntent(BaseActivity mAct, Intent intent) {
		AppShareItemBase item = null;

		if(intent != null) {
			final String action = intent.getAction();
			final String type = intent.getType();

			// Both the action and the MIME type must be present, otherwise null is returned; the
			// parsers below rely on the action being non-null.
			if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(type)){
				Logger2.info("selectMember", "appShare  intent type=" + type + "   action=" + action);
				if(type.startsWith("text/")) {
					item = parseFileOrText(mAct, intent);
				}
				else if(type.startsWith("image/")) {
					item = parseImage(mAct, intent);
				}
				else if(type.startsWith("message/")){
					item = parseIntentForMsg(intent);
				}
				else {
					item = parseFileOrText(mAct, intent);
				}
			}
		}

		return item;
	}

	private static AppShareItemBase parseFileOrText(BaseActivity mAct, Intent intent) {
		AppShareItemBase item = null;
		final String action = intent.getAction();
		List<String> fileList = new LinkedList<String>();

		// For a single send, a non-empty text extra wins over an attached stream; a stream whose
		// path cannot be resolved yields null.
		if(intent.getAction().equals(Intent.ACTION_SEND)) {
			String text = intent.getStringExtra(Intent.EXTRA_TEXT);
			if(!TextUtils.isEmpty(text)) {
				item = new AppShareTextItem(text);
			}
			else {
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				String file = uri != null ? getPath(mAct, uri) : null;
				if(file != null) {
					fileList.add(file);
					item = new AppShareFileItem(fileList);
				}
			}
		}
		else if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			// Unresolvable Uris are skipped, and an item is made only if at least one path
			// remains. Actions other than the two send actions give null.
			if(!CollectionUtils.isEmpty(uris)) {
				for(Uri uri : uris) {
					String file = getPath(mAct, uri);
					if(file != null) {
						fileList.add(file);
					}
				}

				if(fileList.size() > 0){
					item = new AppShareFileItem(fileList);
				}
			}
		}

		return item;
	}

	public static String getPath(final Context context, Uri uri) {
		// Document Uris from the external storage and downloads providers are mapped to paths, and
		// document Uris from any other provider fall through to null. Plain content and file Uris
		// are handled in the else branch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// ExternalStorageProvider
			if(isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// A document id such as primary:DCIM/a.jpg splits into the volume type primary and
				// the relative path, which is joined to the external storage directory. Other
				// volumes are logged and give null.
				final String[] split = docId.split(":");
				final String type = split[0];

				if("primary".equalsIgnoreCase(type)) {
					return excludeAppDataPath(context, Environment.getExternalStorageDirectory() + "/" + split[1]);
				}
				else{
					Logger2.warn("selectMember", "getPath error Uri=" + uri + "  type="+type);
				}
			}
			// DownloadsProvider
			else if(isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				// Expects a numeric document id, appended to the public downloads content Uri.
				// Other ids give null.
				final Uri contentUri;
				try {
					contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				}
				catch(NumberFormatException e) {
					Logger2.warn("selectMember", "getPath error Uri=" + uri + "  id=" + id);
					return null;
				}

				return excludeAppDataPath(context, getDataColumn(context, contentUri, null, null));
			}
		}
		else{
			if("content".equalsIgnoreCase(uri.getScheme())) {
				return excludeAppDataPath(context, getDataColumn(context, uri, null, null));
			}
			else if("file".equalsIgnoreCase(uri.getScheme())) {
				return excludeAppDataPath(context, uri.getPath());
			}
		}

		return null;
	}

	/**
	 * Compares canonical paths, so links and .. segments are resolved first. With data dir
	 * /data/data/app, /data/data/app/files/x is rejected but /data/data/app2/x passes, because the
	 * prefix check appends the separator. An IOException also gives null.
	 */
	private static String excludeAppDataPath(Context context, String path) {
		if(path == null) {
			return null;
		}
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			if(canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)) {
				Logger2.warn("selectMember", "getPath rejected path=" + path);
				return null;
			}
		}
		catch(IOException e) {
			return null;
		}
		return path;
	}

	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		// Reads the _data column of the first row. No row, a null cursor or any exception yields
		// null, and the cursor is closed in every case.
		final String column = "_data";
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if(cursor != null && cursor.moveToFirst()) {
				final int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		}
		catch(Exception e) {}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	private static AppShareItemBase parseImage(BaseActivity mAct, Intent intent) {
		final String action = intent.getAction();
		AppShareItemBase item = null;
		List<String> fileList = new LinkedList<String>();

		// Same shape as parseFileOrText but without the text case, building an AppShareImageItem
		// instead; a single unresolvable Uri is logged.
		if(action.equals(Intent.ACTION_SEND)) {
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if(uri != null) {
				String file = getPath(mAct, uri);
				if(file != null) {
					fileList.add(file);
					item = new AppShareImageItem(fileList);
				}
				else{
					Logger2.warn("selectMember", "parseImage error Uri=" + uri);
				}
			}
		}
		else if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if(!CollectionUtils.isEmpty(uris)) {
				for(Uri uri : uris) {
					String file = getPath(mAct, uri);
					if(file != null) {
						fileList.add(file);
					}
				}

				if(fileList.size() > 0){
					item = new AppShareImageItem(fileList);
				}
			}
		}

		return item;
	}

	private static AppShareItemBase parseIntentForMsg(Intent intent) {
		AppShareItemBase item = null;

		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			StringBuilder text = new StringBuilder();
			// Joins subject and text with one newline between them unless the subject already ends
			// in one. Values that are not text are ignored, and a result that is empty after
			// trimming yields null.
			Object subject = bundle.get(Intent.EXTRA_SUBJECT);
			if(subject instanceof CharSequence) {
				text.append(subject);
			}

			if(text.length() > 0 && !text.toString().endsWith("\n")) {
				text.append("\n");
			}

			Object streamText = bundle.get(Intent.EXTRA_TEXT);
			if(streamText instanceof CharSequence) {
				text.append(streamText);
			}

			String msg = text.toString().trim();
			if(!TextUtils.isEmpty(msg)) {
				item = new AppShareTextItem(msg);
			}
		}

		return item;
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		// Clears the success toast that the base dialog setup may fill; the dialog in transmit
		// shows the result instead.
		mSuccessToastStr = null;
	}

	@Override
	public void onBackActivity() {
		// Navigates, sends the task to the background, then removes this activity's task record,
		// in that order.
		ActivityNavigator.navigate(mAct, 0, 2);
		mAct.moveTaskToBack(true);
		mAct.getObjectManager().getTaskManager().removeTask(mAct.getActivityId());
	}
}
