/*
 * Mutable holder for six integer coordinates: an opened and a closed value on each of the X and Y
 * axes, plus px and py, where each setter stores its value exactly as given.
 */
package com.huawei.netopen.common.view;

/**
 * Every field starts at 0, and nothing checks ranges or how opened and closed values relate, so
 * callers must set every value they later read.
 */
public class ZoomInfo {
    private int openedX;

    private int closedX;

    private int openedY;

    private int closedY;

    private int px;

    private int py;

    public int getOpenedX() {
        return openedX;
    }

    public void setOpenedX(int openedX) {
        this.openedX = openedX;
    }

    public int getClosedX() {
        return closedX;
    }

    public void setClosedX(int closedX) {
        this.closedX = closedX;
    }

    public int getOpenedY() {
        return openedY;
    }

    public void setOpenedY(int openedY) {
        this.openedY = openedY;
    }

    public int getClosedY() {
        return closedY;
    }

    public void setClosedY(int closedY) {
        this.closedY = closedY;
    }

    public int getPx() {
        return px;
    }

    public void setPx(int px) {
        this.px = px;
    }

    public int getPy() {
        return py;
    }

    public void setPy(int py) {
        this.py = py;
    }
}
