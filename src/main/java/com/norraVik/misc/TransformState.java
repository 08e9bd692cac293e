/*
 * A mutable holder for a scale factor, starting at 1, and an x and y offset, both starting at 0,
 * with plain getters and setters that check nothing.
 */
package com.norraVik.misc;

/**
 * 用于保存缩放和偏移状态
 */
class TransformState
{
	private float scale ;
	private double offsetX ;
	private double offsetY ;
	
	public TransformState(){
		scale = 1;
		offsetX = 0 ;
		offsetY = 0 ;
	}
	
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	public double getOffsetX() {
		return offsetX;
	}
	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}
	public double getOffsetY() {
		return offsetY;
	}
	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}
	
	
}
