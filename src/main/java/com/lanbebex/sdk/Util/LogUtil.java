/*
 * Wraps a java.util.logging Logger behind static methods. The default level is WARNING, so info
 * messages are dropped until init(true) lowers it to ALL. The overload that takes a logger name
 * also attaches a FileHandler in debug mode, writing a timestamped text file under external
 * storage in MyFormatter's layout. exception logs a full stack trace at WARNING so it passes the
 * default filter.
 */
package com.lanbebex.sdk.Util;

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

@SuppressLint("SimpleDateFormat")
public class LogUtil {
	private static final String TAG = "LancInfo";
	/**
	 * Shared by every static method and replaced by setLogTag.
	 */
	private static Logger mLogger = Logger.getLogger(TAG);
	
	static {
		// default value is warning
		mLogger.setLevel(Level.WARNING);
	}
	
	public static void setLogTag(String tag) {
		// The logger fetched for the new tag keeps its own level and handlers; the level set
		// earlier is not carried over, so call init after this.
		mLogger = Logger.getLogger(tag);
	}
	
	public static void init(boolean debug, String loggername) {
		init(debug);
		// Only debug mode writes log files.
		if (debug) {
			addFileHandler(loggername);
		}
	}
	
	public static void init(boolean debug) {
		if (debug) {
			mLogger.setLevel(Level.ALL);
		} else {
			mLogger.setLevel(Level.WARNING);
		}
	}
	
	public static void info(String msg) {
	  mLogger.info(msg);
	}
	
	public static void warning(String msg) {
	  mLogger.warning(msg);
	}
	
	public static void exception(Exception e) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
	  mLogger.warning(stringWriter.toString());
	}

	private static void addFileHandler(String loggername) {
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LancInfo/log/";
			// path时间设置
			String nowTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis());
			// 设置路径
			File fdir = new File(path);
			if (!fdir.exists()) {
				fdir.mkdirs();
			}
			// 放进去时间
			path = path + loggername + "-" + nowTime+".txt";

			// Logged before the handler is added, so this line reaches only the existing handlers,
			// not the new file.
			mLogger.info("path="+path);
			// 创建FileHandler
			FileHandler fileHandler = new FileHandler(path);
			// 设置fileHandler的输出样式
			fileHandler.setFormatter(new MyFormatter());
			// 加入记录
			mLogger.addHandler(fileHandler);
		} catch (Exception e) {
			// On any failure, logging goes on through the existing handlers only.
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static class MyFormatter extends Formatter {
		
		  @Override
		  public String format(LogRecord record) {
		    // Produces one line per record: time, level, logger name, thread id and raw message.
		    // Message parameters and any thrown exception on the record are not included.
		    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getMillis())
		    		+": "+record.getLevel()
		    		+"/"+record.getLoggerName()
		    		+"("+record.getThreadID()+")"
		    		+": "+record.getMessage() + "\n";
		  }
	}
}
