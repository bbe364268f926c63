package net.growth.android.lib.zoom.easing;

/**
 * Stand-in for the zoom library's default easing: a cubic ease-out, fast at the start and
 * settling on b + c at t = d.
 */
public class DefaultEasing implements Easing {
    @Override
    public double ease(double t, double b, double c, double d) {
        double p = t / d - 1d;
        return c * (p * p * p + 1d) + b;
    }
}
