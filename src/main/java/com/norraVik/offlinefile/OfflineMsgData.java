/*
 * Holds one offline-file record that travels to and from the server as a comma-separated line, and
 * copies it onto a chat message. parse reads the fields by position, and when there are ten or
 * more it decodes the last one as JSON whose keys override the positional values; serialize writes
 * the ten fields back in the same order. Names and the JSON use a custom Base64 form from toBase64
 * and fromBase64, which puts a two-byte character count before the UTF-16LE bytes.
 * updateChatMessage and fillChatMessage then copy the fields onto ChatMessageBase setters.
 */
package com.norraVik.offlinefile;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsgData {
    private String fileName = "";    //文件名,为空
    private String fileId = "";          //文件关键词
    private String fileSize = "";        //文件大小
    private String createTime = "";  //文件创建时间
    private String srcNum = "";      //消息来源
    private String version = "";
    private String srcNick = "";
    private String fileNameBase64 = "";

    private String infoSize = "";
    private String jsonBase64 = "";
    private int dirId = 0;

    public OfflineMsgData() {
    }

    // 从服务器信息解析
    public boolean parse(String s) {
        boolean result = false;

        // Returns false only for null input or fewer than eight fields; otherwise true, even when
        // the Base64 or JSON parts fail to decode.
        if (s != null) {
            // Field 0 is skipped on input because the name is taken from the Base64 field 7. split
            // drops trailing empty strings, so a line that ends in empty fields can count fewer
            // than eight.
            String[] dataArr = s.split(",");

            if (dataArr.length >= 8) {
                Logger2.info("webFile~", "OfflineMsgData, dataArrLen=" + dataArr.length);
                fileId = dataArr[1];
                fileSize = dataArr[2];
                createTime = dataArr[3];
                srcNum = dataArr[4];
                version = dataArr[5];
                srcNick = dataArr[6];
                fileNameBase64 = dataArr[7];
                fileName = fromBase64(fileNameBase64);
                // With exactly eight fields infoSize is absent and defaults to "0".
                if (dataArr.length < 9){
                    infoSize = "0";
                }else {
                    infoSize = dataArr[8];
                }
                if (dataArr.length >= 10){

                    // The JSON is read from the last field, not index 9, so with eleven or more
                    // fields the extra middle ones are ignored.
                    String jsonString = fromBase64(dataArr[dataArr.length - 1]);

                    try {
                        JSONObject object = new JSONObject(jsonString);


                        fileId = object.optString("file_id",fileId);
                        // The positional values are the defaults for missing JSON keys, but text
                        // that is not a number falls back to 0. For example, a size of "abc" and
                        // no file_size key gives "0".
                        long fileSizeDefault = 0;
                        try {
                            fileSizeDefault = Long.parseLong(fileSize);
                        }catch (Exception e){

                        }
                        fileSize = "" + object.optLong("file_size",fileSizeDefault);
                        // createTime must fit an int here, and a larger value falls back to 0.
                        int createTimeDefault = 0;
                        try {
                            createTimeDefault = Integer.parseInt(createTime);
                        }catch (Exception e){

                        }

                        createTime = "" + object.optInt("create_time",createTimeDefault);
                        srcNum = "" + object.optString("src_num",srcNum);
                        srcNick = "" + object.optString("src_nick",srcNick);
                        dirId = object.optInt("dir_id",dirId);
                        // An absent or empty file_name keeps the name decoded from field 7. A
                        // non-empty one also rebuilds fileNameBase64, so serialize writes the JSON
                        // name.
                        String tempName = object.optString("file_name",null);
                        if (!TextUtils.isEmpty(tempName)){
                            this.fileName = tempName;

                            fileNameBase64 = toBase64(tempName);
                        }
                    } catch (JSONException e) {
                        // A malformed JSON field leaves the values set by position in place.
                        e.printStackTrace();
                    }

                }



                result = true;
            }
        }
        return result;
    }

    /**
     * Maps the fields onto the message: id to content, size to create time (also formatted into
     * extra), creation time to progress, source number to source type, nick to caption and
     * infoSize to read time. Text that is not a number becomes 0, and a null message is returned
     * as null.
     */
    public ChatMessageBase updateChatMessage(ChatMessageBase chatMsg) {
        if (chatMsg == null) {
            chatMsg = null;
        } else {
            if ((fileName != null) && !fileName.equals("")) {
                chatMsg.setFilePath(fileName);
            }
            chatMsg.setContent(fileId);
            chatMsg.setCreateTime(parseLong(fileSize));
            chatMsg.setExtra(ByteSizeUtils.formatSize(chatMsg.getCreateTime()));
            chatMsg.setProgress((int) parseLong(createTime));
            chatMsg.setSourceType((int) parseLong(srcNum));
            chatMsg.setCaption(srcNick);
            chatMsg.setReadTime(parseLong(infoSize));
        }

        return chatMsg;
    }

    /**
     * Returns 0 for null, empty or non-numeric text, so a bad field never throws.
     */
    private long parseLong(String s) {
        long r = 0;

        try {
            r = Long.parseLong(s);
        } catch (Exception e) {
        }

        return r;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(fileName).append(", ");
        builder.append("fid=").append(fileId).append(", ");
        builder.append("size=").append(fileSize).append(", ");
        builder.append("time=").append(createTime).append(", ");
        builder.append("digit=").append(srcNum).append(", ");
        builder.append("version=").append(version).append(", ");
        builder.append("nick=").append(srcNick).append(", ");
        builder.append("infoSize=").append(infoSize).append(", ");
        builder.append("jsonBase64").append(jsonBase64).append("");
        builder.append("]");

        return builder.toString();
    }

    // 辅助函数
    public static String toBase64(String s) {
        // Example: "ab" is four UTF-16LE bytes, so the count is 2, stored low byte first as 02 00
        // before the four bytes and then Base64-encoded. Null or empty input gives "", and counts
        // above 65535 keep only their low 16 bits.
        Logger2.wtf("webFile~","OfflineMsgData,fromStringToBase64,before "+s);
        String result = "";
        if (TextUtils.isEmpty(s)) {

        }
        else {
            try {
                byte[] byteName = s.getBytes("UTF-16LE");
                int byteSize = byteName.length;
                byte[] bb = new byte[byteSize + 2];
                bb[0] = (byte) ((byteName.length / 2) & 0xFF);
                bb[1] = (byte) ((byteName.length / 2 >> 8) & 0xFF);
                System.arraycopy(byteName, 0, bb, 2, byteName.length);
                Logger2.wtf("webFile~","OfflineMsgData,fromStringToBase64,after: "+new BASE64Encoder().encode(bb));
                result = new BASE64Encoder().encode(bb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Drops the two-byte count without checking it and decodes the rest as UTF-16LE. Null, empty
     * or undecodable input gives "", and so does input under two bytes, since copyOfRange then
     * throws into the catch.
     */
    public static String fromBase64(String s) {
        Logger2.wtf("webFile~","OfflineMsgData,fromBase64ToString,before: "+s);

        String result = "";
        if (TextUtils.isEmpty(s)) {

        }
        else {
            try {
                byte[] bb = new BASE64Decoder().decodeBuffer(s);

                Logger2.wtf("webFile~","OfflineMsgData,fromBase64ToString,after: "+new String(Arrays.copyOfRange(bb, 2, bb.length), "UTF-16LE"));
                result = new String(Arrays.copyOfRange(bb, 2, bb.length), "UTF-16LE");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same mapping as updateChatMessage, except that a number which fails to parse leaves the
     * message's current value instead of writing 0. It also copies dirId into setOldState, and
     * extra is formatted from whatever create time the message ends up with.
     */
    public void fillChatMessage(ChatMessageBase chatMsg){
        if ( chatMsg != null ){
            if ( fileName != null && !fileName.equals("")){
                chatMsg.setFilePath(fileName);
            }

            chatMsg.setContent(fileId);

            try{
                chatMsg.setCreateTime(Long.parseLong(fileSize));
            }catch( NumberFormatException e ){
            }

            chatMsg.setExtra( ByteSizeUtils.formatSize(chatMsg.getCreateTime()) );

            try{
                chatMsg.setProgress( Integer.parseInt(createTime) );
            }catch( NumberFormatException e ){
            }

            try{
                chatMsg.setSourceType( Integer.parseInt(srcNum) );
            }catch( NumberFormatException e ){
            }

            chatMsg.setCaption(srcNick);

            chatMsg.setOldState(dirId);

            try{
                chatMsg.setReadTime( Long.parseLong(infoSize) );
            }catch( NumberFormatException e ){
            }
        }
    }

    /**
     * Stores only the encoded form and clears fileName, so serialize writes an empty first field
     * and the name travels in field 7.
     */
    public void setFileName(String fileName) {
        this.fileName = "";
        fileNameBase64 = toBase64(fileName);

    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = "" + fileSize;
    }

    public void setCreateTime(int createTime) {
        this.createTime = "" + createTime;
    }

    public void setSrcNum(int srcNum) {
        this.srcNum = "" + srcNum;
    }

    public void setVersion(int version) {
        this.version = ""+version;
    }

    public void setSrcNick(String srcNick) {
        this.srcNick = srcNick;
    }

    public void setInfoSize(long infoSize) {
        this.infoSize = ""+infoSize;
    }

    /**
     * Uses the same count-prefixed encoding as names, which parse undoes with fromBase64 on the
     * last field.
     */
    public void setJsonBase64(String json) {
        this.jsonBase64 = toBase64(json);
    }

    public String serialize(){
        Logger2.wtf("webFile~","OfflineMsgData, jsonBase64ToString= "+fromBase64(jsonBase64));

        // Commas are removed from the name and nick because they would split fields; the other
        // fields are written as stored. If no JSON was set the tenth field is empty, split drops
        // it, and parse then sees nine fields and reads no JSON.
        return String.valueOf(fileName).replace(",", "") + "," + fileId + "," + fileSize + "," + createTime + "," + srcNum + "," + version + "," + String.valueOf(srcNick).replace(",", "") + "," + fileNameBase64 +"," + infoSize + "," + jsonBase64;
    }
}
