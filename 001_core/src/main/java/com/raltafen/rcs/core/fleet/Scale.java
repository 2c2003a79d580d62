/*
 * Holds an AMR body size as distances from its centre to the front, back, left and right edges. It
 * derives the width and the radius of the circle around the centre that covers the body. A second
 * constructor scales every side by the same factor.
 */
package com.raltafen.rcs.core.fleet;

import java.io.Serializable;

/**
 * 车身尺寸: 中心到前、后、左、右边缘的距离(米).
 */
public class Scale implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double front;

    private final double back;

    private final double left;

    private final double right;

    public Scale(double front, double back, double left, double right) {
        this.front = front;
        this.back = back;
        this.left = left;
        this.right = right;
    }

    /**
     * 按比例放大车身, 例如multiple为0.1时各边放大10%
     */
    public Scale(Scale scale, double multiple) {
        // Each side is multiplied by 1 + multiple; for example, front 1.0 with multiple 0.1
        // becomes 1.1. A negative multiple shrinks the body.
        this(scale.front * (1 + multiple), scale.back * (1 + multiple),
                scale.left * (1 + multiple), scale.right * (1 + multiple));
    }

    public double getFront() {
        return front;
    }

    public double getBack() {
        return back;
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }

    /**
     * 车身宽度
     */
    public double getWidth() {
        return left + right;
    }

    /**
     * 外接圆半径: 中心到最远角点的距离
     */
    public double getRadius() {
        // Takes the larger of front and back and the larger of left and right. For front 0.6, back
        // 0.4, left 0.3 and right 0.5, that gives hypot(0.6, 0.5), about 0.781.
        return Math.hypot(Math.max(front, back), Math.max(left, right));
    }

    @Override
    public String toString() {
        return "Scale[" +
                "front=" + front +
                ", back=" + back +
                ", left=" + left +
                ", right=" + right +
                ']';
    }
}
