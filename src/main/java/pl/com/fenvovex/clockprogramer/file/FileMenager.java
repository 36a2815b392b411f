/*
 * Stores device configurations and backups as .pcz files in conf/<device> and backup/<alias>
 * folders under the app's external files directory, and reads them back. Each file holds one
 * Java-serialized String: writes wrap the model with ObjectSerializerUtils.objectToString, and
 * reads unwrap that String through a ModelInputStream before stringToObject decodes the model from
 * it. A loaded model gets a fresh Statistic and a changePrivateFieldToObject call, and any read
 * failure yields null. Before each backup write, the backup folder is renamed to the clock's
 * current alias.
 */
package pl.com.fenvovex.clockprogramer.file;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.FileModel;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.utils.PreferencesUtils;

public class FileMenager {

    private static final String FILE_EXTENSION = ".pcz";
    /**
     * Computed once at class load from PczConfiguratorApp.getInstance(), so the application
     * instance must exist before this class is first used.
     */
    public static final String PATH_TO_SD = getSDPath() + "/pczconfigurator";
    public static final String PATH_TO_CONF = PATH_TO_SD + "/conf";
    public static final String PATH_TO_BACKUP = PATH_TO_SD + "/backup";

    private static String getSDPath() {
        return PczConfiguratorApp.getInstance().getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Walks PATH recursively into a flat list of plain files, each tagged with its parent folder's
     * name, the device folder for conf/<device>/x.pcz; a missing or unreadable folder makes
     * listFiles return null, and the folder is then created and the list stays empty.
     */
    public static List<FileModel> getFiles(String PATH) {
        List<FileModel> files = new ArrayList<FileModel>();

        Log.d("Files", "Path: " + PATH);
        File fPath = new File(PATH);
        File listedFiles[] = fPath.listFiles();
        if (listedFiles != null) {
            Log.d("Files", "Size: " + listedFiles.length);

            for (int i = 0; i < listedFiles.length; i++) {
                if (!listedFiles[i].isDirectory()) {
                    FileModel model = new FileModel(listedFiles[i].getParentFile().getName(), listedFiles[i].getName());
                    model.setPath(listedFiles[i].getAbsolutePath());
                    files.add(model);
                    Log.d("Files", "parent name: " + listedFiles[i].getParentFile().getName() + " FileName:" + listedFiles[i].getName());
                } else {
                    files.addAll(getFiles(listedFiles[i].getAbsolutePath()));
                }
            }
        } else {
            fPath.mkdirs();
        }
        return files;
    }

    /**
     * For a directory, the entries directly inside it are deleted first, because File.delete fails
     * on a non-empty directory; a nested non-empty folder is not emptied, so the final delete then
     * returns false.
     */
    public static boolean deleteFile(String PATH, FileModel fileModel) {
        File fPath = new File(fileModel.getPath());
        if (fPath.isDirectory()) {
            for (File file : fPath.listFiles()) {
                file.delete();
            }
        }
        Log.d("Files", "remove file: " + fPath.getAbsolutePath());
        return fPath.delete();
    }

    /**
     * Same one-level removal for a path given as text, returning the result of the final delete.
     */
    public static boolean deleteFile(String PATH) {
        File fPath = new File(PATH);
        if (fPath.isDirectory()) {
            for (File file : fPath.listFiles()) {
                file.delete();
            }
        }
        Log.d("Files", "remove file: " + fPath.getAbsolutePath());
        return fPath.delete();
    }

    public static DeviceModel getConfFromFile(String PATH) {
        Log.d("FILE", "get model from :" + PATH);
        DeviceModel model = null;
        File aFile = new File(PATH);
        if (aFile.exists()) {
            Log.d("FILE", "start read");
            try (FileInputStream fis = new FileInputStream(aFile);
                 ObjectInputStream ois = new ObjectSerializerUtils.ModelInputStream(fis)) {
                // The file holds a serialized String of Base64 text; the model is decoded from
                // that text in a second pass.
                String data = (String) ois.readObject();

                model = ObjectSerializerUtils.stringToObject(data, DeviceModel.class);
                // If stringToObject returns null, this call throws a NullPointerException that the
                // last catch logs, so the method returns null as for any other failure.
                model.setStatistic(new Statistic());
                model.changePrivateFieldToObject();

                Log.d("FILE", "read completed");
            } catch (FileNotFoundException e) {
                Log.e("FILE", "not found file");
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                Log.e("FILE", "stream corrupted");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("FILE", "io");
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                Log.e("FILE", "class not found");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("FILE", "not a configuration", e);
            }
        } else {
            Log.d("FILE", "file not exist");
        }
        return model;
    }

    public static DeviceModel getConfFromFile(Uri uri, Context context) {
        Log.d("FILE", "get model from : " + uri.getPath() + "\n " + uri.getEncodedPath());
        DeviceModel model = null;
        Log.d("FILE", "start read");
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             ObjectInputStream ois = new ObjectSerializerUtils.ModelInputStream(is)) {
            String data = (String) ois.readObject();

            model = ObjectSerializerUtils.stringToObject(data, DeviceModel.class);
            model.setStatistic(new Statistic());
            model.changePrivateFieldToObject();
            model.setManualModeSecondPrev(model.isManualModeSecondPrev());
            model.setManualModePrev(model.isManualModePrev());
            Log.d("FILE", "read completed");
        } catch (FileNotFoundException e) {
            Log.e("FILE", "not found file");
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            Log.e("FILE", "stream corrupted");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("FILE", "io");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e("FILE", "class not found");
            e.printStackTrace();
        } catch (ClassCastException e) {
            Log.e("FILE", "not found class", e);
        } catch (Exception e) {
            Log.e("FILE", "not found class", e);
        }

        return model;
    }

    /**
     * The default name is conf/<device>/<serial>_<timestamp>.pcz, so each save makes a new file.
     */
    public static boolean createConfToFile(DeviceModel model) {
        return createConfToFile(model, PATH_TO_CONF + "/"
                + model.getDevice() + "/" +
                model.getSerialNumber() + "_"
                + DateFormat.format("yyyy.MM.dd-kk.mm.ss", new Date()) + FILE_EXTENSION);
    }

    /**
     * Same layout with a caller-chosen name; getFilePath below leaves out the timestamp, so saving
     * twice to its path overwrites one file.
     */
    public static String getFilePathWithDate(DeviceModel model, String fileName) {
        return PATH_TO_CONF + "/"
                + model.getDevice() + "/"
                + fileName + "_"
                + DateFormat.format("yyyy.MM.dd-kk.mm.ss", new Date()) + FILE_EXTENSION;
    }

    public static String getFilePath(DeviceModel model, String fileName) {
        return PATH_TO_CONF + "/"
                + model.getDevice() + "/"
                + fileName + FILE_EXTENSION;
    }

    /**
     * Creates missing parent folders and the file, then truncates and rewrites it; any exception,
     * including the IOException createNewFile throws when mkdirs failed, is logged and gives
     * false.
     */
    public static boolean createConfToFile(DeviceModel model, String path) {
        try {
            File aFile = new File(path);
            if (!aFile.exists()) {
                if (!aFile.getParentFile().exists()) {
                    aFile.getParentFile().mkdirs();
                }
                if (!aFile.createNewFile()) {
                    throw new IOException("Unable to create file");
                }
            }
            try (FileOutputStream fos = new FileOutputStream(aFile);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                // The Base64 String is written rather than the model, so a reader must read a
                // String back first.
                os.writeObject(ObjectSerializerUtils.objectToString(model));
            }
        } catch (Exception e) {
            Log.e("TEST", "error write file ", e);
            return false;
        }

        return true;
    }

    public static boolean createBackupToFile(Context ctx, DeviceModel model) {
        try {

            // Renaming first moves a folder still named by serial number to the current alias, so
            // the new backup lands beside the earlier ones.
            renameBackupDir(ctx, model.getSerialNumber());
            String path = PATH_TO_BACKUP + "/"
                    + PreferencesUtils.getDeviceAlias(ctx, model.getSerialNumber()) + "/"
                    + DateFormat.format("yyyy.MM.dd-kk.mm.ss", new Date())
                    + FILE_EXTENSION;

            File aFile = new File(path);
            if (!aFile.exists()) {
                if (!aFile.getParentFile().exists()) {
                    aFile.getParentFile().mkdirs();
                }
                if (!aFile.createNewFile()) {
                    throw new IOException("Unable to create file");
                }
            }
            try (FileOutputStream fos = new FileOutputStream(aFile);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(ObjectSerializerUtils.objectToString(model));
            }
        } catch (Exception e) {
            // Failures return false without logging.
            return false;
        }
        return true;
    }

    /**
     * Moves backup/<serial> to backup/<alias>; the rename result is ignored, so a missing folder
     * or an alias equal to the serial leaves things as they are.
     */
    public static void renameBackupDir(Context ctx, String serialNumber) {
        renameBackupDir(ctx, serialNumber, serialNumber);
    }

    /** Renames the backup folder dirName (the serial or a former alias) to the clock's current alias. */
    public static void renameBackupDir(Context ctx, String serialNumber, String dirName) {
        File fPath = new File(PATH_TO_BACKUP + "/" + dirName);
        fPath.renameTo(new File(PATH_TO_BACKUP + "/" + PreferencesUtils.getDeviceAlias(ctx, serialNumber)));
    }

}
