/*
 * Reads a binary file-message record from a segment field by field; the leading version decides
 * which optional fields are present. When a debug flag is on, video files are passed to
 * VideoMsgHandler. Otherwise the code appends a hint line and stores a newline-joined file-info
 * string in msgData. The static helpers map a file name to an icon resource and a category, and
 * map file and send states to string resources. The stored string is later split back with
 * splitFileInfo. The ReadBuffer and the extension-to-icon table are static and built lazily.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.net.ReadBuffer;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 解析文件消息
 */
public class WebFileParser extends MsgHandlerBase {
    /**
     * Maps a lowercase extension to an icon resource; it is filled on the first getFileIcon call
     * that needs it.
     */
    private static Hashtable<String, Integer> iconMap = null;
    private static ReadBuffer readBuffer = null;

    /**
     * 解析文件消息: 视频文件交给视频消息处理,
     * 其他文件先输出提示文字, 再记录文件信息
     */
    public static void parseWebFile(ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg) {
        if (readBuffer == null) {
            readBuffer = new ReadBuffer(null);
        }
        readBuffer.setData(currSeg.getPayload());

        // Fields are consumed in a fixed order, and reads whose results are discarded still
        // advance the buffer. Removing or reordering any read shifts every later field.
        int version = readBuffer.readIntLE();
        readBuffer.readUtf8Chars();
        String uploadId = readBuffer.readUtf8StringWithWidth(false);        // uploadId(uuid)
        int fileFuckId = readBuffer.readIntLE();
        byte[] byteSize = readBuffer.readBytes(8);                // 8字节, Size
        readBuffer.readUtf8Chars();
        String fromWho = readBuffer.readUtf8StringWithWidth(false);
        String fileName = readBuffer.readUtf8Chars();
        readBuffer.readGbkStringWithWidth(false);
        int tag = readBuffer.readIntLE();
        byte[] byteMtime = readBuffer.readBytes(8);                //8字节, Mtime
        // Versions below 3 carry an 8-byte value here, and later versions a 4-byte int; both are
        // skipped.
        if(version < 3)
        {
            ByteSizeUtils.bytesToLong(readBuffer.readBytes(8));
        }
        else
        {
            readBuffer.readIntLE();
        }

        readBuffer.readIntLE();
        byte isDir = readBuffer.readByte();

        // Version 0 records lack this extra byte.
        if(version > 0) {
            readBuffer.readByte();
        }

        // Versions 2, 3 and 5 onward carry a second file name that replaces the one read earlier.
        // Version 4 does not, though the JSON below can still replace it.
        if (version == 2 || version == 3 || version >= 5) {
            fileName = readBuffer.readUtf8StringWithWidth(false);
        }
        // 版本4开始带有JSON扩展信息(dir_id, file_name)
        int dirId = 0;
        String tip = "";
        // From version 4 a JSON string carries dir_id and file_name. A parse or key error is
        // caught and keeps whatever was set before it, so dirId may stay 0 and fileName its
        // earlier value. The raw string is still passed to setTypeInfo as tip.
        if(version >= 4)
        {
            tip = readBuffer.readUtf8StringWithWidth(false);
            try {
                JSONObject jo = new JSONObject(tip);
                dirId = jo.getInt("dir_id");
                fileName = jo.getString("file_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Directory entries get a trailing slash so getFileIcon and getFileCategory treat them as
        // folders; e.g. "docs" becomes "docs/", while "docs\" is left alone.
        if(isDir == 1 && !fileName.endsWith("/") && !fileName.endsWith("\\")) {
            fileName = fileName + "/";
        }
        String tipMsg = chatMsg.getCoService().getString(R.string.webfile_msg_hint_prefix) + fileName;
        String extension = FileUtils.splitExtension(fileName)[1];
        // With the debug flag on and a video extension, the segment type is changed to -83 and
        // VideoMsgHandler builds the content instead. No hint text is appended and no file info is
        // stored on this path.
        if (DebugSettings.offlineVideoSmallLogic && FileUtils.isVideoFile(extension)) {
            currSeg.setType(-83);
            VideoMsgHandler.handleTestVideo(msgData, startPos, chatMsg, fileName, chatMsg.getSendID(), fromWho, uploadId, tag, fileFuckId);
        } else {
            appendText(tipMsg, msgData);

            // The file object is looked up or created by tag, sender and receiver; its message id
            // is the key later given to setTypeInfo.
            ChatMessageBase msg = chatMsg.getCoService().getObjectManager().getBgY().getOrCreateFileByKey(tag, chatMsg.getSendID(), chatMsg.getRecID());

            int state = chatMsg.getMsgServiceId();
            // Only a positive server message id overwrites the group id; 0 or negative leaves it as
            // is.
            if (state > 0) {
                msg.setGroupId(state);
            }

            String[] fileMeta = buildFileMeta(byteSize, byteMtime);
            String fileInfo = buildFileInfo(uploadId, "" + tag, fileName, fileMeta[0], fileMeta[1], fileMeta[2], "" + getFileCategory(fileName), "" + fileFuckId, fromWho, "0", dirId);

            msgData.setTypeInfo(msg.getMsgId(), fileInfo, tip);
        }
    }

    /**
     * 按行拼接文件信息, 共11项, 由splitFileInfo拆分
     */
    private static String buildFileInfo(String uploadId, String dataBaseName
            , String fileName, String wfModifiedTime, String commonSize, String longSize, String categoryId
            , String state, String who, String version, int dirId) {
        // Values are joined without escaping. A newline inside any value adds lines, after which
        // splitFileInfo rejects the string because the count is no longer 11.
        StringBuilder sb = new StringBuilder();
        sb.append(uploadId).append("\n");
        sb.append(dataBaseName).append("\n");
        sb.append(fileName).append("\n");
        sb.append(wfModifiedTime).append("\n");
        sb.append(commonSize).append("\n");
        sb.append(longSize).append("\n");
        sb.append(categoryId).append("\n");
        sb.append(state).append("\n");
        sb.append(who).append("\n");
        sb.append(version).append("\n");
        sb.append(dirId);

        return sb.toString();
    }

    /**
     * 拆分文件信息
     * @param fileInfo 文件信息
     * @return 文件信息分割的数组, 不是11项时返回null
     */
    public static String[] splitFileInfo(String fileInfo) {
        if(fileInfo == null || fileInfo.equals("")) {
            return null;
        }

        // split keeps empty middle fields and drops only trailing empties. The last field is an
        // int and never empty, so a string built by buildFileInfo without embedded newlines splits
        // into exactly 11 parts.
        String[] result = fileInfo.split("\n");

        if(result.length != 11) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * 根据文件名称判断, 返回文件图标
     */
    public static int getFileIcon(String fileName) {
        // The folder icon is the starting value and survives only for names ending in a slash or
        // backslash.
        int icon = R.drawable.icon_small_folder;
        if(fileName == null || fileName.equals("")) {
            icon = R.drawable.icon_small_unknow;
        } else if(fileName.endsWith("\\") || fileName.endsWith("/")) {
            //文件夹
        } else {
            int lastIndex = fileName.lastIndexOf(".");
            // A name with no dot is unknown. A trailing dot yields an empty extension, which is
            // absent from the table and therefore also unknown. Lookup is lowercase, so
            // "report.PDF" is looked up as "pdf".
            if(lastIndex == -1 || lastIndex == fileName.length()) {
                icon = R.drawable.icon_small_unknow;
            } else {
                String ext = fileName.substring(lastIndex + 1).toLowerCase();
                if(iconMap == null) {
                    initExtMap();
                }

                Integer tmpIcon = iconMap.get(ext);
                if(tmpIcon == null) {
                    icon = R.drawable.icon_small_unknow;
                } else {
                    icon = tmpIcon;
                }
            }
        }

        return icon;
    }

    private static void initExtMap() {
        iconMap = new Hashtable<String, Integer>();
        String[][] iconArr = {
                {"2130837968", "apk"},
                {"2130837969", "torrent"},
                {"2130837970", "doc", "docx"},
                {"2130837972", "html", "htm"},
                {"2130837973", "jpg", "png", "jpeg", "bmp", "gif"},
                {"2130837974", "mp3", "amr"},
                {"2130837975", "pdf"},
                {"2130837976", "ppt", "pptx"},
                {"2130837977", "txt"},
                {"2130837979", "vcf"},
                {"2130837980", "mp4", "mkv", "avi", "wmv"},
                {"2130837981", "vsd"},
                {"2130837982", "xls", "xlsx", "et"},
                {"2130837983", "zip", "rar", "7z"}
        };
        // Column 0 of each row is parsed as the int value, and every later column is an extension
        // mapped to that value.
        for(int i = 0; i < iconArr.length; i++) {
            int val = Integer.parseInt(iconArr[i][0]);
            for(int j = 1; j < iconArr[i].length; j++) {
                iconMap.put(iconArr[i][j], val);
            }
        }
    }

    /**
     * 根据文件状态获得状态文字资源
     */
    public static int getStateText(int state, int version) {
        // Version 3 always yields the drawback text. State 11 also keeps it, and any unlisted
        // state falls back to not-downloaded.
        int webFileStateText = R.string.web_file_state_drawback;
        if (version != 3) {
            switch (state) {
            case -1:
                webFileStateText = R.string.loading;
                break;
            case 0:
                webFileStateText = R.string.web_file_state_not_download;
                break;
            case 1:
                webFileStateText = R.string.web_file_state_downloaded;
                break;
            case 2:
                webFileStateText = R.string.web_file_state_downloading;
                break;
            case 3:
                webFileStateText = R.string.web_file_state_fail;
                break;
            case 4:
                webFileStateText = R.string.web_file_state_not_download;
                break;
            case 5:
                webFileStateText = R.string.web_file_state_invalid;
                break;
            case 6:
                webFileStateText = R.string.sending;
                break;
            case 7:
                webFileStateText = R.string.stop_sending;
                break;
            case 8:
                webFileStateText = R.string.send_finish;
                break;
            case 9:
                webFileStateText = R.string.send_fail;
                break;
            case 10:
                webFileStateText = R.string.sending;
                break;
            case 11:
                break;
            case 12:
                webFileStateText = R.string.sending;
                break;
            case 13:
                webFileStateText = R.string.send_fail;
                break;
            default:
                webFileStateText = R.string.web_file_state_not_download;
                break;
            }
        }
        return webFileStateText;
    }

    /**
     * 根据发送状态与文件状态获得状态文字资源
     */
    public static int getSendStateText(int state, int version, ChatMsgViewData data) {
        // Version 3 gives the drawback text, and a send state of 3 leaves send_fail. Otherwise
        // file state 5 gives invalid. With send state -1, file state 7 gives stop_sending, -1
        // gives loading, 9 or 13 give send_fail, and anything else gives send_finish. Send state 2
        // always gives send_finish, and other send states defer to getStateText.
        int webFileStateText = R.string.send_fail;

        if (version == 3) {
            webFileStateText = R.string.web_file_state_drawback;
        } else if (data.getSendState() != 3) {
            if (state == 5) {
                webFileStateText = R.string.web_file_state_invalid;
            } else {
                switch (data.getSendState()) {
                case -1:
                    if (state == 7) {
                        webFileStateText = R.string.stop_sending;
                    } else if(state == -1) {
                        webFileStateText = R.string.loading;
                    }
                    else if (state == 9 || state == 13) {
                        webFileStateText = R.string.send_fail;
                    } else {
                        webFileStateText = R.string.send_finish;
                    }
                    break;
                case 1:
                {
                    webFileStateText = getStateText(state, version);
                    break;
                }
                case 2:
                {
                    webFileStateText = R.string.send_finish;
                    break;
                }
                case 3:
                    break;
                default:
                    webFileStateText = getStateText(state, version);
                    break;
                }
            }
        }
        return webFileStateText;
    }

    /**
     * 由文件大小与修改时间的字节数组生成: 格式化大小, 字节数, 修改时间
     */
    private static String[] buildFileMeta(byte[] byteSize, byte[] byteMtime) {
        String commonSize, longSize, wfModifiedTime;

        // A null size array yields "0" for all three values, and the mtime array is not read.
        if (byteSize == null) {
            commonSize = "0";
            longSize = "0";
            wfModifiedTime = "0";

            String[] fileMeta = {commonSize, longSize, wfModifiedTime};
            return fileMeta;
        }

        // The result order is formatted size, byte count as a decimal string, then mtime as a
        // decimal string.
        long fileSize = ByteSizeUtils.bytesToLong(byteSize);
        commonSize = ByteSizeUtils.formatSize(fileSize);
        longSize = fileSize + "";

        long time = ByteSizeUtils.bytesToLong(byteMtime);
        wfModifiedTime = "" + time;

        String[] fileMeta = {commonSize, longSize, wfModifiedTime};
        return fileMeta;
    }

    public static int getFileCategory(String fileName)
    {
        // The category is derived from the icon: folder 0, the listed document icons 1, image 2,
        // video 3 and music 4. Empty names and any other icon stay 100; for example, "docs/" gives
        // 0 and a name with no dot gives 100.
        int result = 100;

        if(!TextUtils.isEmpty(fileName))
        {
            int icon = getFileIcon(fileName);
            switch (icon)
            {
                case R.drawable.icon_small_folder:
                    result = 0;
                    break;
                case R.drawable.icon_small_doc:
                case R.drawable.icon_small_ppt:
                case R.drawable.icon_small_xls:
                case R.drawable.icon_small_pdf:
                case R.drawable.icon_small_vsd:
                case R.drawable.icon_small_txt:
                case R.drawable.icon_small_vcf:
                    result = 1;
                    break;
                case R.drawable.icon_small_video:
                    result = 3;
                    break;
                case R.drawable.icon_small_image:
                    result = 2;
                    break;
                case R.drawable.icon_small_music:
                    result = 4;
                    break;
                default:
                    break;
            }
        }

        return result;
    }
}
