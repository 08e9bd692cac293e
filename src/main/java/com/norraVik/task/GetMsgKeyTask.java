/*
 * Fetches the key for one message through a key exchange over HTTP. reset makes an RSA key pair
 * and POSTs the message id and the encoded public key as JSON to keyUrl. It then decrypts the
 * response's data field with the encoded private key. onFinish saves the decrypted text in the
 * service's MsgKeyHolder under msgId, and only when reset produced non-empty text.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.CryptoUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.RsaKeyUtil;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgKeyTask extends BaseTask{
    private int msgId = 0;
    private String key = null;
    /**
     * Holds the encoded private key of the pair, which is later decoded to decrypt the server's
     * reply.
     */
    private String aesKey = null;
    private String keyResult = null;
    private String keyUrl = "";

    public GetMsgKeyTask(int msgId, String keyUrl){
        super("getKey"+String.valueOf(msgId));
        this.msgId = msgId;
        this.keyUrl = keyUrl;
        Logger2.wtf("crm~", "CCGetMsgKeyTask,CCGetMsgKeyTask, " + msgId);
    }

    @Override
    public void reset(){
        try {
            //初始化密钥对
            Map<String, Object> keyMap = RsaKeyUtil.generateKeyPair();
            key = RsaKeyUtil.encodePublicKey(keyMap);
            aesKey = RsaKeyUtil.encodePrivateKey(keyMap);


        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject keyInfo = new JSONObject();
        try {
            keyInfo.put("id", String.valueOf(msgId));
            keyInfo.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), keyInfo.toString());
        Request request = new Request.Builder().url(keyUrl).post(body).build();
        // execute() below is synchronous and blocks until the response arrives or the 15-second
        // connect timeout fails the call.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15000L, TimeUnit.MILLISECONDS).build();

        Response ret = null;
        try {
            ret = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException or a non-2xx status leaves keyResult null, so onFinish saves nothing. The
        // unsuccessful response is closed here because its body is never read.
        if (ret == null || !ret.isSuccessful()) {
            Logger2.info("debugTest", "CCGetMsgKeyTask,onResponse, fail");
            if (ret != null) {
                ret.close();
            }

        } else {
            String json = null;
            try {
                // OkHttp's ResponseBody.string() reads the whole body and closes it, so the
                // success branch needs no separate close.
                json = ret.body().string();
                Logger2.info("crm~", "CCGetMsgKeyTask,onResponse, " + json);

                JSONObject jsonObject = new JSONObject(json);
                // A reply without data yields an empty string for decrypt. Any parse or decrypt
                // exception below is caught, so keyResult stays null.
                String encryptedKey = jsonObject.optString("data", "");

                //解密密钥
                byte[] keyResultBytes = CryptoUtil.decrypt(encryptedKey, CryptoUtil.decodeKey(aesKey));
                keyResult = new String(keyResultBytes);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish(Context context){
        Logger2.wtf("crm~", "CCGetMsgKeyTask,onTaskFinishNotify, " + !TextUtils.isEmpty(keyResult));
        if(!TextUtils.isEmpty(keyResult)) {
            CoService.getInstance().getMsgKeyHolder().saveMsgKey(msgId, keyResult);
        }
    }
}
