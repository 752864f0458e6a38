/*
 * Packs selected folders under TCMS on external storage into a zip, unpacks such a zip back into
 * TCMS, and moves the app database to and from TCMS/DriveBackup/TCMS.db through DatabaseHelper.
 * ZipFile calls performBackup first, so a fresh database copy is inside the archive.
 * LoginRestoreActivity calls unzip and then restoreBackup, so the database copy extracted from the
 * archive is the one imported. Entry names are paths relative to TCMS, which is how unzip puts the
 * files back in place.
 */
package com.mivitra.Backup;

import android.content.Context;
import android.os.Environment;

import com.mivitra.db.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipCreator {

    /**
     * Kept only to build DatabaseHelper instances.
     */
    public Context context;
    public ZipCreator(Context c){
        context = c;
    }


    /**
     * Walks the folder recursively and names each entry by removing the first basePathLength
     * characters of its path. With parent "/sd/TCMS" (8 characters), "/sd/TCMS/Academy/a.png"
     * becomes "/Academy/a.png", keeping the leading separator. Empty folders produce no entry.
     */
    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {

        final int BUFFER = 2048;

        // listFiles returns null for an unreadable folder, and iterating it throws. Both callers
        // catch that exception and return "".
        File[] fileList = folder.listFiles();
        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte[] data = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(relativePath);
                    entry.setTime(file.lastModified()); // to keep modification time after unzipping
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Each input file is closed after copying. putNextEntry on the next file
                    // closes the current entry.
                    origin.close();
                }
            }
        }
    }
    /**
     * Returns the path of TCMS.zip, or "" on any failure. Only the Students Pics, Staff Pics,
     * Academy and DriveBackup subfolders that exist are included.
     */
    public String ZipFile(){

        // Must run first so that DriveBackup holds the current database copy before it is zipped.
        performBackup();

        final int BUFFER = 2048;
        String sourceFolder = Environment.getExternalStorageDirectory() + "/TCMS";
        String destinationZipFile = Environment.getExternalStorageDirectory() + "/TCMS.zip";

        File sourceFile = new File(sourceFolder);
        File zipFile = new File(destinationZipFile);

        ZipOutputStream zos = null;
        FileOutputStream dest = null;
        try {

            BufferedInputStream origin = null;

            dest = new FileOutputStream(zipFile.toString());
            zos = new ZipOutputStream(
                    new BufferedOutputStream(dest));

            // performBackup has just created TCMS, so normally the directory branch runs. A plain
            // file at that path would be stored as a single entry.
            if (!sourceFile.isDirectory()) {

                byte[] data = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourceFolder);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourceFolder.toString()));
                entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                zos.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zos.write(data, 0, count);
                }

            } else {
                File Students_Pics = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
                File Staff_Pics = new File(Environment.getExternalStorageDirectory() + "/TCMS/Staff Pics");
                File Academy = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
                File DriveBackup = new File(Environment.getExternalStorageDirectory() + "/TCMS/DriveBackup");
                if (Students_Pics.exists()) {
                    zipSubFolder(zos, Students_Pics, Students_Pics.getParent().length());
                }
                if (Staff_Pics.exists()) {
                    zipSubFolder(zos, Staff_Pics, Staff_Pics.getParent().length());
                }
                if (Academy.exists()) {
                    zipSubFolder(zos, Academy, Academy.getParent().length());
                }
                if (DriveBackup.exists()) {
                    zipSubFolder(zos, DriveBackup, DriveBackup.getParent().length());
                }
            }

            // Closing the zip stream also flushes and closes the underlying file stream.
            zos.close();

        } catch (Exception e) {

            e.printStackTrace();
            // On failure both streams are closed and a partial zip may be left on disk.
            if (zos != null) try { zos.close(); } catch (IOException ignored) { }
            if (dest != null) try { dest.close(); } catch (IOException ignored) { }
            return "";
        }

        return zipFile.toString();
    }
    /**
     * Unlike ZipFile, this takes no database copy, packs only Students Pics and Academy, and
     * writes TCMS1.zip.
     */
    public String ZipFile2(){

        final int BUFFER = 2048;
        String sourceFolder = Environment.getExternalStorageDirectory() + "/TCMS";
        String destinationZipFile = Environment.getExternalStorageDirectory() + "/TCMS1.zip";

        File sourceFile = new File(sourceFolder);
        sourceFile.mkdir(); // a new install has no /TCMS yet: zip it empty rather than fail
        File zipFile = new File(destinationZipFile);

        ZipOutputStream zos = null;
        FileOutputStream dest = null;
        try {

            BufferedInputStream origin = null;

            dest = new FileOutputStream(zipFile.toString());
            zos = new ZipOutputStream(
                    new BufferedOutputStream(dest));

            if (!sourceFile.isDirectory()) {

                byte[] data = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourceFolder);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourceFolder.toString()));
                entry.setTime(sourceFile.lastModified()); // to keep modification time after unzipping
                zos.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zos.write(data, 0, count);
                }

            } else {
                File Students_Pics = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
                File Academy = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");

                if (Students_Pics.exists()) {
                    zipSubFolder(zos, Students_Pics, Students_Pics.getParent().length());
                }
                if (Academy.exists()) {
                    zipSubFolder(zos, Academy, Academy.getParent().length());
                }
            }

            zos.close();

        } catch (Exception e) {

            e.printStackTrace();
            if (zos != null) try { zos.close(); } catch (IOException ignored) { }
            if (dest != null) try { dest.close(); } catch (IOException ignored) { }
            return "";
        }

        return zipFile.toString();
    }

    /**
     * Returns the text after the last "/": "a/b/c" gives "c" and "a/b/" gives "b", because split
     * drops trailing empty strings. "/" splits to an empty array and gives "".
     */
    public  String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }


    /**
     * Creates TCMS, TCMS/Backup and TCMS/DriveBackup in that order, because mkdir creates only one
     * missing level. It then has DatabaseHelper write the database to DriveBackup/TCMS.db.
     */
    public void performBackup() {
        File dh=new File(Environment.getExternalStorageDirectory() + "/TCMS");
        dh.mkdir();
        dh=new File(Environment.getExternalStorageDirectory() + "/TCMS/Backup");
        dh.mkdir();

        final File directory = new File(Environment.getExternalStorageDirectory() + "/TCMS/DriveBackup");
        directory.mkdir();
        final File dbfile = new File(directory, "TCMS.db");
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        dbhelper.backupEveryTime(dbfile.getAbsolutePath());

        dbhelper.close();

    }

    /**
     * Ensures the same folders exist, then imports DriveBackup/TCMS.db, which unzip has placed
     * there from the archive.
     */
    public void restoreBackup() {
        File dh=new File(Environment.getExternalStorageDirectory() + "/TCMS");
        dh.mkdir();
        dh=new File(Environment.getExternalStorageDirectory() + "/TCMS/Backup");
        dh.mkdir();

        final File directory = new File(Environment.getExternalStorageDirectory() + "/TCMS/DriveBackup");
        directory.mkdir();
        final File dbfile = new File(directory, "TCMS.db");
        DatabaseHelper dbhelper = new DatabaseHelper(context);
        dbhelper.importDB(dbfile.toString());
        dbhelper.close();

    }

    /**
     * Extracts every entry into TCMS, replacing files that have the same name and creating any
     * folders needed.
     */
    public void unzip(File zipFilePath) throws IOException {
        File destinationFolder = new File(Environment.getExternalStorageDirectory() + "/TCMS");

        if (!destinationFolder.exists()) {
            destinationFolder.mkdir();
        }

        // The destination is compared in canonical form, so symbolic links and ".." segments are
        // resolved before the check.
        String destinationPath = destinationFolder.getCanonicalPath();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
        try {
            byte[] buffer = new byte[8192];
            int read;
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                File zipEntry = new File(destinationFolder, ze.getName());
                String entryPath = zipEntry.getCanonicalPath();
                // An entry that resolves outside TCMS, such as "../x", stops extraction with an
                // IOException. Files already written stay, and the caller shows an error toast.
                if (!entryPath.equals(destinationPath)
                        && !entryPath.startsWith(destinationPath + File.separator))
                    throw new IOException("Entry is outside of the target folder: " +
                            ze.getName());
                // For a file entry, its parent folder is what must exist. For example,
                // "/Academy/a.png" needs TCMS/Academy.
                File dir = ze.isDirectory() ? zipEntry : zipEntry.getParentFile();
                // make sure the directory exists
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                // directories are already created, move on
                if (ze.isDirectory())
                    continue;
                // otherwise write the file out
                FileOutputStream fout = new FileOutputStream(zipEntry);
                try {
                    // Reads until the end of the current entry, where the zip stream returns -1.
                    while ((read = zin.read(buffer)) != -1)
                        fout.write(buffer, 0, read);
                } finally {
                    fout.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
