package net.growth.android.lib.zoom.easing;

/**
 * Stand-in for the zoom library's easing function: the value at time t of a move from b by c
 * that lasts d.
 */
public interface Easing {
    double ease(double t, double b, double c, double d);
}
