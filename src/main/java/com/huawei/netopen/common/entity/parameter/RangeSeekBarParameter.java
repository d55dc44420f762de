/*
 * Bundles what a range seek bar draws: normal and pressed bitmaps for the left and right thumbs,
 * and four int colours for the left, middle, right and secondary parts. Values are stored and
 * returned unchanged.
 */
package com.huawei.netopen.common.entity.parameter;

import android.graphics.Bitmap;

/**
 * Thumbs and colours of a RangeSeekBar.
 */
public class RangeSeekBarParameter {

    /**
     * Bitmaps are held by reference, so a change to the same Bitmap object elsewhere shows in what
     * this object returns.
     */
    private Bitmap left;

    /**
     * A pressed bitmap is stored apart from the normal one for the same thumb; nothing stops both
     * setters from receiving the same Bitmap.
     */
    private Bitmap leftPressed;

    private Bitmap right;

    private Bitmap rightPressed;

    /**
     * Each colour starts at 0 until its setter runs.
     */
    private int leftColor;

    private int middleColor;

    private int rightColor;

    private int secondaryColor;

    public Bitmap getLeft() {
        return left;
    }

    public void setLeft(Bitmap left) {
        this.left = left;
    }

    public Bitmap getLeftPressed() {
        return leftPressed;
    }

    public void setLeftPressed(Bitmap leftPressed) {
        this.leftPressed = leftPressed;
    }

    public Bitmap getRight() {
        return right;
    }

    public void setRight(Bitmap right) {
        this.right = right;
    }

    public Bitmap getRightPressed() {
        return rightPressed;
    }

    public void setRightPressed(Bitmap rightPressed) {
        this.rightPressed = rightPressed;
    }

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }
}
