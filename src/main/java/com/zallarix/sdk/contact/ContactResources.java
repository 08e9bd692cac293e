package com.zallarix.sdk.contact;

import com.zallarix.iminc.R;

/**
 * Resource ids of the contact module, by kind. Each one is the app's own R value of the same name.
 */
public final class ContactResources {

    public static final class IdRes {
        public static final int add_from_phone_search = R.id.add_from_phone_search;
        public static final int add_from_phone_search_empty = R.id.add_from_phone_search_empty;
        public static final int add_from_phone_search_key = R.id.add_from_phone_search_key;
        public static final int add_from_phone_search_pre = R.id.add_from_phone_search_pre;
        public static final int autosave_btn = R.id.autosave_btn;
        public static final int avatar = R.id.avatar;
        public static final int big_image_bg = R.id.big_image_bg;
        public static final int big_image_img = R.id.big_image_img;
        public static final int cancelBtn = R.id.cancelBtn;
        public static final int clear = R.id.clear;
        public static final int contact_dialog = R.id.contact_dialog;
        public static final int contact_member = R.id.contact_member;
        public static final int contact_sidebar = R.id.contact_sidebar;
        public static final int contact_sidebar_parent = R.id.contact_sidebar_parent;
        public static final int contact_sort_type = R.id.contact_sort_type;
        public static final int content_container = R.id.content_container;
        public static final int detail_card = R.id.detail_card;
        public static final int detail_company = R.id.detail_company;
        public static final int detail_email = R.id.detail_email;
        public static final int detail_name = R.id.detail_name;
        public static final int detail_note = R.id.detail_note;
        public static final int detail_phone = R.id.detail_phone;
        public static final int dialog_btn_line = R.id.dialog_btn_line;
        public static final int dialog_content = R.id.dialog_content;
        public static final int dialog_left_btn = R.id.dialog_left_btn;
        public static final int dialog_right_btn = R.id.dialog_right_btn;
        public static final int dialog_title = R.id.dialog_title;
        public static final int editor_address = R.id.editor_address;
        public static final int editor_card = R.id.editor_card;
        public static final int editor_company = R.id.editor_company;
        public static final int editor_department = R.id.editor_department;
        public static final int editor_emails = R.id.editor_emails;
        public static final int editor_name = R.id.editor_name;
        public static final int editor_note = R.id.editor_note;
        public static final int editor_phones = R.id.editor_phones;
        public static final int editor_title = R.id.editor_title;
        public static final int editor_url = R.id.editor_url;
        public static final int empty_view = R.id.empty_view;
        public static final int et_search = R.id.et_search;
        public static final int info = R.id.info;
        public static final int item_contact_card = R.id.item_contact_card;
        public static final int item_contact_head = R.id.item_contact_head;
        public static final int item_contact_info_corporation = R.id.item_contact_info_corporation;
        public static final int item_contact_name = R.id.item_contact_name;
        public static final int item_contact_phone = R.id.item_contact_phone;
        public static final int item_contact_phone_icon = R.id.item_contact_phone_icon;
        public static final int item_contact_rescan = R.id.item_contact_rescan;
        public static final int item_contact_swipe_root = R.id.item_contact_swipe_root;
        public static final int item_contact_title = R.id.item_contact_title;
        public static final int iv_border = R.id.iv_border;
        public static final int iv_flash = R.id.iv_flash;
        public static final int iv_left = R.id.iv_left;
        public static final int iv_right = R.id.iv_right;
        public static final int iv_select_button = R.id.iv_select_button;
        public static final int iv_shoot_button = R.id.iv_shoot_button;
        public static final int label_info = R.id.label_info;
        public static final int leftRotateIV = R.id.leftRotateIV;
        public static final int lv_label = R.id.lv_label;
        public static final int lv_search = R.id.lv_search;
        public static final int menu_phone_add = R.id.menu_phone_add;
        public static final int menu_save = R.id.menu_save;
        public static final int name_info = R.id.name_info;
        public static final int no_contact_tip = R.id.no_contact_tip;
        public static final int okBtn = R.id.okBtn;
        public static final int photo_cut_back_button = R.id.photo_cut_back_button;
        public static final int photo_cut_imageview = R.id.photo_cut_imageview;
        public static final int photo_cut_layout = R.id.photo_cut_layout;
        public static final int photo_cut_use_button = R.id.photo_cut_use_button;
        public static final int rescan_view = R.id.rescan_view;
        public static final int rightRotateIV = R.id.rightRotateIV;
        public static final int rl_border = R.id.rl_border;
        public static final int rl_bottom = R.id.rl_bottom;
        public static final int rl_complete = R.id.rl_complete;
        public static final int rl_copy_contacts = R.id.rl_copy_contacts;
        public static final int rl_create_client = R.id.rl_create_client;
        public static final int rl_scan_card = R.id.rl_scan_card;
        public static final int rl_shoot = R.id.rl_shoot;
        public static final int rl_switch = R.id.rl_switch;
        public static final int rl_top = R.id.rl_top;
        public static final int root = R.id.root;
        public static final int save_iamge = R.id.save_iamge;
        public static final int scan_result_lv = R.id.scan_result_lv;
        public static final int sdk_contact_item_click_support = R.id.sdk_contact_item_click_support;
        public static final int search_back = R.id.search_back;
        public static final int search_container = R.id.search_container;
        public static final int search_info = R.id.search_info;
        public static final int surface_container = R.id.surface_container;
        public static final int swipe_layout = R.id.swipe_layout;
        public static final int tag = R.id.tag;
        public static final int title_add = R.id.title_add;
        public static final int title_search = R.id.title_search;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_album = R.id.tv_album;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_complete = R.id.tv_complete;
        public static final int tv_continuous_shoot = R.id.tv_continuous_shoot;
        public static final int tv_label_name = R.id.tv_label_name;
        public static final int tv_next = R.id.tv_next;
        public static final int tv_once_shoot = R.id.tv_once_shoot;
        public static final int tv_reshoot = R.id.tv_reshoot;
        public static final int uCropView = R.id.uCropView;
        public static final int view_content = R.id.view_content;
        public static final int view_field = R.id.view_field;
        public static final int view_icon = R.id.view_icon;
        public static final int view_label = R.id.view_label;
    }

    public static final class LayoutRes {
        public static final int sdk_contact_activity_picture_crop = R.layout.sdk_contact_activity_picture_crop;
        public static final int sdk_contact_layout_activity_add_from_phone = R.layout.sdk_contact_layout_activity_add_from_phone;
        public static final int sdk_contact_layout_activity_add_new_client = R.layout.sdk_contact_layout_activity_add_new_client;
        public static final int sdk_contact_layout_activity_big_image = R.layout.sdk_contact_layout_activity_big_image;
        public static final int sdk_contact_layout_activity_camera_scan = R.layout.sdk_contact_layout_activity_camera_scan;
        public static final int sdk_contact_layout_activity_contact_detail = R.layout.sdk_contact_layout_activity_contact_detail;
        public static final int sdk_contact_layout_activity_my_customer = R.layout.sdk_contact_layout_activity_my_customer;
        public static final int sdk_contact_layout_activity_photo_cut = R.layout.sdk_contact_layout_activity_photo_cut;
        public static final int sdk_contact_layout_activity_save_card_setting = R.layout.sdk_contact_layout_activity_save_card_setting;
        public static final int sdk_contact_layout_activity_scan_add_client = R.layout.sdk_contact_layout_activity_scan_add_client;
        public static final int sdk_contact_layout_activity_scan_card = R.layout.sdk_contact_layout_activity_scan_card;
        public static final int sdk_contact_layout_activity_scan_result = R.layout.sdk_contact_layout_activity_scan_result;
        public static final int sdk_contact_layout_activity_search2 = R.layout.sdk_contact_layout_activity_search2;
        public static final int sdk_contact_layout_contact_compound_item_default = R.layout.sdk_contact_layout_contact_compound_item_default;
        public static final int sdk_contact_layout_contact_header = R.layout.sdk_contact_layout_contact_header;
        public static final int sdk_contact_layout_contact_item_phone = R.layout.sdk_contact_layout_contact_item_phone;
        public static final int sdk_contact_layout_contact_item_widget_arrow = R.layout.sdk_contact_layout_contact_item_widget_arrow;
        public static final int sdk_contact_layout_dialog_alert = R.layout.sdk_contact_layout_dialog_alert;
        public static final int sdk_contact_layout_item_contact = R.layout.sdk_contact_layout_item_contact;
        public static final int sdk_contact_layout_item_scan_result = R.layout.sdk_contact_layout_item_scan_result;
        public static final int sdk_contact_layout_search_contact_item = R.layout.sdk_contact_layout_search_contact_item;
        public static final int sdk_contact_layout_simple_display_item = R.layout.sdk_contact_layout_simple_display_item;
        public static final int sdk_contact_layout_view_client_label_list_item = R.layout.sdk_contact_layout_view_client_label_list_item;
        public static final int sdk_contact_layout_view_toolbar = R.layout.sdk_contact_layout_view_toolbar;
    }

    public static final class StringRes2 {
        public static final int sdk_contact_camera_permission_info = R.string.sdk_contact_camera_permission_info;
        public static final int sdk_contact_card_crop_waiting_info = R.string.sdk_contact_card_crop_waiting_info;
        public static final int sdk_contact_card_parse_failed_info = R.string.sdk_contact_card_parse_failed_info;
        public static final int sdk_contact_card_parse_no_network_info = R.string.sdk_contact_card_parse_no_network_info;
        public static final int sdk_contact_contact_permission_info = R.string.sdk_contact_contact_permission_info;
        public static final int sdk_contact_failed_refresh_info = R.string.sdk_contact_failed_refresh_info;
        public static final int sdk_contact_get_contact_failed_info = R.string.sdk_contact_get_contact_failed_info;
        public static final int sdk_contact_invalid_user_info = R.string.sdk_contact_invalid_user_info;
        public static final int sdk_contact_loading_info = R.string.sdk_contact_loading_info;
        public static final int sdk_contact_phone_permission_info = R.string.sdk_contact_phone_permission_info;
        public static final int sdk_contact_picture_load_failed_info = R.string.sdk_contact_picture_load_failed_info;
        public static final int sdk_contact_share_failed_info = R.string.sdk_contact_share_failed_info;
        public static final int sdk_contact_share_success_info = R.string.sdk_contact_share_success_info;
        public static final int sdk_contact_share_waiting_info = R.string.sdk_contact_share_waiting_info;
        public static final int sdk_contact_storage_permission_info = R.string.sdk_contact_storage_permission_info;
        public static final int sdk_contact_sync_data_info = R.string.sdk_contact_sync_data_info;
        public static final int sdk_contact_system_contact_default_name_info = R.string.sdk_contact_system_contact_default_name_info;
        public static final int sdk_contact_system_contact_save_failed_info = R.string.sdk_contact_system_contact_save_failed_info;
        public static final int sdk_contact_system_contact_save_success_info = R.string.sdk_contact_system_contact_save_success_info;
        public static final int sdk_contact_system_contact_select_info = R.string.sdk_contact_system_contact_select_info;
    }

    public static final class DrawableResources {
        public static final int sdk_contact_drawable_bg_selector_middle_dialog2_itemview = R.drawable.sdk_contact_drawable_bg_selector_middle_dialog2_itemview;
        public static final int sdk_contact_drawable_bg_white_corner_2 = R.drawable.sdk_contact_drawable_bg_white_corner_2;
        public static final int sdk_contact_drawable_icon_arrow = R.drawable.sdk_contact_drawable_icon_arrow;
        public static final int sdk_contact_drawable_icon_choose_nor = R.drawable.sdk_contact_drawable_icon_choose_nor;
        public static final int sdk_contact_drawable_icon_choose_sel = R.drawable.sdk_contact_drawable_icon_choose_sel;
        public static final int sdk_contact_drawable_icon_company = R.drawable.sdk_contact_drawable_icon_company;
        public static final int sdk_contact_drawable_icon_email = R.drawable.sdk_contact_drawable_icon_email;
        public static final int sdk_contact_drawable_icon_flash = R.drawable.sdk_contact_drawable_icon_flash;
        public static final int sdk_contact_drawable_icon_flashauto = R.drawable.sdk_contact_drawable_icon_flashauto;
        public static final int sdk_contact_drawable_icon_flashoff = R.drawable.sdk_contact_drawable_icon_flashoff;
        public static final int sdk_contact_drawable_icon_tel = R.drawable.sdk_contact_drawable_icon_tel;
        public static final int sdk_contact_drawable_select_middledialog_both = R.drawable.sdk_contact_drawable_select_middledialog_both;
        public static final int sdk_contact_drawable_select_middledialog_bottom = R.drawable.sdk_contact_drawable_select_middledialog_bottom;
        public static final int sdk_contact_drawable_select_middledialog_mid = R.drawable.sdk_contact_drawable_select_middledialog_mid;
        public static final int sdk_contact_drawable_select_middledialog_top = R.drawable.sdk_contact_drawable_select_middledialog_top;
    }

    public static final class DimenRes {
        public static final int sdk_contact_alert_dialog_width = R.dimen.sdk_contact_alert_dialog_width;
        public static final int sdk_contact_dividerWidth1 = R.dimen.sdk_contact_dividerWidth1;
        public static final int sdk_contact_dividerWidth3 = R.dimen.sdk_contact_dividerWidth3;
        public static final int sdk_contact_middle_dialog_button_padding = R.dimen.sdk_contact_middle_dialog_button_padding;
        public static final int sdk_contact_middle_dialog_divider_stroke = R.dimen.sdk_contact_middle_dialog_divider_stroke;
        public static final int sdk_contact_middle_dialog_padding = R.dimen.sdk_contact_middle_dialog_padding;
        public static final int sdk_contact_middle_dialog_text_height = R.dimen.sdk_contact_middle_dialog_text_height;
        public static final int sdk_contact_middle_dialog_text_padding = R.dimen.sdk_contact_middle_dialog_text_padding;
        public static final int sdk_contact_middle_dialog_text_size = R.dimen.sdk_contact_middle_dialog_text_size;
    }

    public static final class ColorRes {
        public static final int sdk_contact_bg_color = R.color.sdk_contact_bg_color;
        public static final int sdk_contact_contact_tag_color = R.color.sdk_contact_contact_tag_color;
        public static final int sdk_contact_middle_dialog_line_color = R.color.sdk_contact_middle_dialog_line_color;
        public static final int sdk_contact_middle_dialog_text_color = R.color.sdk_contact_middle_dialog_text_color;
    }

    public static final class AttrRes {
        public static final int sdkContactBaseItemView1Style = R.attr.sdkContactBaseItemView1Style;
        public static final int sdkContactBaseItemView2Style = R.attr.sdkContactBaseItemView2Style;
        public static final int sdkContactBaseItemView3Style = R.attr.sdkContactBaseItemView3Style;
        public static final int sdkContactCompoundContactItemViewStyle = R.attr.sdkContactCompoundContactItemViewStyle;
    }

    public static final class AnimRes {
        public static final int sdk_contact_anim_left_out = R.anim.sdk_contact_anim_left_out;
        public static final int sdk_contact_anim_right_in = R.anim.sdk_contact_anim_right_in;
        public static final int sdk_contact_anim_slide_remain = R.anim.sdk_contact_anim_slide_remain;
    }

    public static final class MenuRes {
        public static final int sdk_contact_menu_add = R.menu.sdk_contact_menu_add;
        public static final int sdk_contact_menu_main = R.menu.sdk_contact_menu_main;
        public static final int sdk_contact_menu_save = R.menu.sdk_contact_menu_save;
    }

    public static final class ArrayRes {
        public static final int sdkContactHeadColor = R.array.sdkContactHeadColor;
    }

    public static final class StyleRes {
        public static final int SDKContactCommonDialog = R.style.SDKContactCommonDialog;
    }

    public static final class color {
        public static final int sdk_contact_black = R.color.sdk_contact_black;
        public static final int sdk_contact_camera_high_light_text_color = R.color.sdk_contact_camera_high_light_text_color;
        public static final int sdk_contact_colorPrimary = R.color.sdk_contact_colorPrimary;
    }

    public static final class StyleableRes {
        public static final int[] SDKContactBaseItemView1 = R.styleable.SDKContactBaseItemView1;
        public static final int SDKContactBaseItemView1_item1Editable = R.styleable.SDKContactBaseItemView1_item1Editable;
        public static final int SDKContactBaseItemView1_item1Hint = R.styleable.SDKContactBaseItemView1_item1Hint;
        public static final int SDKContactBaseItemView1_item1Info = R.styleable.SDKContactBaseItemView1_item1Info;
        public static final int SDKContactBaseItemView1_item1InputType = R.styleable.SDKContactBaseItemView1_item1InputType;
        public static final int SDKContactBaseItemView1_item1SingleLine = R.styleable.SDKContactBaseItemView1_item1SingleLine;
        public static final int SDKContactBaseItemView1_item1Tag = R.styleable.SDKContactBaseItemView1_item1Tag;
        public static final int SDKContactBaseItemView1_item1WidgetLayout = R.styleable.SDKContactBaseItemView1_item1WidgetLayout;
        public static final int SDKContactBaseItemView1_maxText = R.styleable.SDKContactBaseItemView1_maxText;
        public static final int[] SDKContactBaseItemView2 = R.styleable.SDKContactBaseItemView2;
        public static final int SDKContactBaseItemView2_item2Drawable = R.styleable.SDKContactBaseItemView2_item2Drawable;
        public static final int SDKContactBaseItemView2_item2Hint = R.styleable.SDKContactBaseItemView2_item2Hint;
        public static final int SDKContactBaseItemView2_item2InputType = R.styleable.SDKContactBaseItemView2_item2InputType;
        public static final int SDKContactBaseItemView2_item2SpinnerDropdownLayout = R.styleable.SDKContactBaseItemView2_item2SpinnerDropdownLayout;
        public static final int SDKContactBaseItemView2_item2SpinnerEntry = R.styleable.SDKContactBaseItemView2_item2SpinnerEntry;
        public static final int SDKContactBaseItemView2_item2SpinnerLayout = R.styleable.SDKContactBaseItemView2_item2SpinnerLayout;
        public static final int[] SDKContactBaseItemView3 = R.styleable.SDKContactBaseItemView3;
        public static final int SDKContactBaseItemView3_item3Tag = R.styleable.SDKContactBaseItemView3_item3Tag;
        public static final int SDKContactBaseItemView3_item3WidgetLayout = R.styleable.SDKContactBaseItemView3_item3WidgetLayout;
        public static final int[] SDKContactCompoundContactItemView = R.styleable.SDKContactCompoundContactItemView;
        public static final int SDKContactCompoundContactItemView_compoundItemLayout = R.styleable.SDKContactCompoundContactItemView_compoundItemLayout;
        public static final int SDKContactCompoundContactItemView_compoundItemLimit = R.styleable.SDKContactCompoundContactItemView_compoundItemLimit;
        public static final int SDKContactCompoundContactItemView_compoundLayout = R.styleable.SDKContactCompoundContactItemView_compoundLayout;
        public static final int SDKContactCompoundContactItemView_compoundTag = R.styleable.SDKContactCompoundContactItemView_compoundTag;
        public static final int SDKContactCompoundContactItemView_maxItemText = R.styleable.SDKContactCompoundContactItemView_maxItemText;
    }

    /** String arrays of the phone labels (read with getStringArray). */
    public static final class string {
        public static final int sdkContactPhoneLabel = R.array.sdkContactPhoneLabel;
        public static final int sdkContactServePhoneLabel = R.array.sdkContactServePhoneLabel;
    }
}
