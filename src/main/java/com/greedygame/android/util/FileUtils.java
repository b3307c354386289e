package com.greedygame.android.util;

import android.content.Context;
import android.util.Log;

import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File utility methods
 */
public class FileUtils {

    public static final Logger logger = Logger.getInstance();


    public static String logFileName() {
        return "Log_"+StringUtils.getCurrentDate()+"_"+ StringUtils.getTimestamp()+".log";
    }



    /**
     * Returns the path where the file should be stored
     * @param context Context
     * @param folderName String
     * @param fileName String
     * @param useExternalStorage boolean - true for sdcard
     * @return String, absolute path
     */
    public static String getStoragePath(Context context, String folderName, String fileName, boolean useExternalStorage) throws Exception {

        // Null here means external storage is unavailable. Only internal storage throws when the
        // folder cannot be created.
        String storagePath = null;
        if (useExternalStorage) {

            // check external storage
            try {
                File dir = context.getExternalFilesDir(folderName);
                // getExternalFilesDir returns null when shared storage is not mounted.
                if (dir == null)
                    storagePath = null;
                else {
                    storagePath = dir.getAbsolutePath();
                    if (fileName != null)
                        storagePath += File.separator + fileName;
                }
            }
            catch (Exception e) {
                Log.e("GreedyGameAgent", "[12.2.8] Exception while creating file : " + e.toString());
                storagePath = null;
            }
        }
        else {
            File directory = new File(context.getFilesDir(), folderName);

            // create folder
            if (directory.exists() || directory.mkdirs() ) {
                storagePath = directory.getAbsolutePath();

                if (fileName != null)
                    storagePath += File.separator + fileName;
            }
            else {
                throw new Exception("[12.2.7] Folder not created");
            }
        }
        return storagePath;
    }


    /**
     * Returns the directory path where the files should be stored
     * @param context Context
     * @param folderName String
     * @param useExternalStorage boolean - true for sdcard
     * @return String, absolute path, or the folder name itself if the internal folder could not be created
     */
    public static String getDirectoryPath(Context context, String folderName, boolean useExternalStorage)  {

        // If the internal folder can't be created, the bare folderName is returned, not an
        // absolute path. External failures return null.
        String storagePath = folderName;
        if (useExternalStorage) {

            // check external storage
            try {
                File dir = context.getExternalFilesDir(folderName);
                if (dir == null)
                    storagePath = null;
                else {
                    storagePath = dir.getAbsolutePath();

                }
            }
            catch (Exception e) {
                logger.logError("[12.2.10] Exception while creating directory", e);
                storagePath = null;
            }
        }
        else {
            File directory = new File(context.getFilesDir(), folderName);

            // create folder
            if (directory.exists() || directory.mkdirs() ) {
                storagePath = directory.getAbsolutePath();
            }
            else {
                // The exception is thrown and caught at once, so it only prints a trace. The
                // method keeps running.
                try {
                    throw new Exception("[12.2.9] Folder not created");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return storagePath;
    }


    /**
     * Returns the file name from provided path
     *
     * @param filePath String
     * @return String
     */
    public static String getFileName(String filePath) {

        // With no '/', the whole string is returned. A path ending in '/' gives "".
        return filePath.substring(filePath.lastIndexOf('/')+1, filePath.length());
    }


    /**
     * Recursively delete a File  Or Directory
     * @param fileOrDirectory File Or Directory
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {

            Logger.getInstance().info("[12.2.0] Removing Directory"+fileOrDirectory.getName());
            // listFiles can return null on an I/O error, and this loop then throws a
            // NullPointerException. Children are removed first because a directory must be empty
            // before it can be deleted.
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        }

        if (fileOrDirectory.delete()) {
            logger.debug("[12.2.1] Removed file : " + fileOrDirectory.getName());
        }
        else {
            logger.error("[12.2.1] Failed to delete file : " + fileOrDirectory.getName());
        }
    }



    /**
     * Save the data as file to the provided path
     * @param response Byte[] - the raw response
     * @param path The filepath
     */
    public static boolean saveBytesToFile(byte[] response, String path) throws IOException {

        Logger.getInstance().info("[12.2.3] AcceptedFileLength is : " + response.length);
        // An empty response writes no file and still reports success.
        if (response.length == 0) {
            return true;
        }

        File destFile = new File(path);
        if (destFile.exists()) {
            // An existing file counts as already saved when only its length matches. The contents
            // are not compared.
            if (response.length == destFile.length()) {
                logger.debug("[12.2.4] File " + path + " already getValue of length " + response.length);
                return true;
            } else {
                logger.error("[12.2.4] File " + path + " getValue but failed length check. Deleting");
                // The stale file is removed first. FileOutputStream would truncate it anyway; this
                // clears it whether it is a directory or a file.
                deleteRecursively(destFile);
            }
        }

        long totalReadLength = 0; // total bytes read
        int readLength = 0;
        long acceptedFileLength = response.length;
        OutputStream output = new FileOutputStream(destFile);
        InputStream inputStream = new ByteArrayInputStream(response);
        byte[] buffer = new byte[4096];

        Logger.getInstance().info("[12.2.5] Saving file " + path + " with length " + response.length);
        // An IOException while writing closes output before it is passed on.
        try {
            while ((readLength = inputStream.read(buffer)) != -1) {
                totalReadLength += readLength;
                output.write(buffer, 0, readLength);
            }
        } catch (IOException e) {
            output.close();
            throw e;
        }

        if (acceptedFileLength != totalReadLength) {
            logger.error("[12.2.6] File write length does not match response byte length. Possible corruption. Deleting");
            output.flush();
            // The file is deleted while output is still open, and only then closed.
            deleteRecursively(destFile);
            output.close();
            inputStream.close();
            return false;
        }
        else {
            output.close();
            inputStream.close();
            return true;
        }
    }


    /**
     * Check if a video url has been cached
     * @param url String - the video url
     * @return boolean - true if video has been cached
     */
    public static boolean isVideoCached(String url) throws Exception {

        String filePath, fileName;


        // check if url is valid
        fileName = FileUtils.getFileName(url);
        filePath = UnitManager.getInstance().getFilePath(fileName);

        logger.debug("[4.12.1] New VideoView created for url "+url);


        if (!StringUtils.isNullOrEmpty(filePath) && new File(filePath).exists()) {
            logger.debug("[4.12.2] Video cached for "+url);
            return true;
        }
        else {
            logger.debug("[4.12.3] Video not cached for "+url);
            return false;
        }
    }

    /**
     * Get the file extension from the file path
     * @param path e.g. ...bdi2a.jpg
     * @return extension, e.g. jpg
     */
    public static String getFileExtension(String path) {
        String extension = "";

        if (!StringUtils.isNullOrEmpty(path)) {
            int sepIdx = path.lastIndexOf(File.separator);
            // Strips the directory part first, so a dot in a folder name isn't read as the
            // extension.
            path = (sepIdx == -1) ? path : path.substring(sepIdx+1);
            int index = path.lastIndexOf('.');
            extension = (index == -1) ? "" : path.substring(index+1);
        }

        return extension;
    }


    /**
     * Reads a text file to a String
     * @param filePath String
     * @return String
     * @throws IOException
     */
    public static String readFileToString(String filePath) throws IOException {
        // Each line is followed by the platform line separator.
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String curLine;

        try {
            while ((curLine = reader.readLine()) != null) {
                out.append(curLine).append(newLine);
            }
        }
        finally {
            reader.close();
        }

        return out.toString();
    }



    public static boolean isExistingFile(String path) {
        File file = new File(path);
        return file.exists() && !file.isDirectory();
    }
}
