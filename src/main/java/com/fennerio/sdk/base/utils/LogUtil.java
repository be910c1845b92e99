/*
 * Wraps a java.util.logging Logger named by Constants.TAG, whose level starts at ALL when the
 * class loads. init(enable) sets the level to ALL or WARNING, so info messages are dropped when
 * logging is disabled. init(enable, fileName) also attaches a file handler under external storage.
 * setLogTag swaps in a different Logger, and levels and handlers set earlier stay on the old one,
 * so it must be called before init.
 */
package com.fennerio.sdk.base.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Summary 日志工具
 *
 */

public class LogUtil {

    private static Logger mLogger = Logger.getLogger(Constants.TAG);

    static {
        mLogger.setLevel(Level.ALL);
    }

    /**
     * The file is named fileName-yyyy-MM-dd-HH-mm-ss.txt. Each call attaches another handler, so
     * calling init(true, ...) twice writes to two files.
     */
    @SuppressLint("SimpleDateFormat")
    private static void addFileHandler(String fileName) {
        FileHandler fh;
        try {
            String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LancAny/log/";
            String logTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis());

            File path = new File(logFilePath);

            if (!path.exists()) {
                path.mkdirs();
            }

            StringBuilder builder = new StringBuilder(logFilePath);
            builder.append(fileName);
            builder.append("-");
            builder.append(logTime);
            builder.append(".txt");

            String logFile = builder.toString();
            // Logged before the new handler is added, so this line does not reach the new file.
            mLogger.info("path=" + logFile);
            // 这里会将log输出到文件
            fh = new FileHandler(logFile);
            fh.setFormatter(new MyFormatter());
            mLogger.addHandler(fh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLogTag(String logTag) {
        mLogger = Logger.getLogger(logTag);
    }

    public static void init(boolean enable, String fileName) {
        init(enable);
        if (enable) {
            addFileHandler(fileName);
        }
    }

    public static void init(boolean enable) {
        if (enable) {
            mLogger.setLevel(Level.ALL);
        } else {
            mLogger.setLevel(Level.WARNING);
        }
    }

    public static void info(String message) {
        mLogger.info(message);
    }

    public static void warning(String message) {
        mLogger.warning(message);
    }

    /**
     * The stack trace is captured into a string and logged at WARNING, so it still appears when
     * init(false) has been called.
     */
    public static void exception(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        mLogger.warning(writer.toString());
    }

    /**
     * Produces lines of the form "time: LEVEL/loggerName(threadId): message".
     */
    @SuppressLint("SimpleDateFormat")
    private static class MyFormatter extends Formatter {

        @Override
        public String format(LogRecord record) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuilder b = new StringBuilder();
            b.append(dateFormat.format(record.getMillis()));
            b.append(": ");
            b.append(record.getLevel());
            b.append("/");
            b.append(record.getLoggerName());
            b.append("(").append(record.getThreadID()).append(")");
            b.append(": ");
            b.append(record.getMessage());
            b.append("\n");
            return b.toString();
        }
    }
}
