package com.zallarix.videomodule;

import com.zallarix.iminc.R;

/**
 * Resource ids of the video module. Each one is the app's own R value of the same name.
 */
public final class R2 {

    public static final class layout {
        public static final int camera_and_video_view = R.layout.camera_and_video_view;
        public static final int custom_play_video = R.layout.custom_play_video;
    }

    public static final class id {
        public static final int app_video_play = R.id.app_video_play;
        public static final int app_video_seekBar = R.id.app_video_seekBar;
        public static final int bottom_bar = R.id.bottom_bar;
        public static final int btn_play = R.id.btn_play;
        public static final int captureLy = R.id.captureLy;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_photo = R.id.iv_photo;
        public static final int sv_play = R.id.sv_play;
        public static final int tv_current_time = R.id.tv_current_time;
        public static final int tv_end_time = R.id.tv_end_time;
        public static final int videoRl = R.id.videoRl;
    }

    public static final class string {
        public static final int video_cancel = R.string.video_cancel;
        public static final int video_original_photo = R.string.video_original_photo;
        public static final int video_play_exception_please_retry = R.string.video_play_exception_please_retry;
        public static final int video_press_takephoto_hint = R.string.video_press_takephoto_hint;
        public static final int video_record_duration_short = R.string.video_record_duration_short;
        public static final int video_recorder_exception_please_retry = R.string.video_recorder_exception_please_retry;
        public static final int video_recorder_fail_please_check = R.string.video_recorder_fail_please_check;
        public static final int video_setting = R.string.video_setting;
    }

    public static final class drawable {
        public static final int camera_cancel = R.drawable.camera_cancel;
        public static final int camera_confirm = R.drawable.camera_confirm;
        public static final int camera_switch = R.drawable.camera_switch;
        public static final int dot_red = R.drawable.dot_red;
        public static final int flash_light_auto = R.drawable.flash_light_auto;
        public static final int flash_light_off = R.drawable.flash_light_off;
        public static final int flash_light_on = R.drawable.flash_light_on;
        public static final int original_photo_select = R.drawable.original_photo_select;
        public static final int original_photo_selected = R.drawable.original_photo_selected;
        public static final int photo_edit = R.drawable.photo_edit;
        public static final int short_video_btn_pause = R.drawable.short_video_btn_pause;
        public static final int short_video_btn_play = R.drawable.short_video_btn_play;
        public static final int short_video_play_button_bg = R.drawable.short_video_play_button_bg;
        public static final int short_video_play_hint = R.drawable.short_video_play_hint;
        public static final int take_photo_exit = R.drawable.take_photo_exit;
    }

    public static final class color {
        public static final int video_transparent = R.color.video_transparent;
    }

    public static final class AnimRes {
        public static final int focusview_show = R.anim.focusview_show;
    }

    public static final class DrawableRes {
        public static final int focus_focus_failed = R.drawable.focus_focus_failed;
        public static final int focus_focused = R.drawable.focus_focused;
        public static final int focus_focusing = R.drawable.focus_focusing;
    }

    public static final class styleable {
        public static final int[] PlayVideoView = R.styleable.PlayVideoView;
        public static final int PlayVideoView_video_play_mode = R.styleable.PlayVideoView_video_play_mode;
        public static final int[] RecordVideoView = R.styleable.RecordVideoView;
        public static final int RecordVideoView_video_press_duration = R.styleable.RecordVideoView_video_press_duration;
        public static final int RecordVideoView_video_record_max = R.styleable.RecordVideoView_video_record_max;
        public static final int RecordVideoView_video_record_min = R.styleable.RecordVideoView_video_record_min;
        public static final int RecordVideoView_video_record_mode = R.styleable.RecordVideoView_video_record_mode;
    }
}
