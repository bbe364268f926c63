package mobi.alriro.ffplayerlib.core;

/**
 * Output sizes, lowest first (the quality dialogs index values() in this order and drop the last
 * ones on weaker phones). size is the short side of the output in px, resolution its label,
 * bitrate the default bps, mbps the highest bps offered, quality the encoder's constant rate factor
 * (lower is better) and minSide the short side a source needs for the level to be offered.
 */
public enum DpiLevel {
    DPI_320(320, 320, 1000000, 1500000, 28.0, 0),
    DPI_480(480, 480, 2000000, 3000000, 26.0, 400),
    DPI_640(640, 640, 3000000, 4500000, 25.0, 560),
    DPI_720(720, 720, 4000000, 6000000, 23.0, 680),
    DPI_1080(1080, 1080, 8000000, 12000000, 21.0, 1000);

    public final int size;
    public final int resolution;
    public final int bitrate;
    public final int mbps;
    public final double quality;
    public final int minSide;

    DpiLevel(int size, int resolution, int bitrate, int mbps, double quality, int minSide) {
        this.size = size;
        this.resolution = resolution;
        this.bitrate = bitrate;
        this.mbps = mbps;
        this.quality = quality;
        this.minSide = minSide;
    }
}
