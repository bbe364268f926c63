/*
 * Maps an application identifier to a display name. It checks the identifier against a fixed chain
 * of exact, case-sensitive string comparisons and returns one of the constants declared here. Any
 * identifier that matches none of them gets a fixed fallback name. The class holds no mutable
 * state.
 */
package nobo.svideop.lib.instatextview.textview;

public class AppNames {
    /**
     * Display-name constants returned by getAppName; the field names do not always match their
     * text, so callers should use the values.
     */
    public static final String CameraGo = "CameraGo";
    public static final String Bananacam = "Look Me";
    public static final String MyMovie = "MyMovie";
    public static final String QuickGrid = "Quick Grid";
    public static final String SquickQuick = "Square Quick";
    public static final String QuickSquare = "Insta Square";
    public static final String FotoCollage = "Photo Collage";
    public static final String FoodCamera = "FoodCamera";
    public static final String MyCollage = "MyCollage";
    public static final String FunnyCollage = "FunnyCollage";
    public static final String MagoVideo = "MagoVideo";
    public static final String CollageMaker = "Collage Maker";
    public static final String StarVideo = "StarVideo";

    /**
     * appid must not be null, because equals is called on it directly and would throw
     * NullPointerException; the first matching branch wins.
     */
    public static String getAppName(String appid){
        if (appid.equals("nobo.svideop.collagequick")){
            return QuickGrid;
        } else if (appid.equals("club.magicphoto.squarequicknew")) {
            return SquickQuick;
        } else if (appid.equals("club.magicphoto.bananacam")){
            return Bananacam;
        } else if (appid.equals("nobo.svideop.fotocollage")){
            return FotoCollage;
        } else if (appid.equals("club.magicphoto.quicksquare")){
            return QuickSquare;
        } else if (appid.equals("nobo.svideop.collagemaker")){
            return CollageMaker;
        } else if (appid.equals("nobo.svideop.bluevcr")){
            return CameraGo;
        } else if (appid.equals("nobo.svideop.mymovie")){
            return MyMovie;
        } else if (appid.equals("nobo.svideop.foodcamera")){
            return FoodCamera;
        } else if (appid.equals("nobo.svideop.quicksquarenew")){
            return QuickSquare;
        } else if (appid.equals("nobo.svideop.mycollage")) {
            return MyCollage;
        } else if (appid.equals("nobo.svideop.funcollage")) {
            return FunnyCollage;
        } else if (appid.equals("nobo.svideop.magovideo")) {
            return MagoVideo;
        } else if (appid.equals("com.editorvideo.glitchstar.starvlog.creator")) {
            return StarVideo;
        }
        // Reached for any identifier that no branch matched.
        return "examplestudio";
    }
}
