/*
 * Keeps one shared draft in a static field and runs save, replace, undo and redo against it on a
 * new background thread each time. Save and replace take a snapshot from the VideoProject and push
 * it into the draft. Undo and redo fetch a snapshot from the draft and restore the project from
 * it. The draft must be set with SetProjectDraft first; while it is null every operation does
 * nothing.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.VideoProject;

public class ProjectDraftHolder {

	private static ProjectDraft projectDraft;
	public static void SetProjectDraft(ProjectDraft projectDraft1)
	{
		projectDraft = projectDraft1;
	}
	public static ProjectDraft GetProjectDraft()
	{
		return projectDraft;
	}
	public static void SaveMementosToDraft(final VideoProject videoProject,final DraftOperateListener listener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The static draft is read once into a local, so a SetProjectDraft call made
				// during the run does not switch drafts midway.
				final ProjectDraft draft = projectDraft;
				if(draft!=null && videoProject!=null){
					ProjectMemento memento = null;
					// The project stays locked while the snapshot is pushed, so it cannot change
					// between capture and save.
					synchronized (videoProject) {
						memento = videoProject.createMemento();
						if(memento!=null){
							synchronized (draft) {
								draft.pushMemento(memento);
							}
						}
					}
				}
				// The listener is called after every save attempt, even when nothing was saved.
				if(listener!=null)listener.draftOperateFinish();
			}
		}).start();
	}
	public static void ReplaceLatestMemento(final VideoProject videoProject){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ProjectDraft draft = projectDraft;
				if(draft!=null && videoProject!=null){
					ProjectMemento memento = null;
					// The project lock is released before the draft is locked, so this path never
					// holds both locks at once.
					synchronized (videoProject) {
						memento = videoProject.createMemento();
					}
					if(memento!=null){
						synchronized (draft) {
							draft.replaceLatestMemento(memento);
						}
					}
				}
			}
		}).start();
	}
	public static void UndoOperation(final VideoProject videoProject,final DraftOperateListener listener)
	{
		if(projectDraft != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ProjectDraft draft = projectDraft;
					if(draft!=null && videoProject!=null){
						ProjectMemento memento;
						synchronized (draft) {
							memento = draft.undoMemento();
						}
						// The listener fires only when a snapshot was found and restored, so at
						// the end of the history it is never called.
						if(memento !=null){
							synchronized (videoProject) {
								videoProject.restoreFromMemento(memento);
							}
							if(listener!=null)listener.draftOperateFinish();
						}
					}
				}
			}).start();
		}
	}
	
	public static void ReUndoOperation(final VideoProject videoProject,final DraftOperateListener listener){
		if(projectDraft != null)
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ProjectDraft draft = projectDraft;
					if(draft!=null && videoProject!=null){
						ProjectMemento memento;
						synchronized (draft) {
							memento = draft.reUndoMemento();
						}
						if(memento !=null){
							synchronized (videoProject) {
								videoProject.restoreFromMemento(memento);
							}
							if(listener!=null)listener.draftOperateFinish();
						}
					}
				}
			}).start();
		}
	}
	
	public interface DraftOperateListener{
		/******
		 * 撤销操作完成，在子线程回调
		 */
		public void draftOperateFinish();
	}
}
