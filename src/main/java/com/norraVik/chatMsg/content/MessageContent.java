/*
 * Base for every chat message content piece. toBytes writes a header of type, start and end, then
 * the subclass data from writeTo. fromBytes reads the type first to pick the subclass, which
 * restoreFrom then fills in the same order. Each instance caches one span object, created on
 * demand through createSpan, and applySpan attaches it to a SpannableString over the start..end
 * range.
 */
package com.norraVik.chatMsg.content;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.WindowManager;

import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public abstract class MessageContent {

    /** 消息属性 **/
    private int type = -1;
    /**
     * start and end stay -1 until setRange or restoreFrom; applySpan with -1 fails inside setSpan,
     * where the exception is caught and printed.
     */
    private int start = -1;
    private int end = -1;
    /**
     * Created once by getSpan and reused until clearSpan.
     */
    private Object span = null;
    /**
     * Not part of the header; TipMessage overrides the accessors and serializes its own flag.
     */
    private boolean outgoing = false;

    /** 构造方法 **/
    MessageContent(int type) {
        // Package-private, so only classes in this package can subclass it.
        this.type = type;
    }

    /**
     * 设置span起始范围 start为span开始位置 end为span结束位置
     */
    public void setRange(int start, int end) {
        // Not validated here; a bad range only shows up when setSpan runs.
        this.start = start;
        this.end = end;
    }

    public int getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** 序列化相关方法 **/

    /**
     * 将该对象序列化为byte[]
     */
    public byte[] toBytes() {

        SimpleByteBuffer buffer = new SimpleByteBuffer();

        /** 写入消息属性 **/
        buffer.writeShortBigEndian(this.type);
        buffer.writeShortBigEndian(this.start);
        buffer.writeShortBigEndian(this.end);

        /** 写入具体的消息数据 **/
        writeTo(buffer);

        return buffer.toByteArray();
    }

    /**
     * 通过byte[]反序列化
     *
     * @param bytes 已经序列化好的byte[]
     */
    private void restoreFrom(byte[] bytes) {
        SimpleByteBuffer buffer = new SimpleByteBuffer(bytes);

        /** 读取基本属性 **/
        this.type = buffer.readShort();
        this.start = buffer.readShort();
        this.end = buffer.readShort();

        readFrom(buffer);
    }

    /** 待子类实现的接口 (序列化相关) **/

    /**
     * 序列化具体消息类型，子类需要实现此接口
     *
     * @param buffer 需要实现子类自己的序列化逻辑
     */
    protected abstract void writeTo(SimpleByteBuffer buffer);

    /**
     * 反序列化子类，子类需要实现此接口
     *
     * @param buffer 需要实现子类自己的反序列化逻辑
     */
    protected abstract void readFrom(SimpleByteBuffer buffer);

    /** 待子类实现的接口 (Span相关) **/

    protected abstract Object createSpan(MainApp app);

    /**
     * 获取Span
     *
     * @param app MainApp
     * @return Span 可直接拿去使用
     */
    public Object getSpan(MainApp app) {
        // When createSpan returns null, the cache stays empty and the next call tries again.
        if (span == null)
            span = createSpan(app);

        return span;
    }

    public void applySpan(MainApp app, SpannableString span) {

        // getSpan stores its result in this.span, which is what setSpan uses below.
        if (this.span == null)
            this.getSpan(app);

        try {
            // A range outside the text is caught and printed, leaving no span; subclasses call
            // this first and then add their own spans.
            span.setSpan(this.span, this.getStart(), this.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    public void clearSpan() {
        span = null;
    }



    /** 静态反序列化方法 **/

    /**
     * 将byte[]反序列化为对应的对象
     *
     * @param bytes 已经被序列化好的byte[]
     * @return 加工好的对象
     */
    public static MessageContent fromBytes(byte[] bytes) {
        MessageContent result = null;
        // Reads only the first short from a separate buffer to choose the class; restoreFrom then
        // reads again from the start.
        int type = new SimpleByteBuffer(bytes).readShort();

        // Each case builds the class whose constructor passes that type number, so the type
        // toBytes writes comes back as the same class.
        switch (type) {
            case 0:
                result = new GifMessage(false);
                result.restoreFrom(bytes);
                break;
            case 1:
                result = new EmojiSpanData();
                result.restoreFrom(bytes);
                break;
            case 2:
                result = new VoiceMessage();
                result.restoreFrom(bytes);
                break;
            case 3:
                result = new TipMessage();
                result.restoreFrom(bytes);
                break;
            case 4:
                result = new LinkMessage();
                result.restoreFrom(bytes);
                break;
            case 5:
                result = new CallMessage();
                result.restoreFrom(bytes);
                break;
            case 7:
                result = new CardSpanData();
                result.restoreFrom(bytes);
                break;
            case 10:
                result = new GrayTextMsg();
                result.restoreFrom(bytes);
                break;
            case 11:
                result = new NameSpanData();
                result.restoreFrom(bytes);
                break;
            case 12:
                result = new UnderlineTextMsg();
                result.restoreFrom(bytes);
                break;
            case 13:
                result = new BoldTextMsg();
                result.restoreFrom(bytes);
                break;
            case 14:
                result = new ShareCardMsg();
                result.restoreFrom(bytes);
                break;
            case 15:
                result = new LocationSpanData();
                result.restoreFrom(bytes);
                break;
            case 16:
                result = new QuoteMsg();
                result.restoreFrom(bytes);
                break;
            case 17:
                result = new ParagraphSpacingMsg();
                result.restoreFrom(bytes);
                break;
            case 18:
                result = new CustomAppSpanData();
                result.restoreFrom(bytes);
                break;
            case 19:
                result = new ActionSpanData();
                result.restoreFrom(bytes);
                break;
            case 20:
                result = new FlagSpanData();
                result.restoreFrom(bytes);
                break;
            case 21:
                result = new ChoiceSpanData();
                result.restoreFrom(bytes);
                break;
            case 22:
                result = new CardMessage();
                result.restoreFrom(bytes);
                break;
            case 23:
                result = new OfficeAssistantSpanData();
                result.restoreFrom(bytes);
                break;
            case 24:
                result = new VideoMsg();
                result.restoreFrom(bytes);
                break;
            case 25:
                result = new AudioMsg();
                result.restoreFrom(bytes);
                break;
            case 26:
                result = new EmoticonMessage();
                result.restoreFrom(bytes);
                break;
            // Unlisted types, such as 6, 8 and 9, give null, so callers must handle a null
            // result.
            default:
                break;
        }
        return result;
    }

    // 使用一个boolean来判断是发送方还是接收方
    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    /**
     * Package-private here; TipMessage makes it public and backs it with its own field.
     */
    boolean isOutgoing() {
        return outgoing;
    }

    public static int bubbleTextSize(Context context) {
        // Uses display width in pixels: 480 gives 13, and 720 gives 15.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        return (width <= 480) ? 13 : 15;
    }


}
