/*
 * Keeps an undo and redo history of project snapshots on disk, one serialized ProjectMemento per
 * file inside a draft folder. Files are named by a four-digit index starting at 0001, so index 3
 * is stored as "0003". draftCount is the number of snapshot files and nowDraftIndex is the one
 * currently shown. pushMemento appends a snapshot, undoMemento and reUndoMemento move the index
 * and reload that file, and replaceLatestMemento overwrites the current one. The last loaded or
 * written snapshot is cached in nowProjectMemento.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

public class ProjectDraft {

	/**
	 * Cache of the snapshot at nowDraftIndex. getNowMemento loads it lazily, and pushMemento and
	 * findMementoByIndex refresh it.
	 */
	private ProjectMemento nowProjectMemento;
	private String draftPath;
	private String draftName;
	/**
	 * Index of the highest snapshot file. It is counted from the folder on open and then kept in
	 * step by pushMemento.
	 */
	private int draftCount;
	/**
	 * Current position in the history, from 0 (nothing saved yet) up to draftCount. Entries above
	 * it are redo steps.
	 */
	private int nowDraftIndex;
	private boolean isNoResource;
	public static ProjectDraft CreateNewDraft()
	{
		return new ProjectDraft();
	}
	public static ProjectDraft OpenDraft(String draftPath)
	{
		return new ProjectDraft(draftPath);
	}
	
	private ProjectDraft()
	{
		createProjectDraftPath();
		format = new DecimalFormat("0000");
	}
	private ProjectDraft(String path)
	{
		draftPath = path;
		// A null or empty path is rejected before any file work, using NullPointerException for
		// both cases.
		if(path == null || "".equals(path))
			throw new NullPointerException(" draftPath is null ");
		// The draft name is the last path segment, so "/drafts/1700" gives "1700".
		draftName = path.substring(draftPath.lastIndexOf("/")+1, path.length());
		format = new DecimalFormat("0000");
		File file = new File(draftPath);
		// Opening a folder that does not exist creates it, which leaves a count of zero.
		if(!file.exists())file.mkdirs();
		File[] fs = file.listFiles();
		if(fs!=null)draftCount=fs.length;
		nowDraftIndex = draftCount;
	}
	private void createProjectDraftPath() {
		
		// A new draft is named by the current time in milliseconds and placed under the manager's
		// draft folder.
		draftName = "" + System.currentTimeMillis();
		draftPath = ProjectDraftManager.getInstance().getDraftFolder()+"/"+draftName;
		File file = new File(draftPath);
		if(!file.exists())file.mkdirs();
		File[] fs = file.listFiles();
		if(fs!=null)draftCount=fs.length;
		nowDraftIndex = draftCount;
	}
	DecimalFormat format;
	/**
	 * Deletes every file below delpath, recursing into subfolders and deleting each emptied one.
	 * The folder itself stays in place. It returns false when the path is missing or is a plain
	 * file.
	 */
	private boolean delAllFile(String delpath) {
		synchronized (this) {
			File file = new File(delpath);
			boolean isfile = false;
			if (file.exists()) {
				if (!file.isDirectory()) {
					return false;
				}
				String[] filelist = file.list();
				File temp = null;
				for (int i = 0; i < filelist.length; i++) {
					if (delpath.endsWith(File.separator)) {
						temp = new File(delpath + filelist[i]);
					} else {
						temp = new File(delpath + File.separator + filelist[i]);
					}
					if (temp.isFile()) {
						temp.delete();
					}
					if (temp.isDirectory()) {
						delAllFile(delpath + "/" + filelist[i]);// 递归删除文件夹里面的文件
						delFolder(delpath + "/" + filelist[i]);
						isfile = true;
					}
				}
				return isfile;
			}
		}
		return false;
	}
	/**
	 * Clears the folder's contents with delAllFile and then deletes the folder itself. Exceptions
	 * are printed, not thrown.
	 */
	private void delFolder(String folderPath) {
		synchronized (this) {
			try {
				delAllFile(folderPath);
				String filePath = folderPath.toString();
				File myFilePath = new File(filePath);
				myFilePath.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A draft counts as damaged when its current snapshot cannot be loaded from disk.
	 */
	public boolean checkDamage(){
		return getNowMemento()==null;
	}
	
	public void delProjectDraft()
	{
		delFolder(draftPath);
	}
	public ProjectMemento findMementoByIndex(int index)
	{
		synchronized (this) {
			// Snapshot files start at index 1, so zero or below means there is nothing to load.
			if(index <= 0)return null;
			Object obj = null;
			ObjectInputStream in = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(draftPath+"/"+format.format(index));
				in = new ObjectInputStream(fis);
				obj = in.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}finally{
				if(in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				else if(fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			// A read failure or a file holding another type returns null. The previous cache is
			// then left untouched.
			if(!(obj instanceof ProjectMemento))return null;
			
			nowProjectMemento =(ProjectMemento) obj;
			return nowProjectMemento;
		}
	}
	
	public int getDraftCount() {
		return draftCount;
	}
	public String getDraftName() {
		return draftName;
	}
	public int getNowDraftIndex() {
		return nowDraftIndex;
	}
	public ProjectMemento getNowMemento() {
		synchronized (this) {
			// The first call after opening a draft reads file nowDraftIndex from disk. Later calls
			// return the cached snapshot.
			if(nowProjectMemento == null)
				findMementoByIndex(nowDraftIndex);
			return nowProjectMemento;
		}
	}
	public String getSaveVideoPath()
	{
		ProjectMemento memento = getNowMemento();
		return memento!=null ? memento.getSaveVideoPath(): null;
	}
	public long getTime()
	{
		ProjectMemento memento = getNowMemento();
		return memento!=null ? memento.getDuration():0;
	}
	public void pushMemento(ProjectMemento projectMemento)
	{
		synchronized (this) {
			// Saving after an undo drops the redo tail. With index 2 and count 5, files 0003 to
			// 0005 are deleted and the count becomes 2. The new snapshot is then written as 0003.
			if(nowDraftIndex < draftCount){
				for(int i=nowDraftIndex+1;i<=draftCount;i++)
				{
					File file = new File(draftPath+"/"+format.format(i));
					if(file.exists()){
						file.delete();
					}
				}
				draftCount = nowDraftIndex;
			}
			draftCount++;
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(draftPath+"/"+format.format(draftCount)));
				oos.writeObject(projectMemento);
				oos.flush();
				// The index advances and the cache updates only once the write has succeeded.
				nowDraftIndex++;
				nowProjectMemento = projectMemento;
				
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(oos!=null)
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
	public ProjectMemento reUndoMemento()
	{
		synchronized (this) {
			// Redo is only possible while entries above the current index remain.
			if(nowDraftIndex >= getDraftCount())return null;
			return findMementoByIndex(++nowDraftIndex);
		}
	}
	public void replaceLatestMemento(ProjectMemento projectMemento){
		synchronized (this) {
			// Stepping back one before pushing makes the push overwrite the current file. With
			// index 4 and count 4, the index drops to 3, file 0004 is deleted, and the new
			// snapshot is written as 0004. With index 0 it simply saves the first snapshot.
			if(nowDraftIndex > 0)nowDraftIndex--;
			pushMemento(projectMemento);
		}
	}
	public ProjectMemento undoMemento()
	{
		synchronized (this) {
			// Undo stops at index 1, so the first snapshot always stays as the earliest state. The
			// index moves only if the earlier file loads.
			if(nowDraftIndex <= 1)return null;
			ProjectMemento memento = findMementoByIndex(nowDraftIndex - 1);
			if(memento != null)nowDraftIndex--;
			return memento;
		}
	}
}
