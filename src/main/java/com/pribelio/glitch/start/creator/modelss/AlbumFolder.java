package com.pribelio.glitch.start.creator.modelss;

/**
 * A folder of pictures and videos (or, with directory false, one file of a folder): its path, name,
 * the picture shown as its cover and how many files it holds.
 */
public class AlbumFolder {
    private boolean directory;
    private String path;
    private String folderName;
    private String firstPic;
    private int numberOfPics = 0;
    private String date;
    private long size;

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    public int getNumberOfPics() {
        return numberOfPics;
    }

    public void setNumberOfPics(int numberOfPics) {
        this.numberOfPics = numberOfPics;
    }

    /** Counts one more file in the folder. */
    public void addpics() {
        this.numberOfPics++;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
