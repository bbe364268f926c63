/*
 * Builds a newest-first list of the video and audio files that sit directly in one folder. It
 * queries the media store's video and audio tables with the same path filter and turns each row
 * into a VideoItemInfo. The folder is the configured custom path when one is set, otherwise a
 * folder under external storage. Videos are kept only when their MIME type is video/mp4, all audio
 * rows are kept, and the comparator sorts every item by its stored added time. Deleting an item
 * removes the file and asks the media scanner to scan its path.
 */
package com.pribelio.glitch.start.creator.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class StudioInfoProvider {
	private Context context;

	public StudioInfoProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * The scan broadcast is sent even when the file was already missing, so the media scanner is
	 * asked to look at that path either way.
	 */
	public void deleteVideoItemInfo(VideoItemInfo info){
		File delFile = new File(info.getPath());
		if(delFile.exists()){
			delFile.delete();
		}
		
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri uri = Uri.fromFile(delFile);
	    intent.setData(uri);
	    this.context.sendBroadcast(intent);
	}
	
	/**
	 * Returns an empty list rather than null when the context is null, when there is no external
	 * storage directory, or when the outer catch handles an exception.
	 */
	public List<VideoItemInfo> getList() {
		try {
			if (context != null) {
				Cursor cursor = null;
					File sdPath = Environment.getExternalStorageDirectory();
					if(sdPath==null)
						return new ArrayList<VideoItemInfo>();
					// A non-empty custom path takes precedence, and this branch returns before the
					// default folder is built.
					if(AppContextHolder.customPath!=null && !AppContextHolder.customPath.equals("")){
						String path = AppContextHolder.customPath;
						// The two LIKE patterns keep only files directly in the folder: with path
						// /sdcard/X, /sdcard/X/a.mp4 matches, while /sdcard/X/sub/b.mp4 also
						// matches the excluded /sdcard/X/%/% and is dropped.
						String as =  MediaStore.Video.Media.DATA + " LIKE ? AND "+MediaStore.Video.Media.DATA+" NOT LIKE ?";
						String[] asArgs = new String[]{path + "%", path + "/%/%"};
						cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, as, asArgs, null);
						List<VideoItemInfo> arrayList = null;
						if(cursor!=null){
							arrayList = new ArrayList<VideoItemInfo>();
							try {
								cursor.moveToFirst();
								if(cursor.getCount()==0){
									cursor.close();
								}else{
									do {
										initVideoCursor(cursor,arrayList);
									} while (cursor.moveToNext());
									cursor.close();
								}
							} catch (Exception e) {
								// If reading the video rows fails, the videos collected so far are
								// returned sorted and the audio query is skipped.
								e.printStackTrace();
								cursor.close();
								if (arrayList.size() > 1) {
									try {
										Collections.sort(arrayList, new SortComparator());
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
								return arrayList;
							}
						}
						// The same selection string and arguments filter the audio table.
						Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, as, asArgs, null);
						List<VideoItemInfo> audioList = null;
						if(audioCursor!=null){
							audioList = new ArrayList<VideoItemInfo>();
							audioCursor.moveToFirst();
							if(audioCursor.getCount()==0){
								audioCursor.close();
							}else{
								try {
									do {
										initAudioCursor(audioCursor, audioList);
									} while (audioCursor.moveToNext());
								} finally {
									audioCursor.close();
								}
							}
						}
						// In this branch the audio items come first and the videos are appended
						// after them, before the sort.
						if(audioList==null)
							audioList = new ArrayList<VideoItemInfo>();
						if(arrayList!=null)
							audioList.addAll(arrayList);
						
						// Sorting is skipped for zero or one item because nothing can be out of
						// order.
						if (audioList.size() > 1) {
							Collections.sort(audioList, new SortComparator());
						}
						return audioList;
					}
					
					// Default folder: the external storage root joined with the configured folder
					// name.
					String path = sdPath.getAbsolutePath()+"/"+AppContextHolder.folderName;
					// LIKE premits '%' to be used as a wildcard
					String as =  MediaStore.Video.Media.DATA + " LIKE ? AND "+MediaStore.Video.Media.DATA+" NOT LIKE ?";
					String[] asArgs = new String[]{path + "%", path + "/%/%"};
					cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, as, asArgs, null);
					List<VideoItemInfo> arrayList = null;
					if(cursor!=null){
						arrayList = new ArrayList<VideoItemInfo>();
						cursor.moveToFirst();
						if(cursor.getCount()==0){
							cursor.close();
						}else{
							try {
								do {
									initVideoCursor(cursor, arrayList);
								} while (cursor.moveToNext());
							} finally {
								cursor.close();
							}
						}
					}
					// The audio step has its own catch, so a failure there still returns the
					// videos already read, sorted.
					try {
						Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, as, asArgs, null);
						if(audioCursor!=null){
							// Here the audio items are appended after the videos in the same list.
							if(arrayList==null)
								arrayList = new ArrayList<VideoItemInfo>();	
							audioCursor.moveToFirst();
							if(audioCursor.getCount()==0){
								audioCursor.close();
							}else{
								try {
									do {
										initAudioCursor(audioCursor, arrayList);
									} while (audioCursor.moveToNext());
								} finally {
									audioCursor.close();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(arrayList==null)
							arrayList = new ArrayList<VideoItemInfo>();
						if (arrayList.size() > 1) {
							Collections.sort(arrayList, new SortComparator());
						}
						return arrayList;
					}
					if(arrayList==null)
						arrayList = new ArrayList<VideoItemInfo>();
					if (arrayList.size() > 1) {
						Collections.sort(arrayList, new SortComparator());
					}
					return arrayList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			List<VideoItemInfo> arrayList = new ArrayList<VideoItemInfo>();
			if (arrayList.size() > 1) {
				Collections.sort(arrayList, new SortComparator());
			}
			return arrayList;
		}
		List<VideoItemInfo> arrayList = new ArrayList<VideoItemInfo>();
		if (arrayList.size() > 1) {
			Collections.sort(arrayList, new SortComparator());
		}
		return arrayList;
	}

	/**
	 * Reads one video row. The item is built for every row but added only when the MIME type is
	 * exactly video/mp4.
	 */
	private void initVideoCursor(Cursor cursor,List<VideoItemInfo> videolist) {
		int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
		String videoTitle = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.TITLE));
		String album = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.ALBUM));
		String artist = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.ARTIST));
		String displayName = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.DISPLAY_NAME));
		String mimeType = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.MIME_TYPE));
		String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
		long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED));
		// Duration is read as an int and widened to long.
		long duration = cursor.getInt(cursor
				.getColumnIndexOrThrow(Media.DURATION));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
		VideoItemInfo f = new VideoItemInfo(id, videoTitle, album, artist,
				displayName, mimeType, path, size, duration);
		// The name is the text after the last slash, e.g. /a/b/c.mp4 gives c.mp4; a path with no
		// slash stays whole because lastIndexOf returns -1.
		String name = path.substring(path.lastIndexOf("/") + 1,path.length());
		f.setName(name);
		// DATE_MODIFIED is in seconds, so it is multiplied by 1000 and stored as a string, e.g. 5
		// becomes "5000"; the comparator parses it back into a long.
		f.setAddedTime(String.valueOf(dateModified * 1000));
		f.setVideo(true);
		if("video/mp4".equals(mimeType)){
			videolist.add(f);
		}
	}
	
	/**
	 * Reads rows the same way as initVideoCursor, but marks each item as not a video and adds
	 * every row without a MIME check.
	 */
	private void initAudioCursor(Cursor cursor,List<VideoItemInfo> audiolist) {
		int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
		String videoTitle = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.TITLE));
		String album = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.ALBUM));
		String artist = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.ARTIST));
		String displayName = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.DISPLAY_NAME));
		String mimeType = cursor.getString(cursor
				.getColumnIndexOrThrow(Media.MIME_TYPE));
		String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
		long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED));
		long duration = cursor.getInt(cursor
				.getColumnIndexOrThrow(Media.DURATION));
		long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
		VideoItemInfo f = new VideoItemInfo(id, videoTitle, album, artist,
				displayName, mimeType, path, size, duration);
		String name = path.substring(path.lastIndexOf("/") + 1,path.length());
		f.setName(name);
		f.setAddedTime(String.valueOf(dateModified * 1000));
		f.setVideo(false);
		audiolist.add(f);
	}

	/**
	 * Orders items by their parsed added time, largest first; if either item's time is null, both
	 * compare as 0 and count as equal.
	 */
	private class SortComparator implements Comparator<VideoItemInfo> {

		@Override
		public int compare(VideoItemInfo item1, VideoItemInfo item2) {
			long lastModify1 = 0;
			long lastModify2 = 0;
			String added1 = item1.getAddedTime();
			String added2 = item2.getAddedTime();
			if (added1 != null && added2 != null) {
				lastModify1 = Long.valueOf(added1);
				lastModify2 = Long.valueOf(added2);
			}
			// new -> old
			return lastModify1 > lastModify2 ? -1 : (lastModify1 < lastModify2 ? 1
					: 0);
		}

	}

}
