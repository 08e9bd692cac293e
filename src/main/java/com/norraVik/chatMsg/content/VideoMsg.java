/*
 * Short video content: directory, file name, thumbnail name, key id, duration, size, width and
 * height are serialized in that order. getVideoDir and getThumbPath prefix the stored names with
 * the U_VIDEO path from the app's path manager, and both paths feed the ShortVideoSpan from
 * createSpan. applySpan then loads the thumbnail when its file is non-empty. It adds a
 * VideoThumbSpan only when both dimensions are positive.
 */
package com.norraVik.chatMsg.content;

import android.graphics.Bitmap;
import android.text.SpannableString;

import com.norraVik.chatMsg.span.ShortVideoSpan;
import com.norraVik.chatMsg.span.VideoThumbSpan;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class VideoMsg extends MessageContent
{

    private String dir;
    private int type;
    private String thumbName;
    private String fileName;
    private String extra;
    private long duration;
    private long size;
    private int width;
    private int height;

    public VideoMsg()
    {
        super(24);
        this.dir = "";
        this.type = -1;
        this.thumbName = "";
        this.fileName = "";
        this.extra = "";
        // Width and height start at -1, so applySpan adds no thumbnail span until both are set to
        // positive values.
        this.width = -1;
        this.height = -1;
        this.duration = -1L;
        this.size = -1L;
    }

    public void setDir(String dir)
    {
        this.dir = dir;
    }

    public String getVideoDir()
    {
        // The base path and dir are joined with nothing added between them, so any separator has
        // to come from one of the two strings.
        return MainApp.getInstance().getPathManager().getPath("U_VIDEO") + this.dir;
    }

    public void setKeyId(int type)
    {
        this.type = type;
    }

    /** The short-video entry's key id (not the content type, which getType of MessageContent gives: 24). */
    public int getKeyId()
    {
        return this.type;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public long getDuration()
    {
        return this.duration;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void setThumbName(String thumbName)
    {
        this.thumbName = thumbName;
    }

    public String getThumbPath()
    {
        return MainApp.getInstance().getPathManager().getPath("U_VIDEO") + this.thumbName;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeString(this.dir);
        buf.writeString(this.fileName);
        buf.writeString(this.thumbName);
        buf.writeIntBigEndian(this.type);
        // Duration and size are written as 32-bit ints and widened back to long on read, so only
        // values within int range round-trip unchanged.
        buf.writeIntBigEndian((int) this.duration);
        buf.writeIntBigEndian((int) this.size);
        buf.writeIntBigEndian(this.width);
        buf.writeIntBigEndian(this.height);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.dir = buf.readString();
        this.fileName = buf.readString();
        this.thumbName = buf.readString();
        this.type = buf.readInt();
        this.duration = buf.readInt();
        this.size = buf.readInt();
        this.width = buf.readInt();
        this.height = buf.readInt();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new ShortVideoSpan(app, this.type, getVideoDir(), getThumbPath(), this.duration);
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);

        Bitmap image = null;
        // When the thumbnail file is absent or empty the image stays null, and the VideoThumbSpan
        // is still built with a null image if the dimensions are positive.
        if (FileManager.isFileNonEmpty(getThumbPath())) {
            image = com.norraVik.misc.BitmapUtils.decodeFile(getThumbPath()); // scale 1.0: no resize
        }
        if ((this.width > 0) && (this.height > 0)) {
            text.setSpan(new VideoThumbSpan(app, image, this.duration, this.size, this.type, this.width, this.height), getStart(), getEnd(), 33);
        }
    }
}
