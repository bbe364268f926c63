package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * Lists the saved drafts: each draft is a folder of numbered snapshot files inside the draft
 * folder of the app's files.
 */
public class ProjectDraftManager {

	private static ProjectDraftManager instance;
	private volatile List<ProjectDraft> drafts = Collections.emptyList();

	public static synchronized ProjectDraftManager getInstance() {
		if (instance == null) {
			instance = new ProjectDraftManager();
		}
		return instance;
	}

	/**
	 * The folder holding one sub-folder per draft; made when missing.
	 */
	public String getDraftFolder() {
		File folder = new File(AppContextHolder.context.getFilesDir(), "drafts");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/**
	 * Reads the draft folders again, the most recently changed first. A folder without any
	 * snapshot yet holds no project and is left out.
	 */
	public void searchNativeDrafts() {
		File[] folders = new File(getDraftFolder()).listFiles(File::isDirectory);
		List<ProjectDraft> found = new ArrayList<ProjectDraft>();
		if (folders != null) {
			Arrays.sort(folders, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File folder : folders) {
				ProjectDraft draft = ProjectDraft.OpenDraft(folder.getAbsolutePath());
				if (draft.getDraftCount() > 0) {
					found.add(draft);
				}
			}
		}
		drafts = found;
	}

	public int getCount() {
		return drafts.size();
	}

	/**
	 * The draft at index in the last search; null outside the list.
	 */
	public ProjectDraft getDraft(int index) {
		List<ProjectDraft> list = drafts;
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Takes a draft out of the list; its files are deleted by the draft itself.
	 */
	public synchronized void delProjectDraft(ProjectDraft draft) {
		List<ProjectDraft> list = new ArrayList<ProjectDraft>(drafts);
		list.remove(draft);
		drafts = list;
	}
}
