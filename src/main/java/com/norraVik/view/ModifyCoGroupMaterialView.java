/*
 * Shows and edits one long text for a group: group material, department material or department
 * note, chosen by type. The view switches between a read-only preview, whose links, phone numbers
 * and emoticons are turned into spans, and an edit box whose counter turns red above 1000
 * characters. The caller sets the group id, text, editable flag, type and index; setupTitle needs
 * the edit box, so it must run after onCreateView. The first menu item switches preview to edit
 * and then saves: unchanged text just closes, types 0 and 1 send a ContactSortPM message and
 * close, and type 2 changes the local GroupItem. A listener for message 2 replaces the text and
 * the editable flag when the server sends this group's data.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyCoGroupMaterialActivity;
import com.norraVik.chatMsg.content.EmoticonMessage;
import com.norraVik.chatMsg.span.NumberSpan;
import com.norraVik.chatMsg.span.WebUrlSpan;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextAnalysisUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.widget.CCLineEditText;
import com.norraVik.widget.ClickableSpanMovementMethod;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.newDialog.CommonDialog;

public class ModifyCoGroupMaterialView extends BaseView {
    /**
     * Typed reference to the attached activity; it is set to null in onDestroyState, and the
     * message listener checks for that.
     */
    private ModifyCoGroupMaterialActivity modifyCoGroupMaterialActivity = null;

    private ScrollView previewScroll = null;
    private TextView previewText = null;

    private ScrollView editScroll = null;
    private CCLineEditText editText = null;
    private TextView countText = null;

    /**
     * Hashed id; BaseChatObject.parseHashType and parseHashId pick its kind and numeric id for
     * statistics and saving.
     */
    private String groupId = null;
    private String material = "";
    private boolean editable = true;
    /**
     * Stays -1 until createPage is called; it selects the title, the hint, the unsaved-changes
     * text and the save path.
     */
    private int type = -1;
    /**
     * True while the preview is shown; it sets the menu label and decides what back and the menu
     * item do.
     */
    private boolean isReadMode = true;
    /**
     * Sent as group index 0 in the save message.
     */
    private int index = -1;

    public ModifyCoGroupMaterialView() {
        setLayoutResId(R.layout.modify_cogroup_material);
    }

    public static ModifyCoGroupMaterialView create(ModifyCoGroupMaterialActivity activity) {
        ModifyCoGroupMaterialView view = new ModifyCoGroupMaterialView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        if (modifyCoGroupMaterialActivity != activity) {
            super.attachActivity(activity);
            modifyCoGroupMaterialActivity = (ModifyCoGroupMaterialActivity) activity;
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setEditable(boolean isEditable) {
        this.editable = isEditable;
    }

    /**
     * Only stores the page type; the title and hint are applied later by setupTitle.
     */
    public void createPage(int type) {
        this.type = type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Any type other than 0, 1 or 2 keeps the announcement title and an empty hint.
     */
    public void setupTitle(ModifyCoGroupMaterialActivity activity) {
        int title = R.string.announcement;
        String hint = "";
        switch (type) {
            case 0:
                title = R.string.cogroup_material;
                hint = modifyCoGroupMaterialActivity.getResources().getString(R.string.please_enter_group_material);
                break;

            case 1:
                title = R.string.department_material;
                hint = modifyCoGroupMaterialActivity.getResources().getString(R.string.please_enter_department_material);
                break;

            case 2:
                title = R.string.depart_note;
                hint = modifyCoGroupMaterialActivity.getResources().getString(R.string.please_enter_department_note);
                break;

            default:

                break;
        }

        activity.setTitle(title);
        editText.setHint(hint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view's result is kept in rootView and returned at the end.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        editScroll = (ScrollView) rootView.findViewById(R.id.sv_edit_material);
        editText = (CCLineEditText) rootView.findViewById(R.id.et_material);
        countText = (TextView) rootView.findViewById(R.id.tv_count);

        previewScroll = (ScrollView) rootView.findViewById(R.id.sv_view_material);
        previewText = (TextView) rootView.findViewById(R.id.tv_material);
        // Without this movement method the spans added in showMaterialPreview could not be
        // clicked.
        previewText.setMovementMethod(ClickableSpanMovementMethod.getInstance());

        addTextWatcher();
        // The page always opens in preview mode, whatever the editable flag says.
        showMaterialPreview();

        return rootView;
    }

    private void showMaterialPreview() {
        isReadMode = true;
        // Spans are laid over a SpannableString copy of the text; the callback runs once for each
        // match found.
        final SpannableString spanString = new SpannableString(material);
        TextAnalysisUtil.findLinksAndPhones(material, new TextAnalysisUtil.LinkCallback() {
            @Override
            public void onLinkFound(final String link, final int start, final int end, final int type) {
                Logger2.wtf("debugTest", "ModifyCoGroupMaterialView(onGetValidNumberOrUrl) : "
                        + type);
                // Match types 3, 26 and 20 get a number, emoticon and web link span; any other
                // type is left as plain text.
                switch (type) {
                    case 3:
                        spanString.setSpan(new NumberSpan(modifyCoGroupMaterialActivity.getMainApp(), link, false), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;

                    case 26:
                        EmoticonMessage msg = new EmoticonMessage();
                        msg.setCode(link);
                        spanString.setSpan(msg, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;

                    case 20:
                        spanString.setSpan(new WebUrlSpan(modifyCoGroupMaterialActivity.getMainApp(), link, false), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        });

        editScroll.setVisibility(View.GONE);
        previewScroll.setVisibility(View.VISIBLE);
        previewText.setText(spanString);
        // The empty-text hint is set only for types 0, 1 and 2; other types show an empty preview.
        if (TextUtils.isEmpty(spanString)) {
            if (type == 0) {
                previewText.setHint(modifyCoGroupMaterialActivity.getStringRes(R.string.no_group_material_for_moment));

            } else if (type == 1 || type == 2) {
                previewText.setHint(modifyCoGroupMaterialActivity.getStringRes(R.string.no_department_material_for_moment));
            }
        }

        modifyCoGroupMaterialActivity.closeSoftInput(rootView);
        updateMenu();
    }

    private void updateMenu() {
        HeadMenuHelper menuHelper = modifyCoGroupMaterialActivity.getHeadMenu();

        // Item 0 is hidden when editing is not allowed; otherwise its label reads edit in preview
        // mode and save in edit mode.
        if (editable) {
            menuHelper.setItemVisible(0, true);
            if (isReadMode) {
                menuHelper.setMenuItem(0, false, R.string.edit);
            } else {
                menuHelper.setMenuItem(0, false, R.string.save);
            }
        } else {
            menuHelper.setItemVisible(0, false);
        }
    }

    private void enterEditMode() {
        isReadMode = false;

        editScroll.setVisibility(View.VISIBLE);
        // The editor always starts from the last saved text, with the cursor at its end.
        editText.setText(material);
        editText.setSelection(material.length());

        previewScroll.setVisibility(View.GONE);
        modifyCoGroupMaterialActivity.showSoftInput(editText);

        updateMenu();
    }

    /**
     * Counts characters, not words; null and empty both give 0.
     */
    private int countWords(String str) {
        return !TextUtils.isEmpty(str) ? str.length() : 0;
    }

    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is not cut off; going over only turns the line and counter red. For
                // example, 1001 characters gives 1000 - 1001 = -1, which turns both red, and
                // saving is refused later.
                if (1000 - s.length() < 0) {
                    editText.setLineColor(modifyCoGroupMaterialActivity.getResources().getColor(R.color.line_red_color));
                    countText.setTextColor(modifyCoGroupMaterialActivity.getResources().getColor(R.color.number_red_color));
                } else {
                    editText.setLineColor(modifyCoGroupMaterialActivity.getResources().getColor(R.color.line_blue_color));
                    countText.setTextColor(modifyCoGroupMaterialActivity.getResources().getColor(R.color.number_default_color));
                }
                countText.setText(s.length() + " " + modifyCoGroupMaterialActivity.getStringRes(R.string.material_max_words));
                // The menu is rebuilt on each change, which keeps the save label in step with the
                // mode.
                updateMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;

            case R.id.item_first:
                String editStr = editText.getText().toString();
                // Checked before the mode test: 1001 characters gives a toast, and the view stays
                // in its current mode.
                if (countWords(editStr) > 1000) {
                    modifyCoGroupMaterialActivity.showToast(modifyCoGroupMaterialActivity.getStringRes(R.string.word_num_reach_1000));
                } else {
                    if (isReadMode) {
                        enterEditMode();
                    } else {
                        // 判断是否修改
                        if (editStr.equals(material)) {
                            // Unchanged text is still reported as saved; an event is recorded only
                            // for hash types 3 and 1, then the page closes.
                            if (BaseChatObject.parseHashType(groupId) == 3) {
                                StatisticsHelper.recordEvent(10187, 0);
                            } else if (BaseChatObject.parseHashType(groupId) == 1) {
                                StatisticsHelper.recordEvent(10176, 0);
                            }

                            modifyCoGroupMaterialActivity.showToastRes(R.string.save_success);
                            modifyCoGroupMaterialActivity.backAndRelease();
                        } else {
                            // 去保存群的公告
                            saveMaterial(editStr);
                        }
                    }
                }
                break;

            default:
                break;

        }

        return true;
    }

    /**
     * In preview mode back leaves at once; in edit mode an unchanged text returns to the preview,
     * and a changed text asks for confirmation first.
     */
    public void handleBack() {
        Logger2.verbose("ModifyCoGroupMaterialView, onBackActivity, m_isCurRead= " + isReadMode
                + ", material= " + this.material + ", editText= " + editText.getText().toString()
                + ", isEditable= " + editable + ", type= " + type);

        if (!isReadMode) {
            if (!editText.getText().toString().equals(this.material)) {
                modifyCoGroupMaterialActivity.closeSoftInput(editText);

                String content;
                // Types 0 and 1 share one warning text; type 2 and any other value use the second
                // one.
                switch (type) {
                    case 0:
                    case 1:
                        content = modifyCoGroupMaterialActivity.getResources()
                                .getString(R.string.not_save_modify_content_exit);
                        break;

                    default:
                        content = modifyCoGroupMaterialActivity.getResources()
                                .getString(R.string.you_not_save_modify_content_exit);
                        break;
                }

                new CommonDialog.CommonDialogBuilder(modifyCoGroupMaterialActivity).setGravity(1)
                        .setMessage(content)
                        .setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                // Confirming leaves and drops the edit; the cancel button's
                                // listener only returns true, so the edit text stays as typed.
                                modifyCoGroupMaterialActivity.backAndRelease();
                                return true;
                            }
                        }).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }
                }).show();

            } else {
                showMaterialPreview();
            }
        } else {
            modifyCoGroupMaterialActivity.backAndRelease();
        }
    }

    private void saveMaterial(String newMaterial) {
        // With network state 0 nothing is saved, and the editor keeps the typed text.
        if (modifyCoGroupMaterialActivity.getMainApp().getNetworkState().getState() == 0) {
            modifyCoGroupMaterialActivity.showToast(modifyCoGroupMaterialActivity.getStringRes(R.string.net_error_please_check));
        } else {
            // 去保存群的公告
            ContactSortPM processMsg = null;
            // Types 0 and 1 build a server message with createType1 or createType3; type 2 is only
            // applied to the local GroupItem and builds no message.
            if (type == 0) {
                processMsg = ContactSortPM.createType1(1);
            } else if (type == 1) {
                processMsg = ContactSortPM.createType3(1);
            } else if (type == 2) {
                GroupItem group = modifyCoGroupMaterialActivity.getMainApp().getGroupListManager().getGroupView(BaseChatObject.parseHashId(groupId));

                // A missing group gives a failure toast and keeps the old text; both branches then
                // return to the preview.
                if (group != null) {
                    modifyCoGroupMaterialActivity.showToast(modifyCoGroupMaterialActivity.getStringRes(R.string.save_success));
                    group.setTitle2(newMaterial);
                    this.material = newMaterial;

                } else {
                    modifyCoGroupMaterialActivity.showToast(modifyCoGroupMaterialActivity.getStringRes(R.string.modify_fail));
                }
                showMaterialPreview();
            }

            if (processMsg != null) {
                // The text is updated before sending, and the page closes without waiting for a
                // reply.
                material = newMaterial;
                processMsg.setOption(BaseChatObject.parseHashId(groupId));
                processMsg.setTitle(newMaterial);
                processMsg.setGroupIndex(0, index);
                modifyCoGroupMaterialActivity.sendMessage(processMsg);
                modifyCoGroupMaterialActivity.showToast(modifyCoGroupMaterialActivity.getStringRes(R.string.save_success));
                modifyCoGroupMaterialActivity.backAndRelease();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Message type 2 carries a list of entries; only entries whose text equals this view's
        // group id are used.
        registerListener(2, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                boolean isEdit = false;
                ItemListMessage nlm = ItemListMessage.fromBundle(msg.getData());
                int nNum = nlm.getCount();
                // modifyCoGroupMaterialActivity is nulled in onDestroyState, so messages after that are ignored here.
                if (modifyCoGroupMaterialActivity != null) {
                    for (int i = 0; i < nNum; i++) {
                        String hashId = nlm.getText(i);
                        if (!hashId.equals(groupId))
                            continue;

                        // Sub-command 3 updates this view; any other sub-command returns at the
                        // first matching entry without changes.
                        switch (nlm.getSubCMD()) {
                            case 3:
                                String material = nlm.getTag(i);
                                int permission = nlm.getDuration(i);
                                // Permission 4 or 3 allows editing; any other value hides the menu
                                // item. For example, 3 shows it and 1 hides it.
                                if (permission == 4
                                        || permission == 3) {
                                    isEdit = true;
                                }
                                editable = isEdit;
                                updateMenu();

                                ModifyCoGroupMaterialView.this.material = material;
                                // In edit mode the typed text is left alone, but the new material
                                // becomes the baseline that handleBack and the save compare
                                // against.
                                if (isReadMode) {
                                    showMaterialPreview();
                                }
                                // Only the first matching entry is applied.
                                return;

                            default:
                                return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // Nulling the activity makes the message listener ignore later messages, and the views are
        // released with it.
        modifyCoGroupMaterialActivity = null;

        previewScroll = null;
        previewText = null;

        editScroll = null;
        editText = null;
        countText = null;
    }
}
