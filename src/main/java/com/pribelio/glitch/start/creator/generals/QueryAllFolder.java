/*
 * Builds gallery lists from the device media store, reading images first and then videos through
 * ContentResolver queries on external content. getAllGallery flattens every image and video into
 * one date-sorted list of PictureFacer entries and formats each size with convertStringToByte.
 * queryAllVideo groups both media kinds into one AlbumFolder entry per directory.
 * getAllVideoByFolder lists the individual files whose bucket name matches a given folder. Every
 * query wraps its cursor loop in try/catch/finally, so a failed read is logged and the cursor is
 * still closed.
 */
package com.pribelio.glitch.start.creator.generals;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.glitch.start.creator.modelss.AlbumFolder;
import com.pribelio.glitch.start.creator.modelss.PictureFacer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class QueryAllFolder {

    /**
     * Collects every image and every video into one list, each tagged "Photo" or "Video", sorted
     * by date taken. A failure in one query's loop only stops that loop; items already added stay
     * in the list and the other query still runs.
     */
    public static ArrayList<PictureFacer> getAllGallery(Activity context) {

        ArrayList<PictureFacer> picItems = new ArrayList<>();

        //GET ALL IMAGES
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.SIZE
        };
        Cursor cursor = context.getContentResolver().query(allImagesuri, projection, null, null, null);
        try {
            if (cursor != null) {
                // On an empty result moveToFirst returns false and the first getString in the loop
                // throws; the catch below logs it, so the image part adds nothing.
                cursor.moveToFirst();
            }
            do {
                PictureFacer pic = new PictureFacer();
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                int nameRow = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                long dateTakenMillis = cursor.getLong(nameRow);

                // DATE_TAKEN is read as epoch milliseconds, which is what Date expects.
                Date date = new Date(dateTakenMillis);

                pic.setPicturePath(folder);
                pic.setPicturName(name);
                pic.setDateTime(date);
                // The size is stored already formatted, for example 1536 bytes becomes "1.50 KB".
                pic.setPictureSize(convertStringToByte(size));
                pic.setType("Photo");
                picItems.add(pic);


            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //GET ALL VIDEOS
        Uri allVideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection_video = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };
        Cursor videocursor = context.getContentResolver().query(allVideosuri, projection_video, null, null, null);
       try {
           videocursor.moveToFirst();
           do {
               long video_size = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
               long duration = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

               int nameRow_video = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
               long dateTaken_video = videocursor.getLong(nameRow_video);

               Date date_ = new Date(dateTaken_video);

               PictureFacer pic = new PictureFacer();
               pic.setPicturName(videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
               pic.setPicturePath(videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
               pic.setDateTime(date_);
               pic.setPictureSize(convertStringToByte(video_size));
               pic.setType("Video");
               // Only video entries get a duration; image entries keep whatever PictureFacer
               // defaults to.
               pic.setDuration(duration);

               picItems.add(pic);

           } while (videocursor.moveToNext());
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (videocursor != null) {
               videocursor.close();
           }
       }
        // Ascending order, so the oldest item comes first; entries from both queries are mixed by
        // date.
        Collections.sort(picItems, new Comparator<PictureFacer>() {
            @Override
            public int compare(PictureFacer obj1, PictureFacer obj2) {
                return obj1.getDateTime().compareTo(obj2.getDateTime());
            }
        });
        return picItems;
    }

    //this formates the bytes
    public static String convertStringToByte(long value) {
        DecimalFormat format = new DecimalFormat("0.00");
        String sizeString;
        if (value < 1024) {
            sizeString = value + " B";
        } else if (value < 1024 * 1024) {
            if(value == 1024)
                sizeString = 1 + " KB";
            else
                sizeString = format.format((float) ((double) value / 1024)) + " KB";
        } else if (value < 1024 * 1024 * 1024) {
            if(value == 1024 * 1024)
                sizeString = 1 + " MB";
            else
                sizeString = format.format((float) ((double) value / (1024 * 1024))) + " MB";
        } else {
            if(value == 1024 * 1024 * 1024)
                sizeString = 1 + " GB";
            else
                sizeString = format.format((float) ((double) value / (1024 * 1024 * 1024))) + " GB";
        }
        return sizeString;
    }

    /**
     * Groups every image and then every video into one AlbumFolder per directory, building the
     * directory path from the file path and its bucket name. picPaths is shared by both loops, so
     * a directory holding both images and videos yields a single entry. The first file seen sets
     * that entry's date and size. Each later file in the same directory only bumps the count and
     * replaces the first picture.
     */
    public static ArrayList<AlbumFolder> queryAllVideo(Activity context) {

        ArrayList<AlbumFolder> picFolders = new ArrayList<>();
        // Parallel to picFolders: holds each directory path already turned into an entry, so
        // contains() decides whether a file opens a new folder or joins an existing one.
        ArrayList<String> picPaths = new ArrayList<>();

        //to get all images
        Uri allImagesuri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.SIZE
        };
        Cursor cursor = context.getContentResolver().query(allImagesuri, projection, null, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                AlbumFolder picFolder = new AlbumFolder();

                String folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String datapath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                long dataSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                int nameRow = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                long dateTakenMillis = cursor.getLong(nameRow);


                Date date = new Date(dateTakenMillis);

                // Formats the date taken as day, month and year, for example "05, 03 2021".
                SimpleDateFormat formatter = new SimpleDateFormat("dd, MM yyyy");
                String currentDate = formatter.format(date);
                picFolder.setDirectory(true);

                // Rebuilds the directory from the file path and its bucket name. For example,
                // "/storage/emulated/0/DCIM/Camera/a.jpg" with bucket "Camera" gives
                // "/storage/emulated/0/DCIM/Camera/". If the bucket name is missing from the path,
                // pos is -1 and the row is skipped.
                int pos = datapath.lastIndexOf(folder + "/");
                if (pos < 0) {
                    // In a do-while, continue jumps to the moveToNext() condition, so the
                    // unmatched row is skipped rather than retried.
                    continue;
                }
                String substring = datapath.substring(0, pos);
                String path = substring + folder + "/";

                // The first file of a directory creates the entry with a count of one.
                if (!picPaths.contains(path)) {

                    picPaths.add(path);

                    picFolder.setPath(path);
                    picFolder.setFolderName(folder);
                    picFolder.setFirstPic(datapath);//if the folder has only one picture this line helps to set it as first pic
                    picFolder.addpics();
                    picFolder.setDate(currentDate);
                    picFolder.setSize(dataSize);
                    picFolders.add(picFolder);
                } else {
                    // Scans for the entry with the same path. Because setFirstPic runs on every
                    // later file, the stored first picture ends up being the last file of that
                    // folder in cursor order.
                    for (int i = 0; i < picFolders.size(); i++) {
                        if (picFolders.get(i).getPath().equals(path)) {
                            picFolders.get(i).setFirstPic(datapath);
                            picFolders.get(i).addpics(); // to calculate the total number of pics in the folder
                            picFolder.setNumberOfPics(i);
                        }
                    }
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //get all videos
        Uri allVideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection_video = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.SIZE
        };
        Cursor videocursor = context.getContentResolver().query(allVideosuri, projection_video, null, null, null);
        try {
            if (videocursor != null) {
                videocursor.moveToFirst();
            }
            do {
                AlbumFolder picFolder = new AlbumFolder();

                String name_folder = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                String datapath = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                long dataSize = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                int nameRow_video = videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                long dateTaken_video = videocursor.getLong(nameRow_video);


                Date date_ = new Date(dateTaken_video);

                SimpleDateFormat formatter_ = new SimpleDateFormat("dd, MM yyyy");
                String currentDate_ = formatter_.format(date_);

                // Set before the duplicate check, but it only reaches the result when this file
                // opens a new folder entry.
                picFolder.setDate(currentDate_);
                picFolder.setDirectory(true);

                // Same directory rebuild as in the image loop, for example
                // "/storage/emulated/0/Movies/clip.mp4" with bucket "Movies" gives
                // "/storage/emulated/0/Movies/".
                int pos = datapath.lastIndexOf(name_folder + "/");
                String substring = datapath.substring(0, pos);
                String path = substring + name_folder + "/";

                if (!picPaths.contains(path)) {
                    picPaths.add(path);
                    picFolder.setPath(path);
                    picFolder.setFolderName(name_folder);
                    picFolder.setFirstPic(datapath);//if the folder has only one picture this line helps to set it as first pic
                    picFolder.addpics();
                    picFolder.setSize(dataSize);
                    picFolders.add(picFolder);
                } else {
                    for (int i = 0; i < picFolders.size(); i++) {
                        if (picFolders.get(i).getPath().equals(path)) {
                            picFolders.get(i).setFirstPic(datapath);
                            picFolders.get(i).addpics(); // to calculate the total number of pics in the folder
                            picFolder.setNumberOfPics(i);
                        }
                    }
                }
            } while (videocursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videocursor != null) {
                videocursor.close();
            }
        }
        return picFolders;
    }

    /**
     * Returns one non-directory AlbumFolder per image and per video whose bucket is named
     * folderName. The images come first, in cursor order. Each entry's folder name holds the
     * file's display name, and its path holds the full file path.
     */
    public static ArrayList<AlbumFolder> getAllVideoByFolder(Activity context, String folderName) {
        ArrayList<AlbumFolder> newVideos = new ArrayList<>();

        //to get all images
        Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.SIZE
        };

        // Only files whose folder is named folderName exactly: "Camera" leaves out ".../Camera2/".
        Cursor cursor = context.getContentResolver().query(allImagesuri, projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? ", new String[]{folderName}, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                AlbumFolder photosModel = new AlbumFolder();

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String datapath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                photosModel.setFolderName(name);
                photosModel.setPath(datapath);

                photosModel.setDirectory(false);

                newVideos.add(photosModel);

            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //get all videos
        Uri allVideosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection_video = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_TAKEN
        };
        // The same exact bucket-name filter as the image query, bound as a selection argument
        // rather than concatenated.
        Cursor videocursor = context.getContentResolver().query(allVideosuri, projection_video, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ", new String[]{folderName}, null);
        try {
            videocursor.moveToFirst();
            do {
                AlbumFolder photosModel_video = new AlbumFolder();

                photosModel_video.setFolderName(videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                photosModel_video.setPath(videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                photosModel_video.setDirectory(false);
                newVideos.add(photosModel_video);

            } while (videocursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videocursor != null) {
                videocursor.close();
            }
        }

        return newVideos;
    }

}
