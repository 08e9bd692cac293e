/*
 * Shows or hides a search bar card, choosing the direction from the card's current visibility. On
 * API 21 and above it runs a circular reveal centered 56dp from the card's left edge...
 */
package com.norraVik.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;

public class SearchBarAnimator {
    /**
     * Scales dp by densityDpi / 160: on a 480 dpi screen 56dp becomes 168px and 23dp becomes 69px.
     */
    private static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int pd = metrics.densityDpi;
        return dp * ((float)pd / DisplayMetrics.DENSITY_DEFAULT);
    }

    public void toggleSearchView(final BaseActivity activity, final CardView searchBar, final View searchView, final RecyclerView recyclerView, final BaseActivityWithSearchToolbar.SearchModeListener searchModeListener){
        // Both fades are loaded fresh from the framework animations on every call.
        final Animation fadeIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), android.R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), android.R.anim.fade_out);
        if(searchBar.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The radius shrinks from the card's diagonal to 0 around a point 56dp from its
                // right edge and 23dp from its top. Example: a 1080px card at 480 dpi centers at x
                // 912, y 69.
                Animator circs = ViewAnimationUtils.createCircularReveal(searchBar, searchBar.getWidth() - (int) dpToPx(56, activity), (int) dpToPx(23, activity), (float) Math.hypot((double) searchBar.getWidth(), (double) searchBar.getHeight()), 0);
                circs.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The rest of the hide runs in the LayoutAnimator callback, so the card
                        // stays VISIBLE, clipped by the reveal, until that callback fires.
                        LayoutAnimator.animate(activity, new LayoutAnimator.Callback() {
                            @Override
                            public void onFinished() {
                                searchView.startAnimation(fadeOut);
                                searchView.setVisibility(View.INVISIBLE);
                                searchBar.setVisibility(View.GONE);
                                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden with the search view's window token.
                                input.hideSoftInputFromWindow(searchView.getWindowToken(),0);
                                recyclerView.setVisibility(View.GONE);
                                if (searchModeListener != null) {
                                    searchModeListener.onSearchModeChanged(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Closing takes 125 ms, against 225 ms for opening.
                circs.setDuration(125);
                circs.start();
            } else {
                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                searchView.startAnimation(fadeOut);
                searchView.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (searchModeListener != null) {
                    searchModeListener.onSearchModeChanged(false);
                }
            }
            // Runs right after the animation starts on API 21 and above, so the card is disabled
            // before the close finishes.
            searchBar.setEnabled(false);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                // The radius grows from 0 to the card's diagonal around the same point used when
                // closing.
                Animator circs = ViewAnimationUtils.createCircularReveal(searchBar, searchBar.getWidth() - (int) dpToPx(56, activity), (int) dpToPx(23, activity), 0, (float) Math.hypot((double) searchBar.getWidth(), (double) searchBar.getHeight()));
                circs.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchView.setVisibility(View.VISIBLE);
                        searchView.startAnimation(fadeIn);
                        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state: SHOW_FORCED opens it when
                        // hidden, and HIDE_IMPLICIT_ONLY governs hiding on the next toggle.
                        input.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        if (searchModeListener != null) {
                            searchModeListener.onSearchModeChanged(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // The card must be VISIBLE before the reveal starts, or the expanding circle would
                // not be drawn.
                searchBar.setVisibility(View.VISIBLE);

                if(searchBar.getVisibility() == View.VISIBLE) {
                    circs.setDuration(225);
                    circs.start();
                    searchBar.setEnabled(true);
                }

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                // Below API 21 the card appears at once with no animation, and the listener is
                // told true straight away.
                searchBar.setVisibility(View.VISIBLE);
                searchBar.setEnabled(true);
                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                if (searchModeListener != null) {
                    searchModeListener.onSearchModeChanged(true);
                }
            }
        }
    }

}
