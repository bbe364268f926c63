package com.obmedex.proads.giphy.bean;

import java.util.List;

/**
 * A GIF search answer, read with Gson: the results, the total match count and the status message.
 */
public class JsonData {
    private List<DataBean> data;
    private PaginationBean pagination;
    private MetaBean meta;

    public List<DataBean> getData() {
        return data;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBean {
        private String id;
        private ImagesBean images;

        public String getId() {
            return id;
        }

        /** The address of the fixed-width rendition, the one the grid shows and a pick saves. */
        public String getGifUrl() {
            return images == null || images.fixed_width == null ? null : images.fixed_width.url;
        }
    }

    public static class ImagesBean {
        private ImageBean fixed_width;
    }

    public static class ImageBean {
        private String url;
    }

    public static class PaginationBean {
        private int total_count;

        public int getTotal_count() {
            return total_count;
        }
    }

    public static class MetaBean {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
