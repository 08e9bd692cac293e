/*
 * Holds one sticker bitmap with a position that is its center, a scale and a rotation, and
 * provides its drawing and hit geometry. updateBounds turns the scaled half-size into a diagonal
 * length and angle. getPointAtAngle adds the live rotation to place the corners, two of which
 * carry the handles, and containsPoint tests the polygon they form. move and setScale refresh the
 * bounds, but setRotation needs no refresh.
 */
package com.norraVik.widget.editPicture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class StickerItem {
    
    Point position = new Point();
    private float rotation;
    private float scale = 1;

    private boolean selected;
    Bitmap deleteIcon, rotateIcon;
    Bitmap bitmap;

    private boolean flipHorizontal, flipVertical;
    private final int initialSize = 50;

    private Paint paint = new Paint();
    private Canvas canvas = null;
    /**
     * These stay 0 until updateBounds runs, so before the first move or setScale every corner and
     * handle collapses onto the position.
     */
    private float diagonalAngle, diagonalLength;

    int layerIndex = 0;
    
    boolean editable;
    

    StickerItem(){
    }
    StickerItem(String fileName){
    }
    
    private int getBitmapWidth() {
        return (bitmap != null) ? bitmap.getWidth() : 0;
    }

    private int getBitmapHeight() {
        return (bitmap != null) ? bitmap.getHeight() : 0;
    }
    
    public void move(int xDiff, int yDiff) {
        position.x = position.x + xDiff;
        position.y = position.y + yDiff;
        updateBounds();
    }

    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        try {
            canvas.translate(position.x, position.y);//通过translate偏移画布并结合restore()方法来确定平移的起始点达到实现移动图片的方法
            canvas.scale(scale, scale);//缩放
            int saveCount2 = canvas.save();
            canvas.rotate(rotation);//旋转画布,这里改变的是整个图片摆放的角度

            // 翻转 flip the bitmap if needed
            canvas.scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);//完成图片单独的旋转

            // draw bitmap
            canvas.drawBitmap(bitmap, -getBitmapWidth() / 2, -getBitmapHeight() / 2, paint);
            canvas.restoreToCount(saveCount2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The outer restore runs even when drawing throws, so the canvas returns to its state
        // before draw.
        canvas.restoreToCount(saveCount);
    }

    public boolean containsPoint(float x, float y) {//判断当前点的为是否有在套索内
        // At rotation 0 the corners go top-left (delete), top-right, bottom-right (rotate) and
        // bottom-left, so the polygon never crosses itself.
        List<PointF> polygon = new ArrayList<PointF>();
        polygon.add(getDeleteHandle());
        polygon.add(getTopRightCorner());
        polygon.add(getRotateHandle());
        polygon.add(getBottomLeftCorner());
        LassoPolygon p = new LassoPolygon(polygon);
        return p.contains(x, y);
    }

    // x, y, delete handle
    private PointF getDeleteHandle() {
        return getPointAtAngle(diagonalAngle - 180);
    }

    private PointF getTopRightCorner() {
        return getPointAtAngle(-diagonalAngle);
    }

    // x, y, rotate handle
     private PointF getRotateHandle() {
         return getPointAtAngle(diagonalAngle);
    }

    private PointF getBottomLeftCorner() {// 获取当前旋转角度的左下角的点
        return getPointAtAngle(-diagonalAngle + 180);
    }
    
    public boolean isOnHandle(float x, float y, int who) {// 判断点是否落在删除点(1)或旋转点(3)上

        PointF p = null;
        if (1 == who) {
            p = getDeleteHandle();
        }
        else if (3 == who) {
            p = getRotateHandle();
        }

        // who 1 tests the delete handle and 3 the rotate handle, and both use half the rotate
        // icon's width as the hit radius.
        float dx = x - p.x;
        float dy = y - p.y;
        return Math.abs((float) Math.sqrt(dx * dx + dy * dy)) <= rotateIcon.getWidth() / 2;
    }
    

    void updateBounds() {
        // Example: a 200x100 bitmap at scale 1 gives half-sizes 100 and 50, a diagonalLength of
        // about 111.8 and a diagonalAngle of about 26.6 degrees.
        double w = (getBitmapWidth() * scale) / 2;
        double h = (getBitmapHeight() * scale) / 2;
        diagonalLength = (float) Math.sqrt(w * w + h * h);
        diagonalAngle = (float) Math.toDegrees(Math.atan(h / w));
    }

    private PointF getPointAtAngle(float angle) {
        PointF p = new PointF();
        // With y growing downward, adding rotation turns the point the same way canvas.rotate
        // turns the bitmap, so the handles follow the drawn image.
        double a = Math.PI * (rotation + angle) / 180.0;
        p.x = getCenter().x + (float) (diagonalLength * Math.cos(a));
        p.y = getCenter().y + (float) (diagonalLength * Math.sin(a));
        return p;
    }

    /**
     * 设置图片的比率
     * 
     * @param s
     */
    public void setScale(float s) {
        float w = getBitmapWidth() * s;
        float h = getBitmapHeight() * s;

        // A scale that leaves either side under 25 px is ignored: 100x40 at 0.5 gives 50x20, so
        // the old scale stays. With no bitmap, every call is ignored.
        if (w < 25 || h < 25) {
            return;
        }
        scale = s;
        // 更新绘制区域
        updateBounds();
    }

    /**
     * 绘制图片上的删除点已经旋转点
     * 
     * @param canvas
     */
    public void drawHandles(Canvas canvas) {
        PointF p = getDeleteHandle();
        canvas.drawBitmap(deleteIcon, p.x - (deleteIcon.getWidth() / 2), p.y - (deleteIcon.getHeight() / 2), paint);
        p = getRotateHandle();
        canvas.drawBitmap(rotateIcon, p.x - (rotateIcon.getWidth() / 2), p.y - (rotateIcon.getHeight() / 2), paint);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Point getPosition() {
        return position;
    }

    public Point getCenter() {
        // Returns the position object itself, so changing it moves the sticker without refreshing
        // the bounds.
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    /**
     * 设置图片的编辑状态
     * @param editable
     */
    public void setEditable(boolean editable){
        this.editable = editable;
    }
    public boolean isEditable(){
        return editable;
    }
    
}
