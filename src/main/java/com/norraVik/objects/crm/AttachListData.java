/*
 * Holds a list of attachments together with the key, URL and hosts used to build download links
 * and to decide whether uploading is possible. Attachments come in from a JSON array string or one
 * at a time, and leave again as a JSON array string. getFileStr joins the stored key, URL and
 * first host with one attachment's fields into a download query, so the setters must have been
 * called before it.
 */
package com.norraVik.objects.crm;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.objects.AttachData;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachListData implements Serializable{
    private String mWangPanKey = null;
    private String mWangPanUrl = null;
    /**
     * getFileStr reads element 0 for image attachments.
     */
    private String[] mWangPanHosts = null;
    /**
     * Created here and never reassigned, so the list methods can use it without a null check.
     */
    private ArrayList<AttachData> mAttachList = new ArrayList<>();

    public AttachListData(){

    }

    public String getWangPanKey() {
        return mWangPanKey;
    }

    public void setWangPanKey(String mWangPanKey) {
        this.mWangPanKey = mWangPanKey;
    }

    public String getWangPanUrl() {
        return mWangPanUrl;
    }

    public void setWangPanUrl(String mWangPanUrl) {
        this.mWangPanUrl = mWangPanUrl;
    }

    public String[] getWangPanHosts() {
        return mWangPanHosts;
    }

    public void setWangPanHosts(String[] mWangPanHosts) {
        this.mWangPanHosts = mWangPanHosts;
    }

    /**
     * Skips an attachment the list already contains according to its equals.
     */
    public void addAttachListData(AttachData attachData) {
        if (!mAttachList.contains(attachData))
            mAttachList.add(attachData);
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to size-1.
     */
    public AttachData getAttachByPosition(int position) {
        return mAttachList.get(position);
    }

    /**
     * Removes only the first attachment with a matching id; with no match the loop ends with i
     * equal to size and nothing is removed.
     */
    public void deleteAttachData(int mAttachId) {
        int i = 0;
        for (i = 0; i < mAttachList.size(); i++) {
            if (mAttachList.get(i).getAttachId() == mAttachId)
                break;
        }
        if (i < mAttachList.size())
            mAttachList.remove(i);
    }

    /**
     * A null attachment yields an empty string. Image attachments get the first host put in front
     * of the URL, so the hosts array needs at least one element then; every value is appended as
     * is, without URL encoding.
     */
    public String getFileStr(AttachData mAttachData){
        if (mAttachData == null)
            return "";
        StringBuilder mSb = new StringBuilder();
        if(mAttachData.isImage()){
            mSb.append(mWangPanHosts[0]);
        }
        mSb.append(mWangPanUrl).append("?o=EaffixDownLoadFile&key=")
                .append(mWangPanKey).append("&keyver=0&hDirId=")
                .append(mAttachData.getHDirId()).append("&fileId=")
                .append(mAttachData.getFileId()).append("&fileName=")
                .append(mAttachData.getFileName()).append("&createTime=")
                .append(mAttachData.getCreateTime()).append("&sendId=")
                .append(mAttachData.getSendDigitId()).append("&fileSize=")
                .append(mAttachData.getFileSize()).append("&affixId=")
                .append(mAttachData.getAttachId()).append("&appId=0&appType=26");
        return mSb.toString();
    }

    /**
     * Appends to the current list without the duplicate check of addAttachListData; each element's
     * affixId becomes its attachment id. If a JSONException occurs, the entries parsed before it
     * stay in the list.
     */
    public void setAttachData(String jsonStr){
        if(TextUtils.isEmpty(jsonStr)){
            return;
        }
        try {
            JSONArray mJsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < mJsonArray.length(); i++){
                JSONObject mObject = mJsonArray.optJSONObject(i);
                int mAttachId = mObject.optInt("affixId");
                AttachData mAttachData = new AttachData(mAttachId);
                mAttachData.setAttachData(mObject);
                mAttachList.add(mAttachData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the context through the weak reference and fills the count into num_ge, or returns
     * no_have for an empty list.
     */
    public String getAttachHintStr(WeakReference<Context> mContext){
        if(mAttachList.size() >0){
            return String.format(mContext.get().getResources().getString(R.string.num_ge), mAttachList.size());
        }
        else{
            return mContext.get().getResources().getString(R.string.no_have);
        }
    }

    /**
     * An empty list gives "" rather than "[]"; a JSONException stops the loop and returns the
     * entries converted so far.
     */
    public String getAttachStr(){
        int mLength = mAttachList == null ? 0 : mAttachList.size();
        if(mLength == 0)
            return "";
        JSONArray mArray = new JSONArray();
        for(int i = 0; i < mLength; i++){
            try {
                mArray.put(i, mAttachList.get(i).toAttachData());
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return mArray.toString();
    }

    /**
     * 判断数据是否能上传文件
     *
     * @return key和上传地址不为空，并且，主机地址也不为空
     */
    public boolean checkIsAbleToUpload() {
        return !TextUtils.isEmpty(mWangPanKey) && !TextUtils.isEmpty(mWangPanUrl) && mWangPanHosts != null;
    }

    @Override
    public String toString() {
        // Only the attachment list appears; key, URL and hosts are left out.
        return "AttachListData{" +
                "mAttachList=" + mAttachList.toString() +
                '}';
    }

    public int getAttachSize(){
        return mAttachList.size();
    }
}
