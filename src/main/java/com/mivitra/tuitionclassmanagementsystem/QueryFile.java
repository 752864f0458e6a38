/*
 * Writes a string to one fixed file, query_file.txt, in app-private storage and returns that File.
 * Each call replaces the file's previous contents.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

public class QueryFile {

    public Context context;

    public QueryFile(Context context) {
        this.context = context;
    }

    public File getFile(String query_data) {

        FileOutputStream outputStream;
        File outputFile = null;
        try {

            File directory = context.getFilesDir();
            outputFile = new File(directory, "query_file.txt");
            outputStream = new FileOutputStream(outputFile);
            try {
                // The no-argument getBytes() uses the platform default charset, which is UTF-8 on
                // Android. A null query_data throws here after the stream has already truncated
                // the file, so the caller receives an empty file.
                outputStream.write(query_data.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // write errors are ignored; the file reference is still returned
        }

        return outputFile;
    }
}
