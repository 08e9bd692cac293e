/*
 * Turns an incoming Android share intent into a share item and handles what happens after sending.
 * parseIntent picks a parser by MIME type prefix. Each parser resolves content, document or file
 * URIs to file paths through getPath and builds a text, file or image item, or returns null.
 * Subclasses implement share; transmit calls it, then shows a send-success dialog. One button
 * opens a chat or the main screen, the other returns the user to the other app, and both finish
 * this activity by name.
 */
package com.norraVik.serialization.selectMember.transponder.appShare;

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
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.serialization.selectMember.transponder.TransponderItemBase;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class AppShareItemBase extends TransponderItemBase
{
    /**
     * Calls share first, then shows the result dialog. With exactly one selected member the
     * confirm button opens that member's chat; otherwise it opens the default main screen.
     */
    @Override
    protected boolean transmit(final HashList<String, ImageViewData> hashList)
    {
        share(hashList);
        new CommonDialog.CommonDialogBuilder(mAct)
                .setGravity(0)
                .setTitleRes(R.string.send_success)
                .setConfirmButton(R.string.remain_incc, new CommonDialog.OnButtonClickListener()
                {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {

                        if (hashList.size() == 1)
                        {
                            ActivitySwitcher.openChatWithViewData(mAct, hashList.first());
                        } else
                        {
                            ActivitySwitcher.openMainDefault(mAct);
                        }

                        mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());
                        return true;
                    }
                })
                .setCancelButton(R.string.return_other_app, new CommonDialog.OnButtonClickListener()
                {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        ActivitySwitcher.openMainPage(mAct, 0);
                        mAct.moveTaskToBack(true);
                        mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());
                        return true;
                    }
                })
                .show();
        return false;
    }

    @Override
    protected void initDialog()
    {
        super.initDialog();
        // Cleared after super.initDialog so its value does not carry over; the outcome is shown by
        // the dialog in transmit instead.
        mSuccessToastStr = null;
    }

    abstract void share(HashList<String, ImageViewData> hashList);

    /**
     * Back leaves the same way as the cancel button in transmit: open the main page, move the task
     * to the background, then finish this activity.
     */
    @Override
    public void onBackActivity()
    {
        ActivitySwitcher.openMainPage(mAct, 0);
        mAct.moveTaskToBack(true);
        mAct.getMainApp().getActivityTracker().finishByName(mAct.getActivityClassName());
    }

    /**
     * The constructor is package-private, so only subclasses in this package, built through
     * parseIntent, can create items.
     */
    AppShareItemBase()
    {
    }

    /**
     * @return AppShareItemBase 有可能为null，表示目前尚不支持该类型的分享
     */
    public static AppShareItemBase parseIntent(BaseActivity activity, Intent intent)
    {
        // Returns null for a null intent, an empty action or type, or when the chosen parser finds
        // nothing usable. text/ and unknown types go to parseFileOrText, and message/ goes to the
        // subject-plus-text parser. image/ uses parseImage only when every streamed path has a
        // dot; otherwise it falls through to the file branch.
        AppShareItemBase appShareItem = null;
        if (intent == null)
        {
            return appShareItem;
        }
        String action = intent.getAction();
        String type = intent.getType();
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(type))
        {
            Logger2.debug("selectMember", "appShare  intent type=" + type + "   action=" + action);
            if (type.startsWith("text/"))
            {
                appShareItem = parseFileOrText(activity, intent);
            } else if (type.startsWith("image/") && checkIsImageFromFilePath(activity, intent))
            {
                appShareItem = parseImage(activity, intent);
            } else if (type.startsWith("message/"))
            {
                appShareItem = parseIntentForMsg(intent);
            } else
            {
                appShareItem = parseFileOrText(activity, intent);
            }
        }
        return appShareItem;
    }

    /**
     * True only for ACTION_SEND with one stream URI, or ACTION_SEND_MULTIPLE with a non-empty
     * list, where every URI resolves through getPath to a path whose first dot is past index 0.
     * For example, /sdcard/a.jpg passes and a null path fails. Any other action returns false.
     */
    private static boolean checkIsImageFromFilePath(BaseActivity activity, Intent intent)
    {
        boolean result = false;
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SEND))
        {
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null)
            {
                String path = getPath(activity, uri);
                if (!TextUtils.isEmpty(path) && path.indexOf(".") > 0)
                {
                    result = true;
                    Logger2.info("mirror_zh", "AppShareItemBase:checkIsImageFromFilePath:122:");
                }
            }
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE))
        {
            List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (!CollectionUtil.isEmpty(uris))
            {
                result = true;
                for (Uri uri : uris)
                {
                    String path = getPath(activity, uri);
                    // One failing URI makes the whole result false, but the loop still resolves
                    // the rest.
                    result = result && !TextUtils.isEmpty(path) && path.indexOf(".") > 0;
                }
                if (result)
                {
                    Logger2.info("mirror_zh", "AppShareItemBase:checkIsImageFromFilePath:134:");
                } else
                {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * For ACTION_SEND, a non-empty EXTRA_TEXT wins and makes a text item; otherwise the single
     * stream URI becomes a one-file item. For ACTION_SEND_MULTIPLE, unresolvable URIs are dropped
     * and a file item is made only if at least one path remains; text is not read there.
     */
    private static AppShareItemBase parseFileOrText(BaseActivity activity, Intent intent)
    {
        AppShareItemBase appShareItemBase = null;
        List<String> filePaths = new LinkedList<>();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action))
        {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text))
            {
                appShareItemBase = new AppShareTextItem(text);
            } else
            {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String path = imageUri == null ? null : getPath(activity, imageUri);
                if (path != null)
                {
                    filePaths.add(path);
                    appShareItemBase = new AppShareFileItem(filePaths);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
        {
            List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (!CollectionUtil.isEmpty(imageUris))
            {
                for (Uri uri : imageUris)
                {
                    String path = getPath(activity, uri);
                    if (path != null)
                    {
                        filePaths.add(path);
                    }
                }
                if (filePaths.size() > 0)
                {
                    appShareItemBase = new AppShareFileItem(filePaths);
                }
            }
        }
        return appShareItemBase;
    }

    /**
     * 根据Uri获取文件的路径
     */
    private static String getPath(final Context context, final Uri uri)
    {
        // Document URIs are handled only for the external storage and downloads providers; any
        // other document provider leaves the path null. Plain content URIs are read from the _data
        // column, and file URIs use their path. Any path inside the app's own data directory is
        // then rejected with null.
        String filePath = null;
        int sdk_value = Build.VERSION.SDK_INT;
        // DocumentProvider
        if (sdk_value >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri))
        {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri))
            {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id like primary:DCIM/a.jpg splits into type primary and relative path
                // DCIM/a.jpg. That gives the external storage directory plus /DCIM/a.jpg; other
                // volume types are only logged.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type))
                {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                } else
                {
                    Logger2.error("selectMember", "getPath error Uri=" + uri + "  type=" + type);
                }
            } else if (isDownloadsDocument(uri))
            {
                final String id = DocumentsContract.getDocumentId(uri);
                try
                {
                    // A downloads id must parse as a long to be appended to the public downloads
                    // content URI. A non-numeric id throws NumberFormatException, which is logged
                    // and leaves the path null.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e)
                {
                    Logger2.error("selectMember", "getPath error Uri=" + uri + "  id=" + id);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            filePath = uri.getPath();
        }
        if (filePath != null && isInAppDataDir(context, filePath))
        {
            Logger2.error("selectMember", "getPath rejected Uri=" + uri);
            return null;
        }
        return filePath;
    }

    private static boolean isInAppDataDir(Context context, String path)
    {
        try
        {
            // Both paths are made canonical before comparing, and the separator suffix keeps a
            // sibling such as dataDir2 from matching. An IOException counts as inside, so getPath
            // returns null.
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e)
        {
            return true;
        }
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri)
    {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri)
    {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the _data column of the first row returned for the URI. No cursor, no rows, a missing
     * column or any query exception all give null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        String path = null;
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try
        {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception ex1)
        {
            // 查询失败时返回null
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Mirrors the stream branches of parseFileOrText but builds an image item and ignores
     * EXTRA_TEXT. A single unresolvable URI is logged and gives null.
     */
    private static AppShareItemBase parseImage(BaseActivity activity, Intent intent)
    {
        AppShareItemBase appShareItemBase = null;
        String action = intent.getAction();
        List<String> imagePaths = new LinkedList<>();
        if (Intent.ACTION_SEND.equals(action))
        {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null)
            {
                String path = getPath(activity, imageUri);
                if (path != null)
                {
                    imagePaths.add(path);
                    appShareItemBase = new AppShareImageItem(imagePaths);
                } else
                {
                    Logger2.error("selectMember", "parseImage error Uri=" + imageUri);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
        {
            List<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (!CollectionUtil.isEmpty(imageUris))
            {
                for (Uri uri : imageUris)
                {
                    String path = getPath(activity, uri);
                    if (path != null)
                    {
                        imagePaths.add(path);
                    }
                }
                if (imagePaths.size() > 0)
                {
                    appShareItemBase = new AppShareImageItem(imagePaths);
                }
            }
        }
        return appShareItemBase;
    }

    /**
     * Joins the subject and text extras, adding a newline between them unless the subject already
     * ends with one. For example, subject Hi and text body give Hi, a newline, then body. Values
     * that are not CharSequence are skipped, and the trimmed result must be non-empty or null is
     * returned.
     */
    private static AppShareItemBase parseIntentForMsg(Intent intent)
    {
        AppShareTextItem appShareTextItem = null;
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            StringBuilder msg = new StringBuilder();
            Object subject = extras.get(Intent.EXTRA_SUBJECT);
            if (subject instanceof CharSequence)
            {
                msg.append((CharSequence) subject);
            }
            if (msg.length() > 0 && !msg.toString().endsWith("\n"))
            {
                msg.append("\n");
            }
            Object text = extras.get(Intent.EXTRA_TEXT);
            if (text instanceof CharSequence)
            {
                msg.append((CharSequence) text);
            }
            String content = msg.toString();
            content = content.trim();
            if (!TextUtils.isEmpty(content))
            {
                appShareTextItem = new AppShareTextItem(content);
            }
        }
        return appShareTextItem;
    }
}
