/*
 * Turns an incoming share Intent into a ShareInfo of type text, image or file. parseIntent picks a
 * parser from the MIME type, and the text, image and fallback paths pass the result through
 * excludeAppDataFiles, which drops paths inside the app's own data directory. It returns null when
 * nothing usable remains. After a send, registerBackgroundMsgHandler stores the activity and hooks
 * a handler for background message 7. displayDoneDialog then relies on that stored activity to
 * reach the app, so the registration must come first.
 */
package com.norraVik.objects.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UriUtil;
import com.norraVik.objmgr.manager.share.TransponderParams;
import com.norraVik.widget.dialog.ShareDialogBase;
import com.norraVik.widget.dialog.ShareDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ShareInfo implements Serializable
{// 用于解析外部分享转发过来的intent并根据intent的类型(IMAGE/FILE/TEXT)封装成ShareInfo
	private static final long serialVersionUID = 1L;

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_FILE = 3;

	public static final int MaxTransponderCount = 9;
	public static final int MinTransponderCount = 1;
	public static final int MAX_SHARE_FILE_COUNT = 9; // 限制文件转发最大文件数
	public static final int MAX_SHARE_IMAGES_COUNT = 9; // 限制图片转发最大图片数
	public static final int MAX_SHARE_TEXT_COUNT = 4000; // 限制文本转发最大文本长度

	public List<String> m_files = null;
	public List<String> m_images = null;
	public String m_text = "";
	/**
	 * Stays -1 only if a caller passes it; every parser here passes TYPE_TEXT, TYPE_IMAGE or
	 * TYPE_FILE.
	 */
	public int m_type = -1;

	private ShareDialogBase m_dialog = null;
	BaseActivity m_act = null;
	private BaseActivity m_DialogAct = null;
	/**
	 * Guards displayDoneDialog so the dialog is built at most once while this flag stays true.
	 */
	boolean isShow = false;

	public ShareInfo(int type)
	{
		this.m_type = type;
		// Both lists start empty rather than null, so parsers can add to them directly and
		// removeAppDataPaths always returns a list.
		m_images = new LinkedList<String>();
		m_files = new LinkedList<String>();
	}

	public int getType()
	{
		return m_type;
	}

	public static ShareInfo parseIntent(BaseActivity act, Intent intent)
	{
		if (null == intent)
		{
			return null;
		}

		// 必须的.action, .type存在
		String action = intent.getAction();
		String type = intent.getType();

		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(type))
		{
			return null;
		}
		Logger2.debug("dev:  intent type=" + type + "   action=" + action);
		// A text/ type can still yield a TYPE_FILE result when the intent has no EXTRA_TEXT but
		// carries a stream. Message types skip the data-directory filter because they produce text
		// only.
		if (type.startsWith("text/"))
		{
			return excludeAppDataFiles(act, parseFileOrText(intent));

		} else if (type.startsWith("image/"))
		{
			return excludeAppDataFiles(act, parseImage(act, intent));

		} else if (type.startsWith("message/"))
		{
			return parseIntentForMsg(intent);

		}
		return excludeAppDataFiles(act, parseFileOrText(intent));
	}

	private static ShareInfo excludeAppDataFiles(BaseActivity act, ShareInfo info)
	{
		if (info == null || act == null)
		{
			return info;
		}
		String dataDir;
		try
		{
			// The data directory is made canonical so it can be compared with the canonical form
			// of each shared path. If that fails, the whole share is rejected.
			dataDir = new File(act.getApplicationInfo().dataDir).getCanonicalPath();
		} catch (IOException e)
		{
			return null;
		}
		info.m_files = removeAppDataPaths(info.m_files, dataDir);
		info.m_images = removeAppDataPaths(info.m_images, dataDir);
		// A text share survives even when both lists end up empty. A file or image share whose
		// every path was filtered out becomes null.
		if ((info.m_type == TYPE_FILE && info.m_files.isEmpty())
				|| (info.m_type == TYPE_IMAGE && info.m_images.isEmpty()))
		{
			return null;
		}
		return info;
	}

	private static List<String> removeAppDataPaths(List<String> paths, String dataDir)
	{
		List<String> result = new LinkedList<String>();
		if (paths == null)
		{
			return result;
		}
		for (String path : paths)
		{
			// Null entries are passed through unchanged. A path whose canonical form cannot be
			// resolved is dropped and only logged.
			if (path == null)
			{
				result.add(path);
				continue;
			}
			try
			{
				String canonical = new File(path).getCanonicalPath();
				// The separator suffix keeps a sibling such as dataDir + "x" from counting as
				// inside. For example, with dataDir /data/a, /data/a/f is dropped while /data/ab/f
				// is kept.
				if (!canonical.equals(dataDir) && !canonical.startsWith(dataDir + File.separator))
				{
					result.add(path);
				}
			} catch (IOException e)
			{
				Logger2.debug("dev:  share path rejected: " + path);
			}
		}
		return result;
	}

	public static ShareInfo parseImage(BaseActivity activity, Intent intent)
	{
		String action = intent.getAction();
		// The action is assumed non-null here; parseIntent checks that before calling.
		if (action.equals(Intent.ACTION_SEND))
		{
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri != null)
			{
				// Only content URIs are converted with UriUtil. Other schemes use their path as
				// given, while the multiple-send branch converts every URI.
				if (uri.getScheme().startsWith("content"))
				{
					uri = UriUtil.getFileUri(activity, uri);
				}

				if (uri != null)
				{
					ShareInfo infos = new ShareInfo(TYPE_IMAGE);
					infos.m_images.add(uri.getPath());
					return infos;
				}
			}

		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE))
		{
			List<Uri> urils = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			List<String> paths = new LinkedList<String>();
			if (urils == null || urils.size() == 0)
			{
				return null;
			}

			for (Uri uri : urils)
			{
				// URIs that UriUtil cannot resolve are skipped, so the share fails only when none
				// resolve.
				Uri u = UriUtil.getFileUri(activity, uri);

				if (u != null)
				{
					paths.add(u.getPath());
				}
			}

			if (paths.size() != 0)
			{
				ShareInfo infos = new ShareInfo(TYPE_IMAGE);
				infos.m_images = paths;
				return infos;
			}
		}

		return null;
	}

	public static ShareInfo parseFileOrText(Intent intent)
	{
		ShareInfo infos = null;

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SEND))
		{
			String text = intent.getStringExtra(Intent.EXTRA_TEXT);

			// Non-empty EXTRA_TEXT takes priority, and any stream in the same intent is then
			// ignored. An action other than send or send-multiple leaves the result null.
			if (!TextUtils.isEmpty(text))
			{
				infos = new ShareInfo(TYPE_TEXT);
				infos.m_text = text;
			} else
			{
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri != null)
				{
					infos = new ShareInfo(TYPE_FILE);

					infos.m_files.add(uri.getPath());

				}
			}

		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE))
		{
			List<Uri> urils = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

			if (urils == null || urils.size() == 0)
			{
				return null;
			}

			List<String> paths = new LinkedList<String>();
			for (Uri uri : urils)
			{
				// Paths are taken straight from the URIs without resolution, so content URIs keep
				// their provider path here.
				paths.add(uri.getPath());
			}

			if (paths.size() != 0)
			{
				infos = new ShareInfo(TYPE_FILE);
				infos.m_files = paths;
			}
		}

		return infos;
	}

	private static ShareInfo parseIntentForMsg(Intent intent)
	{
		ShareInfo info = null;
		Bundle extras = intent.getExtras();

		if (extras != null)
		{
			StringBuilder sb = new StringBuilder();

			Object sub = extras.get(Intent.EXTRA_SUBJECT);
			if (sub != null)
			{
				if (sub instanceof CharSequence)
				{
					sb.append(sub);
				}
			}

			// Puts a single newline between subject and body. For example, subject "Hi" and text
			// "body" give "Hi\nbody", while a subject already ending in a newline gets no extra
			// one.
			if (sb.length() != 0)
			{
				if (!sb.toString().endsWith("\n"))
				{
					sb.append("\n");
				}
			}

			Object obj = extras.get(Intent.EXTRA_TEXT);
			if (obj != null)
			{
				if (obj instanceof CharSequence)
				{
					sb.append(obj);
				}
			}

			// Trimming means input made only of whitespace yields no ShareInfo at all.
			String text = sb.toString().trim();

			if (!TextUtils.isEmpty(text))
			{
				info = new ShareInfo(TYPE_TEXT);
				info.m_text = text;
			}
		}

		return info;
	}

	/**
	 * Builds and shows the dialog only while isShow is false, then sets it. The dialog is
	 * attached to the current foreground activity rather than m_act.
	 */
	final void displayDoneDialog()
	{
		if (!this.isShow)
		{
			// 获得参数
			TransponderParams params = this.m_act.getMainApp().getTransponderParams();
			// 显示提示框
			this.m_DialogAct = this.m_act.getMainApp().getActivityTracker().getTopActivity();
			this.m_dialog = new ShareDialogBuilder(this.m_DialogAct).setStyle(0)
					.setMessage(R.string.send_success)
					.setPositiveButton(R.string.remain_incc, new RemainInCCClickListener(this, params))
					.setNegativeButton(R.string.return_other_app, new ReturnOtherAppClickListener(this, params)).build();
			this.m_dialog.show();
			this.isShow = true;
		}
	}

	public void registerBackgroundMsgHandler(BaseActivity act)
	{
		m_act = act;
		// The handler receives this ShareInfo, which lets a later call reach displayDoneDialog on
		// the same instance.
		this.m_act.registerBackgroundHandler(7, new ShareSentMsgHandler(this));
	}
}
