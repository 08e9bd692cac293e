/*
 * Lists the reply messages of a friend verification, one text row per string in ReplyData's reply
 * list, each prefixed with the name of whoever wrote it.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.viewData.ReplyData;

public class VerifyFriendListAdapter  extends BaseAdapter{

    private LayoutInflater inflater = null;
    private ReplyData data = null;

    private BaseActivity activity = null;
    public VerifyFriendListAdapter(BaseActivity activity , ReplyData data) {
        this.activity =activity;
        this.data = data;
        inflater = activity.getLayoutInflater();

    }



    @Override
    public int getCount() {
        // With null data the count is 0, so getView, which does not check data, is only reached
        // once data is set.
        return data == null ?0 : data.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null:data.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.verify_friend_list_item, null);
            holder = new MessageHolder(convertView);
            convertView.setTag(holder);

        }else
        {
            holder = (MessageHolder) convertView.getTag();
        }

        String msg = data.getReplyList().get(position);
        holder.bind(msg);
        return convertView;
    }


    class MessageHolder {
        private TextView messageView = null;

        MessageHolder(View convertView)

        {
            messageView = (TextView) convertView.findViewById(R.id.replayMsg);
        }

        void bind(String message)
        {
            // splitReply must return at least two parts, with the first parsing as an int;
            // otherwise parseInt throws NumberFormatException. When the first part equals the
            // enterprise data index, the text is prefixed with the "my" string; otherwise it is
            // prefixed with the reply's nickname, followed by a full-width colon and the message
            // text.
            String splits [] = ReplyData.splitReply(message);
            String blank = "";
            if(Integer.parseInt(splits[0]) == activity.getMainApp().getEnterpriseData().getIndex())
            {
                blank = activity.getString(R.string.my)+ "：";
            }else {
                blank = data.getNickname() +"：";
            }
            messageView.setText(blank+splits[1]);
        }
    }
}
