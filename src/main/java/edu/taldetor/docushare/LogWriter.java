/*
 * Appends timestamped entries to a log file opened in append mode, flushing after each write so
 * entries reach the file at once; exceptions are printed to standard output instead of thrown.
 */
package edu.taldetor.docushare;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogWriter {
	String logPath = null;
	PrintWriter fw = null;

	LogWriter(String logPath) {
		this.logPath = logPath;
		try {

			// If opening fails, fw stays null and each later write fails inside its own try,
			// printing to standard output.
			fw = new PrintWriter(new BufferedWriter(
					new FileWriter(this.logPath, true)));
		} catch (IOException je) {
			System.out.println("Unable to initialize LogWriter");
			je.printStackTrace();
		}
	}

	public void write(String s) {
		try {
			String now = new Date().toString();
			fw.println("-" + now + ":" + s);
			fw.flush();
		} catch (Exception e) {
			System.out.println("Exception in LogWriter.write() :");
			e.printStackTrace();
		}
	}

	public void write(String level, Exception e) {
		try {
			String now = new Date().toString();
			fw.println("-" + now + ": ##### Exception Level:" + level);
			// The stack trace follows this header line in the same file.
			e.printStackTrace(fw);
			fw.flush();
		} catch (Exception ex) {
			System.out.println("Exception in LogWriter.write(x,x) :");
			ex.printStackTrace();
		}
	}

	protected void finalize() throws Throwable {
		if (fw != null) {
			fw.flush();
			fw.close();
		}
	}

}
