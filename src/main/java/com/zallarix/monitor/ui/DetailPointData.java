/*
 * Holds one point as a pair of double x and y coordinates.
 */
package com.zallarix.monitor.ui;

public class DetailPointData {
    public double x;
    public double y;

    public DetailPointData(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
