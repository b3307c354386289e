package com.greedygame.android.logging;

import android.Manifest;
import android.util.Log;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core2.PermissionManager;
import com.greedygame.android.util.FileUtils;
import com.greedygame.android.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Logger of the SDK's internal messages; runs as a background thread that drains the log queue.
 */


public class Logger extends Thread {

    /**
     * Eager singleton; building it starts the background thread at class load.
     */
    private static final Logger INSTANCE = new Logger();

    private BufferedWriter writer;
    /**
     * Bounded to 1000 entries; put blocks and offer fails when full.
     */
    private final BlockingQueue<String> queue = new ArrayBlockingQueue<String>(1000);

    private String folderName = null;

    private String fileName;
    /**
     * Whether queued log entries are also written to the log file.
     *
     * Set through setFileLogging.
     */
    private static boolean fileLogging;

    // Checks whether the thread was stopped or not.
    private volatile boolean finished;

    /**
     * @return  logger singleton instance. 
     */
    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * Static; the instance setter writes this shared field.
     */
    private static boolean debugEnabled = false;

    /**
     * Starts the logger thread.
     */
    private Logger() {

        start();

    }

    /**
     * Handles a queued entry; does nothing.
     */
    private void processEntry(String entry) {

    }

    /**
     * Writes a log message of the given level to logcat and, while file logging is on, queues it
     * for the log file.
     */
    private void log(LogLevel level, String log) {

        if (!this.finished) {
            if (level == LogLevel.ERROR) {
                Log.e("GreedyGameAgent", log);
            } else if (level == LogLevel.DEBUG) {
                Log.d("GreedyGameAgent", log);
            } else {
                Log.i("GreedyGameAgent", log);
            }
            if (fileLogging) {
                queue.offer(level + " " + log);
            }
        }

    }

    /**
     * Appends the entry to the log file if one is open.
     * @param entry
     * Log info to be passed
     */
    private void writeEntry(String entry) {
        // On write failure the writer is dropped, and later entries are skipped until the file is
        // reopened.
        try {
            if (writer != null) {
                writer.write(entry);
                writer.newLine();
                writer.flush();
            }
        } catch (IOException e) {
            Log.e("GreedyGameAgent", "IO Exception while writing log file");
            Log.e("GreedyGameAgent", e.toString());
            writer = null;
        }

    }


    /**
     * Closes any open log file and opens the log file for appending.
     */
    private void createLogFile() {
        // Closing first avoids leaking an earlier writer. The path depends on whether external
        // storage write permission is held.
        try {
            closeLogFile();
            String appendFilePath = FileUtils.getStoragePath(AgentContext.getContext(), folderName, fileName,
                    PermissionManager.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // sets the append mode as true
            writer = new BufferedWriter(new FileWriter(new File(appendFilePath).getAbsoluteFile(), true));

            Log.i("GreedyGameAgent", "File created under " + appendFilePath);
        } catch (IOException e) {
            Log.e("GreedyGameAgent", "IO Exception while opening log file" + e.toString());
        } catch (NullPointerException e) {
            Log.e("GreedyGameAgent", "NPE while creating file for logging" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method is inform users about ongoing process inside Sdk.
     * @param message
     * Log message to be passed.
     */


    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    /**
     * This method is inform users about error inside SDK.
     * @param message
     * Log message to be written.
     * @param ex
     * Exception.
     */
    public void logError(String message, Exception ex) {
        // Concatenates ex.getMessage(), so a null ex throws here.
        message += " Exception:" + ex.getMessage();
        log(LogLevel.ERROR, message);
    }

    /**
     * This method sets a debug mode for Logger
     * .
     * @param debugEnabled
     * Boolean value to set debug mode.
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * Logs a debug message if debug mode is on.
     * @param message
     * log message to be written
     */
    public void debug(String message) {
        if (debugEnabled) {
            log(LogLevel.DEBUG, message);
        }
    }

    /**
     * This method sets a flag to write logs to file or not.
     * @param fileLogging
     * flag to decide whether to write logs to file or not.
     */
    public void setFileLogging(boolean fileLogging) {

        // Only a change of value acts; turning off closes the file, and turning on does not open
        // one, which needs openLogFile.
        if (fileLogging != this.fileLogging) {

            this.fileLogging = fileLogging;
            if (!this.fileLogging) {
                closeLogFile();
            }
        }
    }


    /**
     * Closes the log file writer.
     *
     * @return      true if successful, false if closing failed.
     */
    public boolean closeLogFile() {
        // True when no writer existed or close succeeded. The writer reference is kept after a
        // successful close, so later writes fail and clear it.
        boolean closed = false;
        try {
            if (writer != null) {
                writer.close();
            }
            closed = true;
        } catch (IOException e) {
            Log.e("GreedyGameAgent", "IO Exception while closing log file");
            Log.e("GreedyGameAgent", e.toString());
            writer = null;
        }
        return closed;
    }

    public void openLogFile() {
        createLogFile();
    }


    /**
     * This method is used to post error logs to log file.
     * @param message
     * log message to be written for an error
     */
    public void error(String message) {
        log(LogLevel.ERROR, message);
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * This method is used change file name of existing log.
     * @param logFile
     */
    public void changeFileName(String logFile) {
        // Closes the current file; the new name takes effect at the next openLogFile.
        closeLogFile();
        this.fileName = logFile;

    }

    /**
     * This method is used to set the required folder name.
     * @param folder
     * String value to be set to folder name
     */
    public void setFolderName(String folder) {

        // Always closes the file, even when the folder is null or empty and the name is kept.
        closeLogFile();
        if (!StringUtils.isNullOrEmpty(folder)) {
            this.folderName = folder;
        }
    }

    /**
     * Takes entries from the queue and, if file logging is on, writes them to the log file.
     * The thread ends when it takes the "GG_SHUTDOWN_PILL" entry.
     */
    public void run() {
        while (true) {
            try {
                // Blocks until an entry arrives; an interrupt is logged and the loop continues.
                String entry = queue.take();
                if (entry.equals("GG_SHUTDOWN_PILL")) {
                    // Giving poison will stop thread
                    this.finished = true;
                    return;
                }
                processEntry(entry);
                if (fileLogging) {
                    writeEntry(entry);
                }

            } catch (InterruptedException e) {
                Log.e("GreedyGameAgent", "Writing to logFile Interrupted " + e.toString());
            }
        }
    }



}
