/*
 * Reads video rows from the device's external MediaStore, optionally filtered by an SQL selection,
 * and turns each MP4 row into a VideoItemInfo. getVideos passes a null selection to queryVideos,
 * which walks the cursor, keeps only video/mp4 rows and sorts them newest first by the date-taken
 * value using AddedTimeComparator.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoLister {
    private Context context;

    public VideoLister(Context context){
        this.context=context;
    }
    public List<VideoItemInfo> getVideos(){
        return queryVideos(null);
    }

    /**
     * selectString is passed unchanged as the query's selection, and null matches every video. The
     * result is null when the context is null, the resolver returns no cursor or the query has no
     * rows. It is an empty list when rows exist but none is MP4.
     */
    public List<VideoItemInfo> queryVideos(String selectString){
        Cursor cursor = null;
        List<VideoItemInfo> list = null;

        if(context!=null){
            try {
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null,selectString,null,null);
                if (cursor!=null){
                    list = new ArrayList<VideoItemInfo>();
                    cursor.moveToFirst();
                    // The count check must come before the do-while, because that loop reads the
                    // first row without testing what moveToFirst returned.
                    if(cursor.getCount()==0){
                        cursor.close();
                        return null;
                    }
                    do {
                        //视频ID
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));

                        //视频名称：
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));

                        //专辑
                        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM));

                        //艺术家
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST));

                        //显示名称
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));

                        //视频的Mime类型，如“video/*”
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));

                        //视频的绝对地址
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));


                        // DATE_TAKEN is kept as a string, and AddedTimeComparator later parses it
                        // with Long.valueOf.
                        String addedTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));

                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));

                        VideoItemInfo info = new VideoItemInfo(id, title, album, artist, displayName, mimeType, path, size, duration);
                        // Keeps the text after the last slash, so /sdcard/DCIM/a.mp4 gives a.mp4.
                        // A path with no slash is kept whole because lastIndexOf returns -1.
                        String name=path.substring(path.lastIndexOf("/")+1, path.length());
                        info.setName(name);
                        info.setAddedTime(addedTime);
                        info.setVideo(true);
                        //过滤文件只是MP4的
                        if("video/mp4".equals(mimeType)){
                            list.add(info);
                        }


                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if(list!=null){
            //按加入时间从大到小排列
            Comparator<VideoItemInfo> comp = new AddedTimeComparator();
            // A date string that Long.valueOf cannot parse throws from the comparator. The
            // exception is caught and the list is returned with no guaranteed order.
            try {
                Collections.sort(list, comp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Orders newest first: added times 200 and 100 compare as -1, so the item with 200 comes
     * first.
     */
    private class AddedTimeComparator implements Comparator<VideoItemInfo> {
        /**
         * Uses the two VideoItemInfo record's added time value to compare, return 1, 0, -1 or equals.
         */
        @Override
        public int compare(VideoItemInfo file1, VideoItemInfo file2)
        {
            String time1=file1.getAddedTime();
            String time2=file2.getAddedTime();

            long t1=0;
            long t2=0;

            // A null time counts as 0.
            if(time1!=null){
                t1=Long.valueOf(time1);
            }
            if(time2!=null){
                t2=Long.valueOf(time2);
            }
            //由大到小排列
            if (t1 > t2) {
                return -1;
            }
            else if (t1 < t2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
