/*
 * Draws a background bitmap with a stack of stickers over it, and turns touches into selecting,
 * moving, scaling, rotating and deleting them. The stickers list is both draw order and hit order:
 * the last item is drawn on top and tested first, and a touched sticker is moved to the end. One
 * finger drags the selected sticker, or scales and rotates it around its center from its rotate
 * handle. Two fingers scale or rotate it against baselines saved when the second finger went down.
 * release must be the last call.
 */
package com.norraVik.widget.editPicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * function:paint the back ground and the element(which can be drew in the drawLayer).then
 * it display the incident the user do.(ex:when move ,will display the pic moving)
 * 
 */
public class PictureEditView extends View {

    // sticker
    private List<StickerItem> stickers = new ArrayList<StickerItem>(); // all the sticker in
                                                                        // the picture
    private boolean multiAdd; // 在一张图上是否添加多个
    
    private Paint paint = new Paint();
    private Bitmap background;  //  background
    /**
     * addSticker applies this only to non-editable stickers, and only to those added after it is
     * set.
     */
    private float defaultScale = 0.4f; // 图片放入PictureEditView中的比率

    /**
     * Set on ACTION_DOWN when the selected sticker is pressed on its body (dragging) or on its
     * rotate handle (rotating). Both are cleared on the next down and on ACTION_UP.
     */
    private boolean dragging = false;
    private boolean rotating = false;
    private float currentDistance; // distance between two fingers
    private float currentAngle;

    /**
     * Gesture baselines: the finger spread and angle at the start, and the sticker's scale and
     * rotation at that moment. Each move is measured against these, not against the previous move.
     * A zero startDistance gives an infinite or NaN scale, which the range checks reject.
     */
    private float startDistance = 0;
    private float startScale = 0;
    private float startRotation = 0;
    private float startAngle = 0;

    private Point lastTouch = new Point(0, 0);

    /**
     * Time of the last ACTION_DOWN that hit any sticker; a hit within 300 ms of it counts as a
     * double tap.
     */
    private long lastTapTime = 0;
    private OnStickerDoubleTapListener listener;


    /**
     * Bounds of the background at the origin. Stickers are clipped to it, and a drag that would
     * put a sticker's position outside it is ignored.
     */
    private Rect clipRect;

    public PictureEditView(Context c, Bitmap bitmap) {
        super(c);
        background = bitmap;
        
        int w = background.getWidth();
        int h = background.getHeight();
        
        clipRect = new Rect(0, 0, w, h);
    }
    
  
    public void setPicScale(float scale){
        defaultScale = scale;
    }

    /**
     * set the flag show whether on a image more than 1 sticker could be added
     * 
     * @param should
     */
    public void setMultiAdd(boolean should) {
        multiAdd = should;
    }
    
    /**
     * 添加StickerItem
     * @param s
     */
    public void addSticker(StickerItem s) {
        // Null is ignored. Without multiAdd the list is emptied first, so only the new sticker
        // remains. The deselect loop runs before the add, so it never reaches the new, already
        // selected sticker. Appending it last draws it on top, and editable stickers keep their
        // own scale.
        if (s != null) {
            if (!multiAdd && stickers != null) {   // 简化Pictureview 那个一个图片上只能添加一个Sticker
                stickers.clear();
            }
            s.setSelected(true);
            if (!s.editable) {
                s.setScale(defaultScale);// StickerItem是包含一张图片的，默认用PictureEditView的比率设定
            }
            for (int i = 0; i < stickers.size(); i++) {
                stickers.get(i).setSelected(false);
            }
            stickers.add(s);

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Background and stickers are drawn inside the clip. The handles are drawn after the
        // restore, so they can reach past the picture's edge.
        int save = canvas.save();
        
        canvas.clipRect(clipRect);
        canvas.drawBitmap(background, 0, 0, paint);
        drawStickers(canvas); 
        canvas.restoreToCount(save);
        
        // handles
        Iterator<StickerItem> it = stickers.iterator();
        while (it.hasNext()) {
            StickerItem sticker = it.next();
            if (sticker != null && sticker.isSelected()) {
                sticker.drawHandles(canvas);
            }
        }
    }

    /**
     * 取消所有图片的编辑状态
     */
    public void clearSelection(){
        // Deselects only the first selected sticker. That covers the single selection left by
        // addSticker and ACTION_DOWN.
        StickerItem curStickerItem = getSelected();
        if(curStickerItem != null){
            curStickerItem.setSelected(false);
        }
        invalidate();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One finger goes to the drag and handle logic, and more go to pinch scale and rotate.
        // Returning true keeps the View receiving the rest of the gesture.
        if (event.getPointerCount() == 1) {
            // 单点触控
            handleSingleTouch(event);
        } else {
            // 多点触控
            handleMultiTouch(event);
        }
        // redraw
        invalidate();
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 处理多点触控,主要是配合旋转和缩放手柄使用
     * 
     * @param event
     */
    private void handleMultiTouch(MotionEvent event) {
        int action = event.getAction();
        // MOVE, POINTER_DOWN and POINTER_UP are handled. Lifting one finger only resets the drag
        // point; the baselines from the last pointer down stay in place.
        switch (action & MotionEvent.ACTION_MASK) {


        // on move
        case MotionEvent.ACTION_MOVE:

            // 获取第一根和第二根手指的位置 
            // get the first and second finger position
            float firstX = event.getX(0);
            float secondX = event.getX(1);
            float firstY = event.getY(0);
            float secondY = event.getY(1);

            // get distance between two fingers
            float deltaX = secondX - firstX; // x方向的，获取事发生时两根手指在X坐标点的距离
            float deltaY = secondY - firstY; // y方向的，获取事发生时两根手指在Y坐标点的距离

            // 获取两根手指之间的缩放，缩放到摧毁时两根手指在X和Y坐标上的放大
            currentDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // Scale follows the ratio of the current spread to the starting spread: 100 px growing
            // to 150 px with a start scale of 1 gives 1.5.
            float scale = (currentDistance / startDistance) * startScale;
            
            // 旋转,计算两根手指之间的角度，也就是X和Y方向上的夹角
            currentAngle = (float) Math.toDegrees(Math.atan2(deltaX, deltaY));
            float rotate = startAngle - currentAngle; // 第一次接触屏幕与后面滑动变化后手指与屏幕夹角的大小，主要原因就是Move实时监听角度变化大小

            // apply to the first selected sticker
            Iterator<StickerItem> it = stickers.iterator();
            while (it.hasNext()) {
                StickerItem ti = it.next(); // 获取当前哪一个被选中了StickerItem矩形
                if (ti.isSelected()) { // 被选中了
                    // Only one of scale and rotation changes per move, whichever is larger when
                    // twice the scale change is compared with the rotation change in whole
                    // degrees. Scale 1.0 to 1.2 gives 0.4 and rotation 10 to 13 gives 3, so
                    // rotation wins. An out-of-range scale changes nothing, and the loop goes on
                    // to any later selected sticker.
                    if (scale < 10.0f && scale > 0.1f) { // 贴图方大与缩小,大于10X或是小于0.1X都不保存缩放
                        float rr = Math.round((rotate + startRotation) / 1.0f); // 保存旋转角度
                        if (Math.abs(2 * (scale - ti.getScale())) > Math.abs(rr - ti.getRotation())) {
                          
                            // 只保存缩放倍数
                            ti.setScale(scale);
                        } else {
                            ti.setRotation(rr % 360);
                        }
                        break;
                    }
                }
            }
            break;

        // on multi touch
        case MotionEvent.ACTION_POINTER_DOWN: // 多点按下
            
            // Records baselines from the first two pointers. startScale and startRotation come
            // from the first selected sticker and keep their old values when none is selected.
            firstX = event.getX(0);
            secondX = event.getX(1);
            firstY = event.getY(0);
            secondY = event.getY(1);
            deltaX = secondX - firstX;
            deltaY = secondY - firstY;
            currentDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            
            startDistance = currentDistance;
            startAngle = (float) Math.toDegrees(Math.atan2(deltaX, deltaY));

            // for the first selected sticker, save scale and rotation
            it = stickers.iterator();
            while (it.hasNext()) {
                StickerItem si = it.next();
                if (si.isSelected()) {
                    startScale = si.getScale();
                    startRotation = si.getRotation();
                    break;
                }
            }

            break;

        case MotionEvent.ACTION_POINTER_UP:
            // continue a drag from the finger that stays down
            int upIdx = event.getActionIndex();
            // The finger that stays down becomes the drag origin, so a continuing one-finger move
            // steps from there instead of jumping.
            int keepIdx = (upIdx == 0) ? 1 : 0;
            lastTouch.x = (int) event.getX(keepIdx);
            lastTouch.y = (int) event.getY(keepIdx);
            break;
        }
    }

    private StickerItem getSelected() {
       
        Iterator<StickerItem> it = stickers.iterator();
        while (it.hasNext()) {
            StickerItem si = it.next();
            if (si.isSelected()) {
                return si;
            }
        }

        // none selected
        return null;
    }

    /**
     * 处理单点触控,主要是点击动作的获取和滑动时图片移动触发和旋转触发
     * 
     * @param event
     */
    private void handleSingleTouch(MotionEvent event) {
        switch (event.getAction()) {

        // on down
        case MotionEvent.ACTION_DOWN:  // 单点按下，选择图片功能
            dragging = false;
            rotating = false;
            // 循环所有当前图片中的StickerItem是否有被选择的
            int selIdx = -1;
            // Scans from the end, the topmost drawn, so overlapping stickers resolve to the one on
            // top. A selected sticker also counts as hit on its rotate (3) or delete (1) handle,
            // whose icons sit on its corners.
            for (int i = stickers.size() - 1; i >= 0; i--) { //自后向前，最late的
                StickerItem st = stickers.get(i);
                
                boolean onItem;
                if (st.isSelected()) { // 已选中的贴图, 点在贴图内或手柄上都算
                    onItem = st.containsPoint(event.getX(), event.getY())
                            || st.isOnHandle(event.getX(), event.getY(), 3)
                            || st.isOnHandle(event.getX(), event.getY(), 1);
                } else {
                    onItem = st.containsPoint(event.getX(), event.getY());
                }
                
                if (onItem) {
                    st.setSelected(true);
                    // Moving the hit sticker to the end draws it on top and gives selIdx its new
                    // index for the deselect loop.
                    stickers.remove(i);
                    stickers.add(st);// make it the last
                    selIdx = stickers.size() - 1;
                    
                    
                    
                    // double-tap
                    long tapTime = System.currentTimeMillis();
                    long tapInterval = tapTime - lastTapTime;
                    // The interval runs from the last hit on any sticker, not necessarily this
                    // one. The listener hears only of editable stickers.
                    if (tapInterval < 300) {
                        // start edit action
                        if (PictureEditView.this.listener != null) {
                            StickerItem stickerItem = st;
                            if (stickerItem.isEditable()) {
                                PictureEditView.this.listener.onStickerDoubleTap((TextSticker) stickerItem);
                            }
                            
                        }
                    }
                    lastTapTime = tapTime;
                    break;
                }
            }// end for
            
            // deactivate all but selected sticker 对没有选中的进行未选中的设置
            if (selIdx < 0) {
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    StickerItem st = stickers.get(i);
                    if ((st.isSelected() && (st.containsPoint(event.getX(), event.getY()) 
                            || st.isOnHandle(event.getX(), event.getY(), 3) || st.isOnHandle(event.getX(), event.getY(), 1))) 
                            || (!st.isSelected() && st.containsPoint(event.getX(), event.getY()))) {
                        st.setSelected(true);
                        stickers.remove(i);
                        stickers.add(st);
                        selIdx = stickers.size() - 1;
                        break;
                    }
                }
            }
            // Every sticker except the hit one is deselected. With no hit, selIdx is -1, so a tap
            // on empty area clears the selection.
            for (int i = 0; i < stickers.size(); i++) {
                StickerItem st = stickers.get(i);
                if (i != selIdx) {
                    st.setSelected(false);
                }
            }
            // if we've selected a sticker, start drag or rotate
            StickerItem si = getSelected();
            if (si != null) {
                // The rotate handle starts a scale and rotate gesture measured from the position,
                // which is the center, and the body starts a drag. The delete handle starts
                // neither; it is handled on ACTION_UP.
                if (si.isOnHandle(event.getX(), event.getY(), 3)) {
                    rotating = true;
                    float deltaX = event.getX() - si.getCenter().x; // 事发点与贴图中心点的距离
                    float deltaY = event.getY() - si.getCenter().y;

                    // distance, rotation
                    currentDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    startDistance = currentDistance;
                    startAngle = (float) Math.toDegrees(Math.atan2(deltaX, deltaY));
                    startScale = si.getScale();
                    startRotation = si.getRotation();
                } else if (si.containsPoint(event.getX(), event.getY())) { // 事发点落在贴图内
                    dragging = true;
                    lastTouch.x = (int) (event.getX());
                    lastTouch.y = (int) (event.getY());
                }
            }

            break;

        // on move
        case MotionEvent.ACTION_MOVE:
            // 如果有移动，对移动的StickerItem进行移动操作
            if (dragging) {
                // Steps are whole pixels since the last event. lastTouch updates even when a step
                // is refused, so a refused step is dropped, not carried over.
                int dx = (int) event.getX() - lastTouch.x; // X方向移动的距离
                int dy = (int) event.getY() - lastTouch.y; // Y方向移动的距离
                lastTouch.x = (int) event.getX();
                lastTouch.y = (int) event.getY();

                StickerItem stickeritem = getSelected();
                Point spos = stickeritem.getPosition(); // 获取当前StickerItem的位置
                
                int xx,yy;
                xx = spos.x + dx;
                yy = spos.y + dy;
                
                
                // Applied only if the position stays within clipRect, edges included. With right
                // at 800 and x at 790, dx 20 would reach 810 and is refused.
                if(spos.x + dx >= clipRect.left && spos.x + dx <= clipRect.right 
                        && spos.y + dy >= clipRect.top && spos.y + dy <= clipRect.bottom ){   // 判断图片不超过边界
                    stickeritem.move(dx, dy);
                }
            }
            // get difference since last rotation
            if (rotating) {
                StickerItem st = getSelected();

                // Uses the same rule as the two-finger move, but the spread is the finger's
                // distance from the center: 100 px growing to 200 px doubles the start scale.
                float deltaX = event.getX() - st.getCenter().x;
                float deltaY = event.getY() - st.getCenter().y;

                // 根据事发点与贴图中心点的距离计算缩放
                currentDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                float scale = (currentDistance / startDistance) * startScale;

                // 旋转,计算事发点相对贴图中心点的角度
                currentAngle = (float) Math.toDegrees(Math.atan2(deltaX, deltaY));
                float rotate = startAngle - currentAngle;

                // 旋转
                if (scale < 10.0f && scale > 0.1f) {  // 图片大小的改变
                    float rr = Math.round((rotate + startRotation) / 1.0f);// 获取旋转角度
                    if (Math.abs(2 * (scale - st.getScale())) > Math.abs(rr - st.getRotation())) {
                        st.setScale(scale);  //旋转角度与比率那一个最要
                    } else {
                        st.setRotation(rr % 360); // 优先级设置，必然出现只执行一个动作
                    }
                }
            }
            break;

        // action up
        case MotionEvent.ACTION_UP:
            
            StickerItem st = getSelected();
            // A selected sticker is removed when the finger lifts on its delete handle; the handle
            // is checked only at the lift point.
            if(st != null && st.isOnHandle(event.getX(), event.getY(), 1)){
                stickers.remove(st);
            }
            dragging = false;
            rotating = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
            
        default:
            break;
        }
        // Cancels any pending long-press of the View after each single-finger event.
        cancelLongPress();
    }

    /**
     * draw stickers
     * 
     * @param c
     */
    private void drawStickers(Canvas c) {
        Iterator<StickerItem> it = stickers.iterator();
        while (it.hasNext()) {
            StickerItem sticker = it.next();
            if (sticker != null) {
                sticker.draw(c);
            }
        }
    }
    
    interface OnStickerDoubleTapListener {
        public void onStickerDoubleTap(TextSticker sticker);
    }
    
    public boolean hasStickers() {
        
        return (stickers != null) && (stickers.size() > 0);
    }

    public void setOnListener(OnStickerDoubleTapListener l) {
        listener = l;
    }

    /**
     * Drops every reference and recycles the background unless it is already recycled. Drawing and
     * touch handling read these fields, so the view takes no further events after this.
     */
    public void release() {
        stickers = null;
        clipRect = null;
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = null;
        paint = null;
        listener = null;
    }

}
