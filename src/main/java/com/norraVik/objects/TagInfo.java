/*
 * Adds a mode, an owner id and a note to ChatObject and writes them into an ItemListMessage row.
 * It also builds labels from decimal digit codes through composeLabel and resolveToken.
 */
package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.SystemUtil;
import com.norraVik.processPM.ItemListMessage;

/**
 * Chat object with a mode, an owner id and a note.
 */
public class TagInfo extends ChatObject {
    private int mode = 0;
    private int ownerId = -1;
    private String note = "";

    TagInfo(CoService service, int objectType, int id) {
        super(service, objectType, id);
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(int id) {
        this.ownerId = id;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        // Null is stored as an empty string, so getNote never returns null.
        this.note = (note == null ? "" : note);
    }

    /** Joins the tokens for each decimal digit of labelId with '&', most significant first. */
    public String composeLabel(int labelId, String defaultName) {
        String result = null;

        // -1 returns null; any other negative value gives a single "" token, since its digit is
        // negative and the loop never runs.
        if (labelId == -1) {
            return result;
        }

        // 132 resolves the digits 2, 3 and 1 from the right and yields
        // tempKey&defaultName&draftText.
        int digit = labelId % 10;
        result = resolveToken(digit, defaultName);
        while ((labelId / 10) > 0) {
            labelId /= 10;
            digit = labelId % 10;
            result = resolveToken(digit, defaultName)+"&"+result;
        }

        return result;
    }

    private String resolveToken(int token, String defaultName) {
        String result = null;
        switch (token) {
            case 1:
                result = CoService.getInstance().getMsgKeyHolder().tempKey;
                break;
            case 2:
                result = CoService.getInstance().getCurrentUser().getDraftText();
                break;
            case 3:
                result = defaultName;
                break;
            case 4:
                result = String.valueOf(SystemUtil.toRadixString(CoService.getInstance().getMsgKeyHolder().userId, 12L));
                break;
        }

        // Digits without a case (0 and 5 to 9) and empty values become "", and each token is cut
        // to 15 characters.
        if (TextUtils.isEmpty(result)) {
            result = "";
        } else if (result.length() > 15) {
            result = result.substring(0, 15);
        }

        return result;
    }

    @Override
    protected void writeFieldsToPacket(ItemListMessage p, int index, boolean isNew) {
        super.writeFieldsToPacket(p, index, isNew);

        p.setPriority(index, this.mode);
        p.setSummary(index, this.note);
        // Selected when the owner is the signed-in user.
        p.setSelected(index, this.ownerId == this.service.getMsgKeyHolder().userId);
    }
}
