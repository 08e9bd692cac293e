/*
 * Shows one-time guide bubbles anchored to views of a BaseActivity and ties each bubble to a
 * screen state. Each show method asks the account manager whether its guide key still needs
 * showing, marks it shown, fires the optional listener and stores the new bubble under its state;
 * setState then dismisses and drops every stored bubble whose state differs. Two of the show
 * methods post their work with a delay and recheck every condition when it runs, since the
 * activity, its top position or the state can change in the meantime.
 */
package com.norraVik.objmgr;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.bubble.BubblePopup;

/**
 * 气泡引导
 *
 */
public class GuideBubbleManager {

    public static final int STATE_HOME = 0;

    public static final int STATE_APP = 2;

    public static final int STATE_CHAT = 3;

    private BaseActivity activity;
    private int currentState = STATE_HOME;
    /**
     * Keyed by the state constant each bubble was shown for, so setState can find the ones to
     * close.
     */
    private HashList<Integer, BubblePopup> bubbles;

    /**
     *
     * 气泡显示回调
     */
    public interface GuideAcceptListener {

        /**
         * 当气泡被显示时的回调
         */
        public void onAccepted();
    }

    /**
     * 唯一的构造方法，需要传入依赖的Activity
     *
     * @param activity 依赖的Activity
     */
    public GuideBubbleManager(BaseActivity activity) {
        this.activity = activity;
        bubbles = new HashList<Integer, BubblePopup>();
    }

    public void setState(int i_state) {
        // The new state is stored first so the loop compares against it; the loop runs from the
        // end so that removeAt(i) never shifts entries not yet visited.
        currentState = i_state;

        // 关闭不属于当前状态的气泡
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            int state = bubbles.keyAt(i);
            if (state != currentState) {
                BubblePopup bubble = bubbles.getAt(i);
                if (bubble != null) {
                    bubble.dismiss();
                }
                bubbles.removeAt(i);
            }
        }
    }

    /**
     * 显示多企业消息气泡
     *
     * @param view 气泡指向的视图
     * @param i_guideAcceptListener 气泡显示回调
     */
    public void showMultiEnterpriseMsgGuide(final View view, final GuideAcceptListener i_guideAcceptListener) {
        // Checked once before posting so no work is scheduled for a guide already shown, and
        // checked again inside the runnable after the 200 ms delay.
        if (!activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_multi_enterprise_msg0")) {
            return;
        }

        activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                // Runs after the delay: returns early if release() cleared activity, the activity
                // is no longer on top, the state has left STATE_HOME, or the guide was marked
                // shown meanwhile.
                if (activity == null || !activity.getMainApp().getActivityTracker().isTopActivity(activity) || currentState != STATE_HOME
                        || !activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_multi_enterprise_msg0")) {
                    return;
                }
                if (i_guideAcceptListener != null) { // 回调
                    i_guideAcceptListener.onAccepted();
                }
                // Marked shown before the bubble is created, so a later call sees the key as done
                // even if creating or showing the bubble throws.
                activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_multi_enterprise_msg0");
                BubblePopup bubble = BubblePopup.createFromResource(activity, R.string.guide_multi_enterprise_msg, view, new BubblePopup.PositionCallback() {
                    @Override
                    public void fillArrowPoint(Rect i_rect, Point o_arrowPoint) {
                        // Arrow points at the middle of the view's top edge; a rect from left 100
                        // to right 300 gives x 200.
                        o_arrowPoint.x = (i_rect.left + i_rect.right) / 2;
                        o_arrowPoint.y = i_rect.top;
                    }
                }).setArrowDirection(1).show();
                bubbles.append(STATE_HOME, bubble);
            }
        }, 200);
    }

    /**
     * 显示多企业切换气泡
     *
     * @param view 气泡指向的视图
     * @param i_guideAcceptListener 气泡显示回调
     */
    public void showMultiEnterpriseAppGuide(View view, GuideAcceptListener i_guideAcceptListener) {
        // Unlike the other two guides this one runs immediately with no delay, so all conditions,
        // including being the top activity and the state being STATE_APP, are checked only once.
        if (activity == null || !activity.getMainApp().getActivityTracker().isTopActivity(activity) || currentState != STATE_APP
                || !activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_multi_enterprise_app0")) {
            return;
        }
        if (i_guideAcceptListener != null) { // 回调
            i_guideAcceptListener.onAccepted();
        }
        activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_multi_enterprise_app0");
        BubblePopup bubble = BubblePopup.createFromResource(activity, R.string.click_change_company, view, new BubblePopup.PositionCallback() {
            @Override
            public void fillArrowPoint(Rect i_rect, Point o_arrowPoint) {
                // Arrow sits 40 dp in from the view's left edge, converted to pixels for the
                // device, on the bottom edge.
                o_arrowPoint.x = i_rect.left + ScreenInfo.dipToPx(40.0F, activity);
                o_arrowPoint.y = i_rect.bottom;
            }
        }).setArrowDirection(0).show();
        bubbles.append(STATE_APP, bubble);
    }

    /**
     * 显示企业管理气泡
     *
     * @param view 气泡指向的视图
     * @param i_guideAcceptListener 气泡显示回调
     */
    public void showEnterpriseOwnedGuide(final View view, final GuideAcceptListener i_guideAcceptListener) {
        if (!activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_multi_enterprise_owned")) {
            return;
        }
        // Same deferred pattern as the home-state guide, with a 50 ms delay and STATE_CHAT as the
        // required state.
        activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.getMainApp().getActivityTracker().isTopActivity(activity) || currentState != STATE_CHAT
                        || !activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_multi_enterprise_owned")) {
                    return;
                }
                if (i_guideAcceptListener != null) { // 回调
                    i_guideAcceptListener.onAccepted();
                }
                activity.getMainApp().getAccountMgr().setGuideShown(activity, "guide_multi_enterprise_owned");
                BubblePopup bubble = BubblePopup.createFromResource(activity, R.string.guide_enterprise_manager_msg, view, new BubblePopup.PositionCallback() {
                    @Override
                    public void fillArrowPoint(Rect i_rect, Point o_arrowPoint) {
                        // Integer division comes first: a width of 100 gives 100 / 3 = 33, so x is
                        // left + 66, about two thirds across the bottom edge.
                        o_arrowPoint.x = i_rect.left + 2 * (i_rect.width() / 3);
                        o_arrowPoint.y = i_rect.bottom;
                    }
                }).setArrowDirection(0).show();
                bubbles.append(STATE_CHAT, bubble);
            }
        }, 50);
    }

    public void release() {
        // Clearing activity makes pending delayed runnables return early; bubbles already on
        // screen are not dismissed here.
        activity = null;
    }
}
