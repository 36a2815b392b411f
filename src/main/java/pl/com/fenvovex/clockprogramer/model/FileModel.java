package pl.com.fenvovex.clockprogramer.model;

/**
 * A saved configuration file: the name of its parent directory, its file name and absolute path.
 */
public class FileModel {

    private String dir;
    private String fileName;
    private String path;

    public FileModel(String dirName, String fileName) {
        this.dir = dirName;
        this.fileName = fileName;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
