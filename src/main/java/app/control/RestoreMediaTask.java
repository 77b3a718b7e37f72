/*
 * Runnable that copies one file from sourceFolder into folderPath under the same name, unless that
 * copy already exists or the name without its first character is recorded in the deleted-media
 * table. After a copy it posts a recovery notification titled with destFolder and calls
 * MediaUtils.markNotified. If the copy already exists it shows a toast and marks instead. It
 * replaces the MediaUtils dbHelper and notificationHelper on each run and logs file errors through
 * MediaUtils.exceptionLogger, which has to be set beforehand.
 */
package app.control;

import android.content.Context;
import android.widget.Toast;

import media.util.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RestoreMediaTask implements Runnable {
    public final Context context;
    public final String fileName;
    public final String folderPath;
    public final String sourceFolder;
    public final String destFolder;

    public RestoreMediaTask(String folderPath, String fileName, Context ctx, String sourceFolder, String destFolder) {
        this.folderPath = folderPath;
        this.fileName = fileName;
        this.context = ctx;
        this.sourceFolder = sourceFolder;
        this.destFolder = destFolder;
    }

    @Override
    public void run() {
        try {
            String fileToSave = folderPath + "/" + fileName;
            File file = new File(fileToSave);
            if (file.exists()) {
                // The toast requires run to execute on a thread with a Looper, such as the main
                // thread.
                Toast.makeText(context, "Chat bin has notified you already", Toast.LENGTH_LONG).show();
                MediaUtils.markNotified(context, "del_media");
            } else {
                MediaUtils.dbHelper = new DatabaseHelper(context);
                // substring(1) drops the first character, so for abc.jpg the lookup uses bc.jpg;
                // an empty fileName throws StringIndexOutOfBoundsException, which neither catch
                // handles.
                if (MediaUtils.dbHelper.isMediaNew(fileName.substring(1))){
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // try-with-resources closes both streams even when a read or write fails; a
                    // 2500-byte file is copied in reads of 1024, 1024 and 452 bytes before read
                    // returns -1.
                    try (InputStream in = new FileInputStream(sourceFolder + "/" + fileName);
                         OutputStream out = new FileOutputStream(fileToSave)) {
                        byte[] buf = new byte[1024];
                        int length;
                        while ((length = in.read(buf)) != -1) {
                            out.write(buf, 0, length);
                        }
                        out.flush();
                    }
                    MediaUtils.notificationHelper = new NotificationHelper(context);
                    MediaUtils.notificationHelper.showNotification(fileToSave, destFolder);
                    MediaUtils.markNotified(context, "del_media");
                }
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first; both
            // branches log the same message.
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
            MediaUtils.exceptionLogger.logException(context.getClass().getSimpleName()+":: Line no."+ln+"::"+ex.toString());
        } catch (IOException ex) {
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
            MediaUtils.exceptionLogger.logException(context.getClass().getSimpleName()+":: Line no."+ln+"::"+ex.toString());
        }
    }
}
