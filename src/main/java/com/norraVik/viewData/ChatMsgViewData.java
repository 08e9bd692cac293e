/*
 * Holds the display state of one chat message and derives from it the styled texts and the yes/no
 * answers that menus and bubbles need. fillFrom copies one row of a ProcessMsgPacket into the
 * fields, and the order of its calls matters: msgId, the hidden flag and rawText are set before
 * parseElements, because parsing tags each span with msgId, marks each element outgoing from the
 * hidden flag and styles the displayText that setRawText created. parseElements also fills the
 * lists of face names, face ids and video ids and the two-slot fileInfo, which the is/has/can
 * queries read. Built texts are cached in fields and reused until resetFaceState clears
 * displayText. deleteMessage turns the state into a delete packet sent through the activity.
 */
package com.norraVik.viewData;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.content.ActionSpanData;
import com.norraVik.chatMsg.content.AudioMsg;
import com.norraVik.chatMsg.content.CallMessage;
import com.norraVik.chatMsg.content.CardMessage;
import com.norraVik.chatMsg.content.CardSpanData;
import com.norraVik.chatMsg.content.ChoiceSpanData;
import com.norraVik.chatMsg.content.CustomAppSpanData;
import com.norraVik.chatMsg.content.EmojiSpanData;
import com.norraVik.chatMsg.content.LocationSpanData;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.QuoteMsg;
import com.norraVik.chatMsg.content.ShareCardMsg;
import com.norraVik.chatMsg.content.VideoMsg;
import com.norraVik.chatMsg.content.VoiceMessage;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.chatMsg.span.ColorSpan;
import com.norraVik.chatMsg.span.CenteredImageSpan;
import com.norraVik.chatMsg.span.ForwardSpan;
import com.norraVik.chatMsg.span.OnSpanClickListener;
import com.norraVik.chatMsg.span.PreviewSpan;
import com.norraVik.chatMsg.span.SnapchatClickableSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.processPM.ProcessMsgPacket;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatMsgViewData {
	public static String TIME_FORMAT = "HH:mm";
	/**
	 * Compared with the current elapsed seconds minus time in updateRecallDeleteFlags, so it
	 * allows 120 of those units.
	 */
	private static int RECALL_TIME_LIMIT= 2*60;//撤回有时间限制
	private MainApp app = null;
	private int chatId = -1;
	private int fromUid = -1;
	private int sequence = 0;

	/**
	 * Reads every field from row index of the packet; parseElements must stay after setMsgId,
	 * setHidden and setRawText, and requestImageLoad after parseElements, since it only walks the
	 * elements parsing produced.
	 */
	public void fillFrom(int index, ProcessMsgPacket packetProcessor) {
		this.setChatId(packetProcessor.getSid(index));
		this.setFromUid(packetProcessor.getMsgResource(index));
		this.setSequence(packetProcessor.getServiceId(index));
		this.setMsgId(packetProcessor.getMsgFingerprintAt(index));
		this.setHidden(packetProcessor.isSent(index));
		this.setRead(packetProcessor.isMsgRead(index));
		this.setTime(packetProcessor.getSert(index));
		this.setSendState(packetProcessor.getSendState(index));
		this.setUploading(packetProcessor.isRt(index));
		this.setRawText(packetProcessor.getOriginal(index));
		this.setDuration(packetProcessor.getMsgTypeWithSms(index));
		this.setInfo(packetProcessor.getOldFingerprint(index));
		this.setContentType(packetProcessor.getMsgType(index));
		this.setReadCount(packetProcessor.getCode15(index));
		this.setFileKey(packetProcessor.getCode16(index));
		this.setStatus(packetProcessor.getSendFailType(index));
		this.setDeliveryState(packetProcessor.getCode14(index));
		// progress keeps the integer parse with 0 as fallback, while progressText below keeps the
		// packet string unchanged.
		this.setProgress(ValueUtil.parseIntOr(packetProcessor.getPercent(index), 0));
		this.progressText = packetProcessor.getPercent(index);
		this.parseElements(packetProcessor.getSps(index));
		this.setEnabled(packetProcessor.isFlag17(index));
		this.setStartTime(packetProcessor.getWebfileNsId(index));
		this.setDone(packetProcessor.isFlag14(index));
		this.requestImageLoad(packetProcessor.isFlag18());
	}

	/**
	 * rawText must be non-null, since replaceMediaTags calls replaceAll on it; slot 0 is the text
	 * length after each media tag shrinks to its bracketed label.
	 */
	public int[] countByType(){
		int[] strLen = new int[]{0,0,0,0};//依次为文字数量,图片数量,表情数量,视频数量
		strLen[0] = replaceMediaTags(app, this.getRawText()).length();
		if (this.elements != null){
			Iterator<MessageContent> iterator = this.elements.iterator();
			while(iterator.hasNext()){
				// Type code 0 goes to slot 2, 1 to slot 1, 4 to slot 3; elements of any other type
				// are not counted.
				switch (iterator.next().getType()){
					case 0:
						strLen[2]++;
						break;
					case 1:
						strLen[1]++;
						break;
					case 4:
						strLen[3]++;
						break;
					default:
						break;
				}
			}
		}
		return strLen;
	}

	/**
	 * Built once by buildRecallText and returned as is afterwards.
	 */
	private SpannableString recallText;//撤回消息文字
	private boolean isHidden = false;
	private boolean isRead = false;
	private int contentType = 0;
	private String timeText = "";
	private int time = 0;
	private String rawText = null;
	/**
	 * Set unstyled by setRawText, styled by parseElements, set to null by resetFaceState and then
	 * rebuilt lazily by getDisplayText.
	 */
	private SpannableString displayText = null;
	private String msgId = "";
	/**
	 * faceNames and faceIds are filled together for each type-1 element, so entry i of both lists
	 * belongs to the same element.
	 */
	private ArrayList<String> faceNames = new ArrayList<>();
	private ArrayList<Integer> faceIds = new ArrayList<>();
	/**
	 * Two slots: for a type-25 element text and audio data, for a type-2 element path and text;
	 * getFileName reads slot 0 and getFileUrl slot 1.
	 */
	private String[] fileInfo;
	/**
	 * 0 until parsing sees a type-2 element (1) or a type-25 element (2); isFileMsg and isVoiceMsg
	 * test these values.
	 */
	private int attachKind = 0;
	private boolean isEnabled = true;
	private int status = 0;
	private boolean isTimeTip = false;
	private ArrayList<MessageContent> elements = null;
	/**
	 * -1 means unset; getDurationRatio only uses a positive value.
	 */
	private int startTime = -1;
	private int duration = -1;
	private int sendState = -1;
	private boolean isUploading = false;
	private int progress = 0;
	private String progressText = "";
	/**
	 * -1 means no key, which makes checkLocalFile log an error and report not downloaded.
	 */
	private int fileKey = -1;
	private int readCount = -1;
	private ArrayList<Integer> videoIds = new ArrayList<>();
	private boolean isDone = false;
	private int editState = -1;
	private SpannableString snapText;
	private String info;
	/**
	 * A value of 1 makes isAttachable return false.
	 */
	private int ackState = 0;
	private int deliveryState = -1;

	public ChatMsgViewData(MainApp mApp) {
		app = mApp;
	}

	private void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setChatId(int id) {
		chatId = id;
	}

	public int getChatId() {
		return chatId;
	}

	private void setFromUid(int uid) {
		fromUid = uid;
	}

	public int getFromUid() {
		return fromUid ;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return sequence;
	}

	/**
	 * Replaces displayText with a new copy that has no spans, so any earlier styling is lost until
	 * parseElements runs again.
	 */
	public void setRawText(String text) {
		rawText = text;
		displayText = new SpannableString(text);
	}

	public String getRawText() {
		return rawText;
	}

	private void setSendState(int state) {
		sendState = state;
	}

	public int getSendState() {
		return sendState;
	}

	private void setStartTime(int duration) {
		startTime = duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setDuration(int msgState) {
		duration = msgState;
	}

	public int getDuration() {
		return duration;
	}

	public void setUploading(boolean state) {
		isUploading = state;
	}

	public boolean isUploading() {
		return isUploading;
	}

	public boolean isDone() {
		return isDone;
	}

	private void setDone(boolean done) {
		isDone = done;
	}

	/**
	 * True only while uploading is set, done is not, and the message is not hidden.
	 */
	public boolean isPendingUpload() {
		return (isUploading && !isDone && !isHidden);
	}

	/**
	 * Share of duration already elapsed since startTime; for example startTime 100, duration 50
	 * and now 125 give (125-100)/50 = 0.5. The result passes 1 once the duration is over, and is
	 * exactly 1 when either value is not positive.
	 */
	public double getDurationRatio() {
		if (this.startTime > 0 && duration > 0) {
			int currentTime = TimeUtil.getElapsedSeconds();
			return (double) (currentTime - startTime) / duration;
		}

		return 1;
	}

	/**
	 * With a true flag, stores the path and duration of each VoiceMessage element in the app's
	 * misc cache under msgId; a false flag does nothing.
	 */
	private void requestImageLoad(boolean turnOnOff) {
		if (turnOnOff) {
			if (this.elements != null) {
				for (MessageContent content : this.elements) {
					if (VoiceMessage.class.isInstance(content)) {
						VoiceMessage voice = (VoiceMessage) content;
						app.getMiscCache().putVoiceInfo(this.msgId, voice.getPath(), voice.getDuration(), null);
					}
				}
			}
		}
	}

	/**
	 * Cached after the first call. File or voice messages get orange text with an image over the
	 * first character, a single emoji gets an image over the whole text, and anything else gets
	 * orange text; every variant ends with a clickable span over all of it that carries msgId.
	 */
	public SpannableString buildSnapText() {
		if (snapText != null) {
			return this.snapText;
		}

		if (isFileMsg() || isVoiceMsg()) {
			this.snapText = new SpannableString(app.getString(R.string.snap_chat_msg_audio));
			this.snapText.setSpan(
					new ForegroundColorSpan(app.getResources().getColor(R.color.snapchat_msg_background_orange)), 0,
					snapText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			CenteredImageSpan imgSpan = new CenteredImageSpan(app, R.drawable.voice_receive_default_3);
			this.snapText.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			if (isSingleEmoji()) {
				this.snapText = new SpannableString(app.getString(R.string.snap_chat_msg_normal));
				ImageSpan span = new ImageSpan(app, R.drawable.ic_snap_chat_image, ImageSpan.ALIGN_BOTTOM);
				this.snapText.setSpan(span, 0, snapText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				this.snapText = new SpannableString(app.getString(R.string.snap_chat_msg_normal));
				this.snapText.setSpan(
						new ForegroundColorSpan(app.getResources().getColor(R.color.snapchat_msg_background_orange)), 0,
						snapText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}

		SnapchatClickableSpan clickableSpan = new SnapchatClickableSpan(app, this.msgId);
		this.snapText.setSpan(clickableSpan, 0, snapText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this.snapText;
	}

	/**
	 * Only a built result with the re-edit link is cached; the empty result for a message without
	 * a quote and the plain result without recent view data are rebuilt on every call.
	 */
	public SpannableString buildRecallText(BaseActivity act) {
		if (this.recallText != null) {
			return this.recallText;
		}

		QuoteMsg quoteMsg = findQuoteMsg();
		if(quoteMsg == null){
			return new SpannableString("");
		}


		ChatMsgManager mgr = act.getMainApp().getChatMsgMgr();

		String content = quoteMsg.getText();
		if (TextUtils.isEmpty(content)) {
			// An empty quote text falls back to the display name of the quote's group id, wrapped
			// in double quotes.
			content = "\"" + mgr.getDisplayName(act, quoteMsg.getGroupId(), false, true) + "\"";
		}
		content += act.getStringRes(R.string.recalled_a_msg);
		ChatMsgViewData viewData = mgr.getRecentViewData(msgId);
		Logger2.warn("msgInfo", "CCMsgViewData,getRecallMsgString, " + msgId + " , " + (viewData == null ));

		// 转发、普通等等可以重新编辑的消息可以有重新编辑的标识
		if(viewData == null){
			return new SpannableString(content);
		}

		content += " ";
		// The link span starts after the added space; if content is 10 characters before the
		// space, it runs from index 11 to the end.
		int callingFlagStart = content.length();
		content += act.getStringRes(R.string.reEdit);

		// The copy text is computed once here and captured by the click listener, so later edits
		// to the message do not change what the link passes on.
		final String copyText = MessageCopyText.buildCopyText(act, viewData, 0);
		recallText = new SpannableString(content);
		int color = act.getColorRes(R.color.background_head_bar);
		ColorSpan colorSpan = new ColorSpan(color, new OnSpanClickListener() {
			@Override
			public void onSpanClick(View v) {
				ChatMsgManager.HashKeyListener hashKeyListener = MainApp.getInstance().getChatMsgMgr().getHashKeyListener();
				if (hashKeyListener != null) {
					hashKeyListener.onHashKeyChanged(copyText);
				}
			}
		});
		recallText.setSpan(colorSpan, callingFlagStart, recallText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this.recallText;
	}

	/**
	 * Only rebuilds when displayText is null, which follows resetFaceState; the cache registration
	 * keeps messages with faces reachable by msgId through the manager.
	 */
	public SpannableString getDisplayText() {
		if (this.displayText == null) {
			if (this.rawText != null) {
				this.displayText = new SpannableString(this.rawText);
			}
			if (this.elements != null) {
				for (MessageContent content : this.elements) {
					content.applySpan(this.app, this.displayText);
				}
			}
			if(hasFaces()){
				app.getChatMsgMgr().addViewDataToCache(msgId,this);
			}
		}
		return this.displayText;
	}

	/**
	 * The time text is formatted once here, so a later change to TIME_FORMAT does not reformat
	 * data already filled.
	 */
	public void setTime(int time) {
		this.time = time;
		this.timeText = TimeUtil.formatTime(time, TIME_FORMAT);
	}

	public int getTime() {
		return time;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setMsgId(String id) {
		msgId = id;
	}

	public String getMsgId() {
		return msgId;
	}

	private void setContentType(int type) {
		contentType = type;
	}

	public int getContentType() {
		return contentType;
	}

	public void setHidden(boolean hidden) {
		isHidden = hidden;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public boolean isRead() {
		return this.isRead;
	}

	public void setRead(boolean read) {
		this.isRead = read;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * The upload percent text the packet carries ("45%"), empty for a message with no upload.
	 */
	public String getProgressText() {
		return progressText;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int newStatus) {
		this.status = newStatus;
	}

	/**
	 * Never returns 0. Earlier time sorts first; on equal time this item comes after when its
	 * sequence is 0 or greater than the other's, so for sequences 5 and 3 it returns 1, for 3 and
	 * 5 it returns -1, and equal non-zero sequences give -1.
	 */
	public int compareOrder(ChatMsgViewData newVd) {
		if (time < newVd.getTime()) {
			return -1;
		} else if (time == newVd.getTime()) {
			if (sequence == 0 || sequence > newVd.getSequence()) {
				return 1;
			} else {
				return -1;
			}
		}
		return 1;
	}

	/**
	 * A null array leaves the previous elements and derived lists as they were. Otherwise the
	 * bytes are a short count followed by that many records, each a short length and that many
	 * bytes. Records that do not decode, or whose element gives no span, are skipped.
	 */
	public void parseElements(byte[] bits) {
		if (bits == null) {
			return;
		}

		if (this.elements == null) {
			this.elements = new ArrayList<MessageContent>();
		} else {
			this.elements.clear();
		}
		int index = 0;
		SimpleByteBuffer buff = new SimpleByteBuffer(bits);
		final int count = buff.readShort();
		faceNames.clear();
		faceIds.clear();
		videoIds.clear();
		isTimeTip = false;
		for (int i = 0; i < count; i++) {
			final int len = buff.readShort();
			byte[] spBits = buff.readBytes(len);
			MessageContent e = MessageContent.fromBytes(spBits);
			if (e != null) {
				Object span = e.getSpan(app);
				if (span != null) {
					e.setOutgoing(isHidden);
					// The span is applied onto the displayText that setRawText created, so rawText
					// has to be set before parsing.
					e.applySpan(app, displayText);
					this.elements.add(e);
					// fileInfo is reallocated before each kept element unless attachKind is
					// already 2, so once a type-25 element is seen its values stay for the rest of
					// the loop.
					if (attachKind != 2) {
						fileInfo = new String[2];
					}
					if (e.getType() == 25) {
						attachKind = 2;
						fileInfo[0] = ((AudioMsg) e).getText();
						fileInfo[1] = ((AudioMsg) e).getAudioData();
					} else if (e.getType() == 2) {
						attachKind = 1;
						fileInfo[0] = ((VoiceMessage) e).getPath();
						fileInfo[1] = ((VoiceMessage) e).getText();
						((ForwardSpan) span).setTargetName(this.msgId);
					} else if (e.getType() == 1) {
						EmojiSpanData emojiElement = (EmojiSpanData) e;
						PreviewSpan previewSpan = (PreviewSpan) span;
						previewSpan.setTarget(this.msgId);
						// index counts only type-1 elements, so the first emoji gets offset 0,
						// matching its position in faceNames.
						previewSpan.setOffset(index++);
						faceNames.add(emojiElement.getUrl());
						faceIds.add(emojiElement.getSizeType());
					} else if (e.getType() == 10) {
						isTimeTip = true;
					} else if (e.getType() == 24) {
						VideoMsg videoMsg = (VideoMsg) e;
						videoIds.add(videoMsg.getKeyId());
					}
				}
			}
		}
	}

	/**
	 * Returns null when fileInfo was allocated for an element that never filled slot 1.
	 */
	public String getFileUrl() {
		return fileInfo == null ? "" : fileInfo[1];
	}

	public ArrayList<String> getFaceNames() {
		return faceNames;
	}
	public ArrayList<Integer> getFaceIds(){
		return faceIds;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public boolean isEnabledState() {
		return isEnabled;
	}

	/**
	 * Length of the first voice element as shown beside the voice bar, for example 12''. Empty
	 * when the message holds no voice.
	 */
	public String getAudioLengthText() {
		if (this.elements != null) {
			for (MessageContent content : this.elements) {
				// Takes the first AudioMsg element, whose audio data is the same value
				// parseElements put in fileInfo slot 1 for type 25.
				if (AudioMsg.class.isInstance(content)) {
					return ((AudioMsg) content).getAudioData();
				}
			}
		}
		return "";
	}

	public String getFileName() {
		return fileInfo == null ? "" : fileInfo[0];
	}

	/**
	 * This and the other find methods return the first element of the wanted class, or null when
	 * there is none or elements is still null.
	 */
	public ShareCardMsg findShareCardMsg() {
		if (this.elements == null) {
			return null;
		}
		for (MessageContent element : this.elements) {
			if (ShareCardMsg.class.isInstance(element)) {
				return (ShareCardMsg) element;
			}
		}
		return null;
	}

	public LocationSpanData findLocationSpanData() {
		if (this.elements != null) {
			for (MessageContent element : this.elements) {
				if (LocationSpanData.class.isInstance(element)) {
					return (LocationSpanData) element;
				}
			}
			return null;
		}
		return null;
	}

	private QuoteMsg findQuoteMsg() {
		if (this.elements != null) {
			for (MessageContent element : this.elements) {
				if (QuoteMsg.class.isInstance(element)) {
					return (QuoteMsg) element;
				}
			}
			return null;
		}
		return null;
	}

	public ChoiceSpanData findChoiceSpanData() {
		if (this.elements != null) {
			for (MessageContent element : this.elements) {
				if (ChoiceSpanData.class.isInstance(element)) {
					return (ChoiceSpanData) element;
				}
			}
			return null;
		}
		return null;
	}

	public CustomAppSpanData findCustomAppSpanData() {
		if (this.elements != null) {
			for (MessageContent element : this.elements) {
				if (CustomAppSpanData.class.isInstance(element)) {
					return (CustomAppSpanData) element;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Same status set that isAttachable rejects.
	 */
	public boolean isSpecialStatus() {
		return (status == 2 || status == 4
				|| status == 5
				|| status == 6);
	}

	public boolean isFileMsg() {
		return (attachKind == 1);
	}

	public boolean isVoiceMsg() {
		return (attachKind == 2);
	}

	public boolean hasLocation() {
		return findLocationSpanData() != null;
	}

	public boolean hasFaces() {
		return !(faceNames == null || faceNames.size() == 0);
	}

	/**
	 * Uses exact class equality, so an element of a CallMessage subclass does not count.
	 */
	private boolean isSingleCallMessage() {
		if (this.elements != null && this.elements.size() == 1
				&& this.elements.get(0).getClass().equals(CallMessage.class)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The single element must cover the whole text: with rawText of length 10, an element from 0
	 * to 9 passes and one from 0 to 8 fails.
	 */
	private boolean isSingleOfType(int type) {
		if (rawText != null && !CollectionUtil.isEmpty(elements) && elements.size() == 1) {
			MessageContent content = elements.get(0);
			return content.getType() == type
					&& (content.getStart() <= 0
					&& content.getEnd() >= rawText.length() - 1);
		}

		return false;
	}

	public boolean isSingleVideoBrief() {
		return isSingleOfType(24);
	}

	public boolean isSingleShortVideo() {
		// Only a message with exactly one video id can pass; the video manager's item status for
		// it must then be 6.
		int fileId = isSingleVideoId() ? videoIds.get(0) : -1;
		return fileId >= 0
				&& MainApp.getInstance().getVideoMsgMgr().obtainItem(fileId).getStatus()
				== 6;
	}

	public boolean hasVideoIds() {
		return videoIds.size() > 0;
	}

	public boolean isSingleVideoId() {
		return videoIds.size() == 1;
	}

	public ArrayList<Integer> getVideoIds() {
		return videoIds;
	}

	@Nullable
	public VideoMsg findVideoMsg() {
		// Returns null as soon as more than one video id was parsed.
		if (elements == null || elements.isEmpty() || videoIds.size() > 1) {
			return null;
		}
		for (MessageContent element : this.elements) {
			if (VideoMsg.class.isInstance(element)) {
				return (VideoMsg) element;
			}
		}
		return null;
	}

	public boolean isSingleEmoji() {
		if (elements != null
				&& elements.size() == 1
				&& elements.get(0).getType() == 1) {
			final int start = elements.get(0).getStart();
			final int end = elements.get(0).getEnd();
			// rawText is read without a null check here; with a text of length 12 an emoji ending
			// at 11 or 12 counts as the whole message.
			return start == 0 && (end == rawText.length() || end == rawText.length() - 1);
		}
		return false;
	}

	/***
	 * 得到要转发的文字，留意群，成员的改名
	 */
	public String buildForwardText(BaseActivity activity) {
		String chatDataName = "";
		ChatMsgManager chatMsgMgr = activity.getMainApp().getChatMsgMgr();
		if (chatMsgMgr != null) {
			chatDataName = chatMsgMgr.getChatData(this.chatId).getTitle();
		}
		String forwardTip = "";
		String titleTip = activity.getStringRes(R.string.transmit_msg_one) + chatDataName +
				activity.getStringRes(R.string.transmit_msg_one_suffix);
		if (!CollectionUtil.isEmpty(elements)) {
			// 全部元素都属于这几种类型时直接转发原文
			for (int i = 0; i < elements.size() && ValueUtil.contains(elements.get(i).getType(), 4, 20, 3); i++) {
				if (i == elements.size() - 1) {
					return rawText;
				}
			}
			// Text outside the elements beyond single spaces or a short tail makes the forward
			// text the generic chat title.
			if (!isCleanTextRange()) {
				forwardTip = titleTip;
			} else if (elements.size() == 1) {
				MessageContent element = elements.get(0);
				switch (element.getType()) {
					case 7://个人昵称片
						forwardTip = activity.getStringRes(R.string.transmit_namecard) + ((CardSpanData) element).getTitle();
						break;
					case 24:
						forwardTip = activity.getStringRes(R.string.video_brief);
						break;

					case 15:
						forwardTip = activity.getStringRes(R.string.transmit_location) + rawText;
						break;

					case 19://群昵称片
						forwardTip = activity.getStringRes(R.string.transmit_groupnamecard) + ((ActionSpanData) element).getText();
						break;
					case 22:
						forwardTip = activity.getStringRes(R.string.transmit_crmnamecard) + ((CardMessage) element).getName();
						break;
					default:
						forwardTip = titleTip;
						break;
				}
			} else {
				// Counts the elements that share the first element's type. Because 0 also marks no
				// type yet, type-0 elements keep taking the first branch: types 0, 0, 0 give count
				// 3 with type 0, and types 0, 1 give count 2 with type 1.
				int firstEleType = 0;
				int count = 0;
				MessageContent firstQuote = null;// 找一条引用标签
				for (MessageContent ele : this.elements) {
					if (firstEleType == 0) {
						count++;
						if (ele.getType() == 17) {
							firstQuote = ele;
						}
						firstEleType = ele.getType();
					} else if (firstEleType != ele.getType()) {
						// A different type is tolerated only when the first element was type 17
						// and it ends after the current element.
						if (firstQuote == null || firstQuote.getEnd() <= ele.getEnd())// 引用标签要在第一位
						{
							return titleTip;
						}
					} else {
						count++;
					}
				}
				if (count > 0) {
					switch (firstEleType) {
						case 0:
							return count + activity.getStringRes(R.string.multi_transmit_face_suffix);
						case 1:
							return count + activity.getStringRes(R.string.multi_transmit_image_suffix);
						case 7:
							return count + activity.getStringRes(R.string.multi_transmit_namecard_suffix);
						case 19:
							return count + activity.getStringRes(R.string.multi_transmit_namecard_suffix);
						case 17:
							return count + activity.getStringRes(R.string.multi_transmit_quote_suffix);
						case 22:
							return count + activity.getStringRes(R.string.multi_transmit_namecard_suffix);
						default:
							return titleTip;
					}
				}
				return titleTip;
			}
		} else {
			// With no elements the raw text is forwarded as is.
			forwardTip = rawText;
		}
		return forwardTip;
	}

	public int getFileKey() {
		return fileKey;
	}

	private void setFileKey(int key) {
		fileKey = key;
	}

	public ArrayList<MessageContent> getElements() {
		return this.elements;
	}

	public void setAckStateValue(int state) {
		ackState = state;
	}

	public int getAckStateValue() {
		return ackState;
	}

	private void setDeliveryState(int state) {
		deliveryState = state;
	}

	public int getDeliveryState() {
		return deliveryState;
	}

	public boolean isTimeTipFlag() {
		return isTimeTip;
	}

	/**
	 * Also stores the state in the chat manager under msgId, so msgId should be set before this is
	 * called.
	 */
	public void setEditStateValue(int state) {
		editState = state;
		app.getChatMsgMgr().putHashKeyIndex(msgId, editState);
	}

	public int getEditState() {
		return editState;
	}

	public int getReadCount() {
		return readCount;
	}

	private void setReadCount(int count) {
		readCount = count;
	}

	/**
	 * [2] and [1] are character classes matching that single digit, so photo tags become the
	 * bracketed photo string and face tags the bracketed face string; face tags may also contain
	 * dots.
	 */
	public static String replaceMediaTags(Context context, String text) {
		return text.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@",
				"[" + context.getResources().getString(R.string.photo) + "]")
				.replaceAll("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@",
				"[" + context.getResources().getString(R.string.face) + "]");
	}

	// 元素之间只允许隔一个空格，末尾最多剩两个字符
	private boolean isCleanTextRange() {
		// No elements gives false, and rawText must be non-null when elements exist.
		if (elements == null || elements.size() <= 0) {
			return false;
		}
		int lastEnd = 0;
		boolean isClean = true;
		for (MessageContent content : elements) {
			int start = content.getStart();
			int end = content.getEnd();
			// Elements ending before the previous end are skipped; a gap is allowed only when it
			// is exactly 2 with a space at lastEnd+1, so lastEnd 5 and start 7 pass when character
			// 6 is a space, while start 8 fails.
			if (end >= lastEnd) {
				if (start - lastEnd >= 2) {
					if (start - lastEnd != 2 || rawText.charAt(lastEnd + 1) != ' ') {
						isClean = false;
						break;
					}
				}
				lastEnd = end;
			}
		}
		// More than two characters after the last element end also fail the check.
		if (rawText.length() - lastEnd > 2) {
			return false;
		}
		return isClean;
	}

	/**
	 * False for content types 6 and 10, statuses 2, 4, 5 and 6, or ackState 1; true otherwise.
	 */
	public boolean isAttachable() {
		switch (contentType) {
			case 6:
			case 10:
				return false;
		}

		switch (status) {
			case 2:
			case 4:
			case 5:
			case 6:
				return false;
		}
		if (ackState == 1) {
			return false;
		}
		return true;
	}

	/**
	 * The array needs at least two slots: 0 means recall is allowed and 1 means delete is allowed.
	 * Both are cleared first, so a sendState of 1 or a failed outer check leaves neither set.
	 */
	public void updateRecallDeleteFlags(@NonNull boolean[] recallDeleteFlags) {
		UserViewData user = app.getEnterpriseData();
		int currentTime = TimeUtil.getElapsedSeconds();
		String msgInfo = "CCMsgViewData(isAbleRecallOrDelete) currentTime= " + currentTime + ", msgTime= " + time +
				", currentTimeFormat= " + ", minus(s)= " + (currentTime - time) + ", sendingState= " + sendState;

		boolean isContainManagerUserId = false;
		boolean isContainMatchUserId = false;
		boolean isReceiveAndTimeLimit = false;
		// With no enterprise user all three flags stay false, which rules out recall and leads to
		// delete only when the outer checks pass.
		if(user != null){
			isContainMatchUserId = chatId == (user.getIndex());
            int[] ids = new int[]{chatId, fromUid};
            // Checks whether 5 is either chatId or fromUid; the next line does the same for 0.
            isContainManagerUserId = ValueUtil.contains(5, ids);
            isReceiveAndTimeLimit = ValueUtil.contains(0, ids);
		}
		recallDeleteFlags[1] = false;
		recallDeleteFlags[0] = false;
		if(sendState == 3){
			recallDeleteFlags[1] = true;
		}else if(sendState != 1 && !isReceiveAndTimeLimit && !isSpecialStatus() && getContentType() != 10){
			// With time 1000, now 1100 gives 100, within the limit, so recall is allowed; now 1130
			// gives 130 and only delete is allowed.
			if(!isSingleCallMessage() && !isContainManagerUserId && isContainMatchUserId && currentTime - time <= RECALL_TIME_LIMIT){
				//可以撤回
				recallDeleteFlags[0] = true;
			}else{
				// 通话、管理员消息、过期只显示删除
				recallDeleteFlags[1] = true;
			}
		}
		Logger2.info("msgInfo", msgInfo + ", recall= " + recallDeleteFlags[0] + " , delete: " + recallDeleteFlags[1]);
	}

	/**
	 * 是否可以转发或者分享
	 */
	public int getForwardMode() {
		// Returns 0 for file or voice messages, content type 8 and uploads, 0 again for send
		// states 3 and 1, 1 when a location exists, and otherwise 2 only for basic types.
		if (isFileMsg() || isVoiceMsg() || getContentType() == 8 || isUploading()) {
			return 0;
		}
		if (sendState == 3 || sendState == 1) {
			return 0;
		}

		if (hasLocation()) {
			return 1;
		} else {
			return MsgData.isBasicType(getContentType()) ? 2 : 0;
		}
	}

	public boolean isSystemContent() {
		return contentType == 10;
	}

	/**
	 * canMultiSelect, canFavorite and canTransmit test the same conditions in the same way, so a
	 * change here may need to be made in all of them.
	 */
	public boolean canSelectAll() {
		return !isFileMsg()
				&& !hasLocation()
				&& !isSingleCallMessage()
				&& !hasVideoIds()
				&& !isUploading()
				&& !ValueUtil.contains(contentType
				, 8
				, 5
				, 10);
	}

	/**
	 * 复选功能不支持的类型
	 */
	public boolean canMultiSelect() {
		return !isFileMsg()
				&& !hasLocation()
				&& !isSingleCallMessage()
				&& !hasVideoIds()
				&& !isUploading()
				&& !ValueUtil.contains(contentType
				, 8
				, 5
				, 10);
	}

	public boolean canFavorite() {
		return !isFileMsg()
				&& !hasLocation()
				&& !isSingleCallMessage()
				&& !hasVideoIds()
				&& !isUploading()
				&& !ValueUtil.contains(contentType
				, 8
				, 5
				, 10);
	}

	/**
	 * 是否支持引用
	 */
	public boolean canQuote() {
		// Unlike the other can checks, file, location, video and uploading messages may still be
		// quoted.
		return !isSingleCallMessage()
				&& !isSpecialStatus()
				&& contentType != 10;
	}

	public boolean canTransmit() {
		return !hasLocation()
				&& !isFileMsg()
				&& !isSingleCallMessage()
				&& !hasVideoIds()
				&& !isUploading()
				&& !ValueUtil.contains(contentType
				, 8
				, 5
				, 10);
	}

	/**
	 * Nulls displayText so the next getDisplayText rebuilds it from rawText, and drops the
	 * drawables of type-1 emoji elements so they are loaded again.
	 */
	public void resetFaceState() {
		this.displayText = null;
		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				if (elements.get(i).getType() == 1) {
					((EmojiSpanData) elements.get(i)).clearDrawable();
				}
			}
		}
	}

	/**
	 * 查询该消息属于文件,会返回文件是否下载,对原始文件要有删除的功能
	 */
	public boolean checkLocalFile(BaseActivity act, boolean shouldDeleteLocalFile) {
		// Only content type 5 is checked; the result is read before any deletion, so with the
		// delete flag it reports the state the file had before it was removed.
		boolean isDownloaded = false;
		if (this.contentType == 5) {
			if (this.fileKey == -1) {
				Logger2.error("webFile~", "CCMsgViewData(checkLocalFile) key Id error");
				return isDownloaded;
			}

			WebFileListFG.WebFileItem item = act.getMainApp().getWebFileListFG()
					.getOrCreateFileItem(this.fileKey);
			isDownloaded = item.isDownloadedFrom(act.getMainApp());

			if (shouldDeleteLocalFile) {
				FileUtil3.deleteFile(item.getLocalPath());
			}
			Logger2.warn("webFile~", "CCMsgViewData(checkLocalFile) : " + item.getLocalPath());
		}
		return isDownloaded;
	}

	public void deleteMessage(BaseActivity act, boolean shouldDeleteLocalFile) {

		// The local file is deleted before deciding whether any packet will be sent, so it is
		// removed even when no packet follows.
		if (shouldDeleteLocalFile) {
			checkLocalFile(act, true);
		}

		ProcessMsgPacket pmp = null;
		// Send states 1 and 3 use sub-command 75; other states use 46 only when the activity's
		// back setting is enabled, and otherwise nothing is sent.
		switch (sendState) {
			case 1:
			case 3:
				pmp = ProcessMsgPacket
						.ofSubCmd(75);
				break;
			default:
				if (act.isBackSettingEnabled()){
					pmp = ProcessMsgPacket.ofSubCmd(46);
				}
				break;

		}

		if (pmp == null) {
			return;
		}

		pmp.setMsgHashkey(act.getMainApp().getChatMsgMgr().getChatHashKey());
		// One-element lists pair msgId with sequence at the same index for the packet.
		ArrayList<String> v_func = new ArrayList<String>();
		ArrayList<Integer> v_sid = new ArrayList<Integer>();
		v_func.add(msgId);
		v_sid.add(sequence);
		Logger2.warn("msgInfo", "MsgLongClickMenu(deleteMsg) : " + sequence + " , " //

				+ msgId);

		pmp.setFps(v_func);
		pmp.setMsgServiceIds(v_sid);

		act.sendMessage(pmp);
	}
}
