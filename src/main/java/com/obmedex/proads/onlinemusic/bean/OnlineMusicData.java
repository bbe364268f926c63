/*
 * Plain serializable data holders for a list of music tracks: OnlineMusicData carries a count and
 * a list of TracksBean. Each track nests single objects (waveform, cover, preview, user, rating)
 * and lists of small id/pretty_id/title records. No class has logic beyond getters and setters,
 * and no field is checked or given a default, so unset objects and lists read back as null,
 * numbers as 0 and flags as false. Every nested type implements Serializable because serializing
 * an OnlineMusicData walks all reachable fields, and a single non-serializable value anywhere
 * makes the whole write fail.
 */
package com.obmedex.proads.onlinemusic.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in any nested class, so the JVM derives one from each
 * class's shape; adding, removing or retyping a field changes it, and previously serialized
 * instances then fail to deserialize.
 */
public class OnlineMusicData implements Serializable {

    /**
     * Set independently of tracks; nothing here keeps it equal to tracks.size(), so a list of 20
     * tracks may come with a total of 500 or of 0.
     */
    private int total;
    private List<TracksBean> tracks;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the result change this
     * object; it is null until setTracks is called.
     */
    public List<TracksBean> getTracks() {
        return tracks;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setTracks(List<TracksBean> tracks) {
        this.tracks = tracks;
    }

    /**
     * Static nested class, so its instances hold no reference to an enclosing OnlineMusicData and
     * can be built or serialized on their own.
     */
    public static class TracksBean implements Serializable {

        /**
         * The identifiers here are strings and can be null, while the numeric fields below are
         * primitives that cannot.
         */
        private String id;
        private String name;
        private String state;
        private WaveformBean waveform;
        private CoverBean cover;
        private PreviewBean preview;
        /**
         * The only double among the numeric fields, so fractional values survive here but would be
         * truncated in the int fields.
         */
        private double duration;
        /**
         * Both timestamps are plain ints; this class applies no unit or conversion to them.
         */
        private int created_at;
        private int updated_at;
        private int bpm;
        private UserBean user;
        private RatingBean rating;
        /**
         * Both flags read false until set; content_id holds a boolean, unlike the string id
         * fields.
         */
        private boolean pro;
        private boolean content_id;
        /**
         * These six lists share one id/pretty_id/title record shape; each is null until set, and
         * its getter returns the list by reference.
         */
        private List<ThemesBean> themes;
        private List<MoodsBean> moods;
        private List<TemposBean> tempos;
        private List<GenresBean> genres;
        private List<TagsBean> tags;
        private List<InstrumentsBean> instruments;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        /**
         * Returns the nested object itself, so calling its setters changes this track's waveform
         * in place; the same holds for cover, preview, user and rating.
         */
        public WaveformBean getWaveform() {
            return waveform;
        }

        public void setWaveform(WaveformBean waveform) {
            this.waveform = waveform;
        }

        public CoverBean getCover() {
            return cover;
        }

        public void setCover(CoverBean cover) {
            this.cover = cover;
        }

        public PreviewBean getPreview() {
            return preview;
        }

        public void setPreview(PreviewBean preview) {
            this.preview = preview;
        }

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public int getBpm() {
            return bpm;
        }

        public void setBpm(int bpm) {
            this.bpm = bpm;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public RatingBean getRating() {
            return rating;
        }

        public void setRating(RatingBean rating) {
            this.rating = rating;
        }

        public boolean isPro() {
            return pro;
        }

        public void setPro(boolean pro) {
            this.pro = pro;
        }

        public boolean isContent_id() {
            return content_id;
        }

        public void setContent_id(boolean content_id) {
            this.content_id = content_id;
        }

        public List<ThemesBean> getThemes() {
            return themes;
        }

        public void setThemes(List<ThemesBean> themes) {
            this.themes = themes;
        }

        public List<MoodsBean> getMoods() {
            return moods;
        }

        public void setMoods(List<MoodsBean> moods) {
            this.moods = moods;
        }

        public List<TemposBean> getTempos() {
            return tempos;
        }

        public void setTempos(List<TemposBean> tempos) {
            this.tempos = tempos;
        }

        public List<GenresBean> getGenres() {
            return genres;
        }

        public void setGenres(List<GenresBean> genres) {
            this.genres = genres;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public List<InstrumentsBean> getInstruments() {
            return instruments;
        }

        public void setInstruments(List<InstrumentsBean> instruments) {
            this.instruments = instruments;
        }
    }

    /**
     * Groups a url string with a width and height; both dimensions read 0 when unset.
     */
    public static class WaveformBean implements Serializable{

        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Holds only an id and a thumb_url string for the cover.
     */
    public static class CoverBean implements Serializable{

        private String id;
        private String thumb_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThumb_url() {
            return thumb_url;
        }

        public void setThumb_url(String thumb_url) {
            this.thumb_url = thumb_url;
        }
    }

    /**
     * Carries the preview's url and media_format strings together with its size and two
     * timestamps.
     */
    public static class PreviewBean implements Serializable{

        private String id;
        private String name;
        private String media_format;
        private String url;
        /**
         * sample_rate and channels are typed Object, so any value can be stored; because this
         * class is Serializable, a stored value that is not itself Serializable makes serializing
         * the enclosing track throw NotSerializableException.
         */
        private Object sample_rate;
        private Object channels;
        /**
         * An int, so it tops out at 2147483647; it reads 0 if never set.
         */
        private int size;
        private int updated_at;
        private int created_at;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMedia_format() {
            return media_format;
        }

        public void setMedia_format(String media_format) {
            this.media_format = media_format;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Object getSample_rate() {
            return sample_rate;
        }

        public void setSample_rate(Object sample_rate) {
            this.sample_rate = sample_rate;
        }

        public Object getChannels() {
            return channels;
        }

        public void setChannels(Object channels) {
            this.channels = channels;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(int updated_at) {
            this.updated_at = updated_at;
        }

        public int getCreated_at() {
            return created_at;
        }

        public void setCreated_at(int created_at) {
            this.created_at = created_at;
        }
    }

    /**
     * id and pretty_id are separate strings, and nothing here derives one from the other.
     */
    public static class UserBean implements Serializable{

        private String id;
        private String pretty_id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * All four scores are ints with no range check, so any int, negative included, is accepted;
     * total is stored as given, not computed from melody, sound or curator_score.
     */
    public static class RatingBean implements Serializable{

        private int total;
        private int melody;
        private int sound;
        private int curator_score;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getMelody() {
            return melody;
        }

        public void setMelody(int melody) {
            this.melody = melody;
        }

        public int getSound() {
            return sound;
        }

        public void setSound(int sound) {
            this.sound = sound;
        }

        public int getCurator_score() {
            return curator_score;
        }

        public void setCurator_score(int curator_score) {
            this.curator_score = curator_score;
        }
    }

    /**
     * ThemesBean, MoodsBean, TemposBean, GenresBean, TagsBean and InstrumentsBean declare
     * identical fields but are separate types, so a list of one cannot be assigned where another
     * is expected, and a change to the shape must be repeated in each.
     */
    public static class ThemesBean implements Serializable{

        private String id;
        private String pretty_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same id/pretty_id/title shape as ThemesBean; TracksBean.moods holds these.
     */
    public static class MoodsBean implements Serializable{

        private String id;
        private String pretty_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same shape again; TracksBean.tempos holds these.
     */
    public static class TemposBean implements Serializable{

        private String id;
        private String pretty_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same shape again; TracksBean.genres holds these.
     */
    public static class GenresBean implements Serializable{

        private String id;
        private String pretty_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same shape again; TracksBean.tags holds these.
     */
    public static class TagsBean implements Serializable{

        private String id;
        private String pretty_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same shape again; TracksBean.instruments holds these.
     */
    public static class InstrumentsBean implements Serializable{

        private String id;
        private String pretty_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPretty_id() {
            return pretty_id;
        }

        public void setPretty_id(String pretty_id) {
            this.pretty_id = pretty_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
