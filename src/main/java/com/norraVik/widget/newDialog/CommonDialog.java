/*
 * Builds and runs a configurable modal dialog. CommonDialogBuilder collects text, buttons,
 * listeners, list options and input options through chained setters, and build() or show() turns
 * that configuration into a CommonDialog whose layout is picked and bound from the builder. The
 * dialog and builder stay linked both ways: the dialog reads its listeners from the builder, and
 * the builder keeps the last built dialog in its dialog field so a rebuild or release can dismiss
 * it. Every click goes through onClick, where the button listeners' boolean results decide whether
 * the dialog closes.
 */
package com.norraVik.widget.newDialog;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.view.BaseView;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;

import java.util.List;

public class CommonDialog extends BaseCommonDialog implements View.OnClickListener {
    CommonDialogBuilder builder;
    LinearLayout contentLayout,buttonContainer = null;
    TextView titleView,messageView,subtitleView, footerText;
    GridView gridView;
    /**
     * Indices of the checked list rows, read in order when the confirm button is clicked and
     * copied into the array passed to the multi-choice listener.
     */
    public ConcurrentObjectList<Integer> selectedItems;
    ImageView iconView;
    ImageView imageView = null ;
    RelativeLayout inputContainer;
    EditText inputEdit;
    ImageView clearButton;
    ProgressBar progressBar;
    TextView progressTitleView;
    TextView progressPercentView;
    TextView neutralButton,cancelButton,confirmButton;
    Button extraButton = null;
    FrameLayout customContainer;
    RecyclerView recyclerView = null;

    /**
     * Takes the layout id that DialogViewInitializer.resolveLayout picks for this builder's
     * options, inflates it without a parent as rootView, and then passes the dialog to bindViews.
     * The view fields used below are not assigned anywhere else in this class.
     */
    private CommonDialog(CommonDialogBuilder builder, boolean isDefault){
        super(builder.activity, false);
        this.builder=builder;
        int id=DialogViewInitializer.resolveLayout(builder);
        rootView = LayoutInflater.from(builder.activity).inflate(id, null);
        DialogViewInitializer.bindViews(this);
    }

    @Override
    public void onClick(View v){
        // Starts as true, so the dialog closes on a click that matches no branch, or on cancel or
        // neutral when that button has no listener. Each listener that is called replaces this
        // value with its return value.
        boolean allowDismiss=true;
        if(v==cancelButton && builder.cancelListener!=null){
            allowDismiss=builder.cancelListener.onButtonClick(this);
        }
        if(v==confirmButton){
            // The multi-choice listener runs before the confirm listener and whatever that
            // listener returns. With selected items 2 and 5 it receives {2, 5}; with none it
            // receives null rather than an empty array.
            if(builder.multiChoiceListener!=null){
                int[] indices=null;
                if(selectedItems!=null && selectedItems.size()>0){
                    indices=new int[selectedItems.size()];
                    for(int i=0;i<selectedItems.size();i++){
                        indices[i]=selectedItems.get(i);
                    }
                }
                builder.multiChoiceListener.onMultiChoice(indices);
            }
            // Only the confirm listener decides whether the dialog closes for this button; without
            // one the dialog closes.
            if (builder.confirmListener!=null) {
                allowDismiss=builder.confirmListener.onButtonClick(this);
            }
        }
        if(v==neutralButton && builder.neutralListener!=null){
            allowDismiss=builder.neutralListener.onButtonClick(this);
        }
        // Clearing the input also empties and hides the message view through setMessage("").
        if(v==clearButton){
            inputEdit.setText("");
            setMessage("");
            // clearing the input keeps the dialog open
            allowDismiss=false;
        }
        // extraListener is called without a null check, so an extra button needs the listener
        // given with it in setExtraButton.
        if(v==extraButton){
            allowDismiss=builder.extraListener.onButtonClick(this);
        }
        // Closes the keyboard for rootView before dismissing, so the input method is not left open
        // after the dialog goes away.
        if(allowDismiss){
            hideInput();
            dismiss();
        }

    }
    public BaseView getCustomView() {
        return builder.customView;
    }
    public TextView getMessageView() {
        return messageView;
    }
    public void setMessageRes(int id){
        setMessage(builder.activity.getStringRes(id));
    }
    /**
     * Empty or null text hides the message view as well as clearing it, so the else branch has to
     * make the view visible again for a later non-empty message.
     */
    public void setMessage(String message){
        if(TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);
            messageView.setText("");
        }else{
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the percent label on the first call; a value of 45 displays as "45%". The value is not
     * clamped here.
     */
    public void setProgress(int value){
        progressBar.setProgress(value);
        progressPercentView.setVisibility(View.VISIBLE);
        progressPercentView.setText(value+"%");
    }
    /**
     * Shows the title first and then delegates to setProgress, so the bar and the percent label
     * update together.
     */
    public void showProgress(String title,int value){
        progressTitleView.setVisibility(View.VISIBLE);
        progressTitleView.setText(title);
        setProgress(value);
    }
    /**
     * A null or empty string skips decoding entirely; otherwise the image view must already have a
     * layout height to scale from.
     */
    public void setImageBase64(String imageBase64){
        if(!TextUtils.isEmpty(imageBase64)){
            byte[] bytes= Base64.decode(imageBase64, Base64.DEFAULT);
            Bitmap bitmap= BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            ViewGroup.LayoutParams layoutParams=imageView.getLayoutParams();
            // Keeps the view's current height and scales the width to the bitmap's aspect ratio.
            // Multiplying before dividing keeps integer precision: a 200 px high view showing a
            // 300 by 150 bitmap gets a width of 200*300/150 = 400.
            layoutParams.width=layoutParams.height*bitmap.getWidth()/bitmap.getHeight();
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        }
        inputEdit.setText("");
    }

    public String getInputText(){
        return inputEdit.getText().toString();
    }

    public ImageView getClearButton(){
        return clearButton;
    }

    /**
     * The keyboard request is posted through the activity with a 100 ms delay instead of being
     * made at once, so it runs after the current call returns.
     */
    public void showInput(){
        builder.activity.postDelayedOnView(new Runnable() {
            @Override
            public void run() {
                builder.activity.showSoftInput(inputEdit);
            }
        }, 100L);

    }

    public void hideInput(){
        builder.activity.closeSoftInput(rootView);

    }
    /**
     * Refreshes only when the builder set a choice list through setItemLabels; in that case the
     * recycler view and its adapter must exist.
     */
    public void refreshList(){
        if(builder.hasChoiceList){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Dismisses the builder's current dialog only while it is showing and its activity is not
     * finishing, and logs instead of throwing if dismissal fails. The builder link is dropped
     * afterwards, so methods that read builder cannot be used on this dialog after release.
     */
    public void release(){
        if(builder!=null&&builder.dialog!=null&&builder.dialog.isShowing()){
            // Unwraps the dialog's context one level to reach the activity; the cast assumes that
            // base context is an Activity.
            Activity ac = (Activity) ((ContextWrapper)builder.dialog.getContext()).getBaseContext();
            if(ac != null  && !ac.isFinishing()){
                try{
                    builder.dialog.dismiss();
                }
                catch (IllegalArgumentException e){
                    Logger2.error("debugTest", "CommonDialog release dimiss IllegalArgumentException=" + e.getMessage());
                }
                catch (Exception e){
                    Logger2.error("debugTest", "CommonDialog release dimiss Exception=" + e.getMessage());
                }
            }

            // Cleared even when the activity was finishing and dismiss was skipped, so a later
            // build() will not try to dismiss this dialog.
            builder.dialog=null;
        }
        builder=null;
    }

    /**
     * Returning true lets onClick close the dialog; returning false keeps it open.
     */
    public interface OnButtonClickListener{
        boolean onButtonClick(CommonDialog dialog);
    }
    /**
     * Receives null, not an empty array, when no items are selected.
     */
    public interface OnMultiChoiceListener{
        void onMultiChoice(int[] selectedIndices);
    }
    public interface OnIndexChangedListener{
        void onIndexChanged(int index);
    }
    public interface OnIndexSelectedListener{
        void onIndexSelected(int index);
    }

    /**
     * Every setter stores its value and returns the same builder, so calls can be chained. The
     * dialog keeps this builder and reads its listeners and flags when it handles clicks, not just
     * when it is built.
     */
    public static class CommonDialogBuilder{
        BaseActivity activity;
		boolean cancelable=false;
        boolean hasCustomView=false;
		boolean hasItems=false;
        boolean hasChoiceList=false;
        boolean hasTwoChoice=false;
		String title,confirmText;
        /**
         * Several int options start at -1 and gravity starts at 2; these are the values the dialog
         * gets when no setter replaces them.
         */
        int  gravity=2,messageGravity=Gravity.LEFT,titleGravity=-1,height=-1,buttonGravity=Gravity.LEFT,width=-1,iconSize=Gravity.LEFT,titleColor=-1,confirmBgColor=-1,cancelBgColor=-1;
		String cancelText,neutralText,extraText,imageBase64 = null,footerText;
		CharSequence message,subMessage;
		OnButtonClickListener confirmListener,cancelListener,neutralListener,extraListener;
        int[] selectedIndices=null;
        String[] itemNames=null;
        OnIndexSelectedListener indexSelectedListener=null;
        BaseOptionMenu.ColorType[] itemColors=null;
        HashList<Integer,String> itemLabels=null;
        HashList<Integer,Integer> itemValues=null;
        HashList<Integer,Boolean> itemEnabled=null;
        HashList<Integer,String> leftChoices=null,rightChoices=null;
        int choiceMode=ListView.CHOICE_MODE_SINGLE,choiceIndex=0,itemsGravity=-1;
        OnMultiChoiceListener multiChoiceListener=null;
		List<?> items;
		boolean hasInput=false;
		/**
		 * The last dialog produced by build(). build() dismisses it before replacing it, and
		 * release() clears it.
		 */
		CommonDialog dialog;
		TextWatcher textWatcher=null;
		String initialText,hintText;
		int inputType=InputType.TYPE_CLASS_TEXT;
		InputFilter[] inputFilters;
		ButtonOrientation buttonOrientation=ButtonOrientation.HORIZONTAL;
        Bitmap image = null;

        int confirmTextColor=-1,cancelTextColor=-1,neutralTextColor=-1;
        BaseView customView;
        DialogInterface.OnShowListener onShowListener = null;

        /**
         * The activity supplies string lookup, keyboard control and the context the dialog is
         * created in.
         */
        public CommonDialogBuilder(BaseActivity activity){
			this.activity=activity;
		}

        public CommonDialogBuilder setGravity(int gravity){
            this.gravity=gravity;
            return this;
        }

        public CommonDialogBuilder setOnShowListener(DialogInterface.OnShowListener listener){
            this.onShowListener = listener;
            return this;
        }

        public CommonDialogBuilder setMessageRes(int id){
            setMessage(activity.getString(id));
            return this;
        }

		/**
		 * Parses the message as HTML, so markup such as <b> renders as styled text rather than as
		 * literal tags.
		 */
		public CommonDialogBuilder setMessage(String message){
			this.message= Html.fromHtml(message);
			return this;
		}

        public CommonDialogBuilder setMessageGravity(int messageGravity){
            this.messageGravity=messageGravity;
            return this;
        }

        public CommonDialogBuilder setTitleGravity(int titleGravity){
            this.titleGravity=titleGravity;
            return this;
        }

        public CommonDialogBuilder setImage(Bitmap image){
            this.image = image ;
            return this ;
        }

        public CommonDialogBuilder setImageBase64(String imageBase64){
            this.imageBase64 = imageBase64 ;
            return this ;
        }

		/**
		 * Both of these title setters reuse the current titleColor. Every title setter ends in
		 * applyTitle, which also rewrites both button background colors from their current or
		 * given values.
		 */
		public CommonDialogBuilder setTitleRes(int id){
			return setTitleWithColor(id,titleColor);
		}

		public CommonDialogBuilder setTitle(String title){
			return setTitleColor(title,titleColor);
		}

        public CommonDialogBuilder setTitleWithColor(int resId,int color){
            return setTitleColor(activity.getStringRes(resId),color);
        }

        public CommonDialogBuilder setTitleColor(String title,int color){
            return applyTitle(title,color,confirmBgColor,cancelBgColor);
        }

        public CommonDialogBuilder setTitleStyle(String title,int confirmBgColor,int cancelBgColor){
            return applyTitle(title,titleColor,confirmBgColor,cancelBgColor);
        }

        /**
         * A null or empty title leaves any earlier one in place, but the colors are still
         * overwritten. A non-empty title is parsed as HTML and stored in subMessage.
         */
        CommonDialogBuilder applyTitle(String title,int titleColor,int confirmBgColor,int cancelBgColor){
            this.titleColor=titleColor;
            this.confirmBgColor=confirmBgColor;
            this.cancelBgColor=cancelBgColor;
            if(!TextUtils.isEmpty(title)){
                this.subMessage=Html.fromHtml(title);
            }
            return this;
        }

        public CommonDialogBuilder setItems(List<?> items){
            this.items=items;
            return this;
        }

        /**
         * The text and listener are stored together, and onClick calls this listener every time
         * the extra button is clicked.
         */
        public CommonDialogBuilder setExtraButton(String text,OnButtonClickListener listener){
            this.extraText = text;
            this.extraListener = listener;
            return this;
        }

		/**
		 * Every setInput overload ends in setInputText with a plain text input type. The resource
		 * string becomes the hint, not the starting text, which stays empty unless it is passed
		 * in.
		 */
		public CommonDialogBuilder setInputRes(int id){
			return setInput(id,(TextWatcher)null);
		}

		public CommonDialogBuilder setInput(int id,TextWatcher textWatcher){
			return setInput(id,null,textWatcher);
		}

        public CommonDialogBuilder setInput(int id,InputFilter[] inputFilters,TextWatcher textWatcher){
            return setInputText(activity.getStringRes(id),"",inputFilters,textWatcher,InputType.TYPE_CLASS_TEXT);
        }

        public CommonDialogBuilder setInput(int id,String initialText,InputFilter[] inputFilters,TextWatcher textWatcher){
            return setInputText(activity.getStringRes(id),initialText,inputFilters,textWatcher,InputType.TYPE_CLASS_TEXT);
        }

		public CommonDialogBuilder setSingleChoice(int[] selectedIndices, String[] itemNames,int choiceIndex){
			this.hasItems=true;
			this.selectedIndices=selectedIndices;
			this.itemNames=itemNames;
			this.choiceMode=choiceIndex;
			return this;
		}

        public CommonDialogBuilder setSingleChoice(int selectedIndex, String[] itemNames){
            this.hasItems=true;
            // A negative index or one at or above itemNames.length falls back to 0, so -1 becomes 0.
            // itemNames must not be null.
            this.selectedIndices=new int[]{(selectedIndex < 0 || selectedIndex >= itemNames.length) ? 0 : selectedIndex};
            this.itemNames=itemNames;
            this.choiceMode=ListView.CHOICE_MODE_SINGLE;
            return this;
        }

        public CommonDialogBuilder setSingleChoice(int selectedIndex, String[] itemNames,BaseOptionMenu.ColorType[] itemColors){
            this.hasItems=true;
            // Clamps the index the same way as the overload above, and also keeps one color per
            // item.
            this.selectedIndices=new int[]{(selectedIndex < 0 || selectedIndex >= itemNames.length) ? 0 : selectedIndex};
            this.itemNames=itemNames;
            this.itemColors=itemColors;
            this.choiceMode=ListView.CHOICE_MODE_SINGLE;
            return this;
        }

        public CommonDialogBuilder setChoiceIndex(int choiceIndex){
            this.itemsGravity=choiceIndex;
            return this;
        }

        public CommonDialogBuilder setOnIndexSelectedListener(OnIndexSelectedListener listener){
            this.indexSelectedListener=listener;
            return this;
        }

        /**
         * setItemsWithEnabled, setItemsWithValues and setItemLabels chain into each other, so each
         * of them ends by marking the dialog as having a choice list.
         */
        public CommonDialogBuilder setItemsWithValues(HashList<Integer,String> itemLabels,HashList<Integer,Integer> itemValues){
            this.itemValues=itemValues;
            return setItemLabels(itemLabels);
        }

        public CommonDialogBuilder setItemsWithEnabled(HashList<Integer,String> itemLabels,HashList<Integer,Integer> itemValues,HashList<Integer,Boolean> enabledStatus){
            this.itemEnabled=enabledStatus;
            return setItemsWithValues(itemLabels,itemValues);
        }

        public CommonDialogBuilder setItemLabels(HashList<Integer,String> itemLabels){
            this.hasChoiceList=true;
            this.itemLabels =itemLabels;
            return this;
        }
        /**
         * Sets the same indexChangedListener field as setOnIndexChangedListener, so whichever is
         * called last wins.
         */
        public CommonDialogBuilder setTwoChoice(HashList<Integer,String> leftChoices,HashList<Integer,String> rightChoices,int choiceIndex,OnIndexChangedListener listener){
            this.hasTwoChoice=true;
            this.leftChoices=leftChoices;
            this.rightChoices=rightChoices;
            this.choiceIndex=choiceIndex;
            this.indexChangedListener=listener;
            return this;
        }

        public CommonDialogBuilder setOnMultiChoiceListener(OnMultiChoiceListener listener){
            this.multiChoiceListener=listener;
			return this;
		}
		public CommonDialogBuilder setOnIndexChangedListener(OnIndexChangedListener listener){
			this.indexChangedListener=listener;
			return this;
		}

        /**
         * Marks the dialog as having an input field. The filters and watcher are stored as given,
         * and some setInput overloads pass null for them.
         */
        public CommonDialogBuilder setInputText(String hintText,String initialText,InputFilter[] inputFilters,TextWatcher textWatcher,int inputType){
            this.hasInput=true;
            this.hintText=hintText;
            this.initialText=initialText;
            this.inputFilters=inputFilters;
            this.textWatcher=textWatcher;
            this.inputType=inputType;
            return this;
        }

        OnIndexChangedListener indexChangedListener=null;
        public CommonDialogBuilder setCustomView(BaseView view) {
            hasCustomView=true;
            this.customView=view;
            return this;
        }
        public CommonDialogBuilder setCancelable(){
			this.cancelable=true;
			return this;
		}
        public CommonDialogBuilder setFooterText(String footerText){
            this.footerText=footerText;
            return this;
        }

		public CommonDialogBuilder setButtonOrientation(ButtonOrientation orientation){
			this.buttonOrientation=orientation;
			return this;
		}

		/**
		 * Uses the built-in confirm string and keeps the confirmTextColor already set, so a color
		 * given earlier through the three-argument overload survives a later call made with only a
		 * listener.
		 */
		public CommonDialogBuilder setConfirmButton(OnButtonClickListener listener){
			return setConfirmButton(R.string.confirm,listener);
		}

		/**
		 * Resolves the text through the activity's getStringRes, as every resource-id setter here
		 * does except setMessageRes, which uses getString.
		 */
		public CommonDialogBuilder setConfirmButton(int id,OnButtonClickListener listener){
			return applyConfirmButton(activity.getStringRes(id),confirmTextColor,listener);
		}

        public CommonDialogBuilder setConfirmButton(int id, int textColor, OnButtonClickListener listener) {
            return applyConfirmButton(activity.getStringRes(id),textColor,listener);
        }

        CommonDialogBuilder applyConfirmButton(String text, int color, OnButtonClickListener listener){
		    this.confirmText=text;
		    this.confirmTextColor = color;
		    this.confirmListener = listener;
		    return this;
        }

		public CommonDialogBuilder setNeutralButton(int id,OnButtonClickListener listener){
            return applyNeutralButton(activity.getStringRes(id),neutralTextColor,listener);
        }

        /**
         * Follows the same pattern as the confirm and cancel buttons: text, color and listener are
         * replaced together.
         */
        CommonDialogBuilder applyNeutralButton(String text, int textColor, OnButtonClickListener listener) {
            this.neutralText = text;
            this.neutralTextColor = textColor;
            this.neutralListener = listener;
            return this;
        }

        public CommonDialogBuilder setCancelTextRes(int textId){
            return setCancelText(activity.getStringRes(textId));
        }
        /**
         * Passes a null listener, so calling this after setCancelButton removes the cancel
         * listener, and the cancel button then always closes the dialog.
         */
        CommonDialogBuilder setCancelText(String cancelText){
            return applyCancelButton(cancelText,cancelTextColor,null);
        }

		public CommonDialogBuilder setCancelButton(OnButtonClickListener listener){
			return setCancelButton(R.string.cancel,listener);
		}

		public CommonDialogBuilder setCancelButton(int id,OnButtonClickListener listener){
            return applyCancelButton(activity.getStringRes(id),cancelTextColor,listener);
		}

        public CommonDialogBuilder setCancelButton(int id,int textColor,OnButtonClickListener listener){
            return applyCancelButton(activity.getStringRes(id),textColor,listener);
        }

        CommonDialogBuilder applyCancelButton(String text, int textColor,OnButtonClickListener listener){
            this.cancelText=text;
            this.cancelTextColor = textColor;
            this.cancelListener = listener;
            return this;
        }

		/**
		 * Creates a new dialog on every call. If the previous dialog from this builder is still
		 * showing over an activity that is not finishing, it is dismissed first, and failures are
		 * only logged.
		 */
		public CommonDialog build(){
            if(dialog!=null&&dialog.isShowing()){
                Activity ac = (Activity) ((ContextWrapper)dialog.getContext()).getBaseContext();
                if(ac != null  && !ac.isFinishing()){
                    try{
                        dialog.dismiss();
                    }
                    catch (IllegalArgumentException e){
                        Logger2.error("debugTest", "CommonDialog release dimiss IllegalArgumentException=" + e.getMessage());
                    }
                    catch (Exception e){
                        Logger2.error("debugTest", "CommonDialog create dimiss Exception=" + e.getMessage());
                    }
                }
            }
			dialog=new CommonDialog(this,false);
			return dialog;
		}
		/**
		 * Shows the dialog at the builder's gravity only when its activity is not finishing.
		 * Otherwise it logs and still returns the unshown dialog, so callers get a non-null result
		 * either way.
		 */
		public CommonDialog show(){
			CommonDialog dialog=build();
			Activity ac = (Activity) ((ContextWrapper)dialog.getContext()).getBaseContext();
			if(ac != null  && !ac.isFinishing()){
				dialog.show(gravity);
			}
			else{
				Logger2.error("dialog", "Dialog show is fail,activity is null or activity is finishing");
			}
			return dialog;
		}
	}
}
