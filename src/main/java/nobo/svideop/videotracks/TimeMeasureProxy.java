package nobo.svideop.videotracks;

/**
 * Lets the time ruler convert between canvas pixels and play time through its view's scale.
 */
class TimeMeasureProxy implements TimeRuler.TimeMapper {
    final MultipleTracksView view;

    TimeMeasureProxy(MultipleTracksView view) {
        this.view = view;
    }

    @Override
    public long pix2time(double pix) {
        return view.pix2time(pix);
    }

    @Override
    public double time2pix(double time) {
        return view.time2pix(time);
    }
}
