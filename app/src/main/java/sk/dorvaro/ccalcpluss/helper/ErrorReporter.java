/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it writes a
 * plain-text report to a private ".stacktrace" file, holding app and build details, internal
 * storage sizes, the stack trace and each nested cause, then passes the exception on to the
 * handler that was default before it. init must run first, because it stores the previous handler,
 * the Context used to open files and the fields the report prints. On a later run, hasStackTraces
 * and sendStackTraces read the saved files back, join up to six of them into one email intent
 * shown through a chooser, and delete them all. deleteStackTraces only deletes them.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Random;

import sk.dorvaro.ccalcpluss.AboutActivity;
import sk.dorvaro.ccalcpluss.R;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured by init before this object replaces it; every crash is forwarded here after the
	 * report is saved, so normal crash handling still follows.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static ErrorReporter S_mInstance = null;
	/**
	 * Stored by init; saveStackTrace opens its output file through it.
	 */
	private Context context = null;

	// Phone Informations
	String phoneModel;
	String androidVersion;
	String board;
	String brand;
	String device;
	String display;
	String fingerPrint;
	String host;
	String id;
	String model;
	String product;
	String tags;
	/**
	 * Build.TIME is the build time in milliseconds since the epoch, printed as a raw number rather
	 * than a date.
	 */
	long time;
	String type;
	String user;

	// Application Information
	String appVersion;
	/**
	 * Absolute path of the app's private files directory; openFileOutput writes there, and the
	 * listing and reading in getStackTraceFiles and sendStackTraces look there, so saved traces
	 * are found.
	 */
	String filesPath;
	String packageName;

	/**
	 * The previous default handler is read before this object is set, otherwise forwarding would
	 * loop back to itself. If the package lookup throws NameNotFoundException, the remaining
	 * fields stay null and print as "null" in reports.
	 */
	public final void init(Context ctx) {
		defaultExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// From here on, an uncaught throwable on any thread reaches uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);

		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi;
			// Version
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			appVersion = pi.versionName;
			// Package name
			packageName = pi.packageName;
			// Files dir for storing the stack traces
			filesPath = ctx.getFilesDir().getAbsolutePath();
			// Device model
			phoneModel = android.os.Build.MODEL;

			androidVersion = android.os.Build.VERSION.RELEASE;

			board = android.os.Build.BOARD;
			brand = android.os.Build.BRAND;
			device = android.os.Build.DEVICE;
			display = android.os.Build.DISPLAY;
			fingerPrint = android.os.Build.FINGERPRINT;
			host = android.os.Build.HOST;
			id = android.os.Build.ID;
			model = android.os.Build.MODEL;
			product = android.os.Build.PRODUCT;
			tags = android.os.Build.TAGS;

			time = android.os.Build.TIME;
			type = android.os.Build.TYPE;
			user = android.os.Build.USER;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Assigned after the try block, so it is stored even when the package lookup fails.
		context = ctx;

	}

	/**
	 * Free bytes on the data partition as available blocks times block size; for example, 1000
	 * blocks of 4096 bytes give 4096000. Both operands are long, so the product is computed in
	 * long arithmetic.
	 */
	private static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Total bytes on the data partition, computed the same way from the full block count.
	 */
	private static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Refills the same fields as init from the package info and Build, but leaves the handler and
	 * the context as they are.
	 */
	private void collectDeviceInfo(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi;
			// Version
			pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			appVersion = pi.versionName;
			// Package name
			packageName = pi.packageName;
			// Files dir for storing the stack traces
			filesPath = ctx.getFilesDir().getAbsolutePath();
			// Device model
			phoneModel = android.os.Build.MODEL;

			androidVersion = android.os.Build.VERSION.RELEASE;

			board = android.os.Build.BOARD;
			brand = android.os.Build.BRAND;
			device = android.os.Build.DEVICE;
			display = android.os.Build.DISPLAY;
			fingerPrint = android.os.Build.FINGERPRINT;
			host = android.os.Build.HOST;
			id = android.os.Build.ID;
			model = android.os.Build.MODEL;
			product = android.os.Build.PRODUCT;
			tags = android.os.Build.TAGS;

			time = android.os.Build.TIME;
			type = android.os.Build.TYPE;
			user = android.os.Build.USER;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Builds the same "Label : value" lines, each ending in a newline, that uncaughtException
	 * writes into its information section, including both storage sizes in bytes.
	 */
	private String buildDeviceInfo() {
		String infos = "";

		infos += "Version : " + appVersion;
		infos += "\n";
		infos += "Package : " + packageName;
		infos += "\n";
		infos += "FilePath : " + filesPath;
		infos += "\n";

		infos += "Phone Model : " + phoneModel;
		infos += "\n";
		infos += "Android Version : " + androidVersion;
		infos += "\n";
		infos += "Board : " + board;
		infos += "\n";
		infos += "Brand : " + brand;
		infos += "\n";
		infos += "Device : " + device;
		infos += "\n";
		infos += "Display : " + display;
		infos += "\n";
		infos += "Finger Print : " + fingerPrint;
		infos += "\n";
		infos += "Host : " + host;
		infos += "\n";
		infos += "ID : " + id;
		infos += "\n";
		infos += "Model : " + model;
		infos += "\n";
		infos += "Product : " + product;
		infos += "\n";
		infos += "Tags : " + tags;
		infos += "\n";
		infos += "Time : " + time;
		infos += "\n";
		infos += "Type : " + type;
		infos += "\n";
		infos += "User : " + user;
		infos += "\n";
		infos += "Total Internal memory : "
				+ getTotalInternalMemorySize();
		infos += "\n";
		infos += "Available Internal memory : "
				+ getAvailableInternalMemorySize();
		infos += "\n";

		return infos;
	}

	/**
	 * Builds the report in a fixed order: a header with the current date, the information section,
	 * the full stack trace, one trace per nested cause, and an end marker. It then saves the
	 * report and forwards the exception.
	 */
	public void uncaughtException(Thread t, Throwable e) {
		final Date now = new Date();
		final StringBuilder report = new StringBuilder();
		report.append("Error Report collected on : " + now.toString());
		report.append("\n");
		report.append("\n");
		report.append("Informations :");
		report.append("\n");
		report.append("==============");
		report.append("\n");
		report.append("\n");

		report.append("Version : " + appVersion);
		report.append("\n");
		report.append("Package : " + packageName);
		report.append("\n");
		report.append("FilePath : " + filesPath);
		report.append("\n");

		report.append("Phone Model : " + phoneModel);
		report.append("\n");
		report.append("Android Version : " + androidVersion);
		report.append("\n");
		report.append("Board : " + board);
		report.append("\n");
		report.append("Brand : " + brand);
		report.append("\n");
		report.append("Device : " + device);
		report.append("\n");
		report.append("Display : " + display);
		report.append("\n");
		report.append("Finger Print : " + fingerPrint);
		report.append("\n");
		report.append("Host : " + host);
		report.append("\n");
		report.append("ID : " + id);
		report.append("\n");
		report.append("Model : " + model);
		report.append("\n");
		report.append("Product : " + product);
		report.append("\n");
		report.append("Tags : " + tags);
		report.append("\n");
		report.append("Time : " + time);
		report.append("\n");
		report.append("Type : " + type);
		report.append("\n");
		report.append("User : " + user);
		report.append("\n");
		report.append("Total Internal memory : "
				+ getTotalInternalMemorySize());
		report.append("\n");
		report.append("Available Internal memory : "
				+ getAvailableInternalMemorySize());
		report.append("\n");

		report.append("\n");
		report.append("\n");

		report.append("Stack : \n");
		report.append("======= \n");
		// One writer pair is reused: it captures the top-level trace first, then is emptied for
		// each cause. Throwable.printStackTrace already prints causes as "Caused by" sections, so
		// the cause section repeats them as separate full traces.
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		report.append(stacktrace);

		report.append("\n");
		report.append("Cause : \n");
		report.append("======= \n");

		// Append each cause's trace once; the writer is emptied before each one
		Throwable cause = e.getCause();
		while (cause != null) {
			result.getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			report.append(result.toString());
			cause = cause.getCause();
		}
		// Closed only after the loop, because each cause is printed through it.
		printWriter.close();
		report.append("****  End of current Report ***");
		// The file is written before forwarding, since the forwarded handler may end the process.
		saveStackTrace(report.toString());

		defaultExceptionHandler.uncaughtException(t, e);
	}

	public static ErrorReporter getInstance() {

		if (S_mInstance == null)
			S_mInstance = new ErrorReporter();
		return S_mInstance;

	}

	/**
	 * The subject is the crash subject text, the app name and the version name, joined by spaces.
	 * The body is the intro text followed by the report. The type "message/rfc822" makes the
	 * chooser list apps that handle email messages.
	 */
	private static void sendReportEmail(Context ctx, String report) {

		final Intent intent = new Intent(Intent.ACTION_SEND);

		String subject = ctx.getResources().getString(R.string.crash_report_subject)
				+ " " + ctx.getString(R.string.app_name) + " "
				+ AboutActivity.getVersionName(ctx);
		String body = ctx.getResources().getString(R.string.crash_report_body)
				+ "\n\n" + report + "\n\n";

		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { ctx.getString(R.string.crash_report_email) });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		intent.setType("message/rfc822");

		ctx.startActivity(Intent.createChooser(intent, "Title:"));

	}

	/**
	 * The report bytes, in the platform default charset, go to a private file such as
	 * "stack-4217.stacktrace" when nextInt returns 4217. An IOException is dropped without any
	 * message.
	 */
	private void saveStackTrace(String report) {
		// A random number below 99999, so two crashes can pick the same name and the later file
		// replaces the earlier one.
		String randomSuffix = "" + new Random().nextInt(99999);

		final String FILE_PATH = "stack-" + randomSuffix + ".stacktrace";
		try {
			FileOutputStream trace = context.openFileOutput(FILE_PATH,
					Context.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();
		} catch (IOException ioe) {
		}

	}

	/**
	 * Returns bare file names, not paths, of the entries in filesPath that end in ".stacktrace";
	 * mkdir makes sure the directory exists before it is listed.
	 */
	private String[] getStackTraceFiles() {
		File file = new File(filesPath + "/");
		// Try to create the files folder if it doesn't exist
		file.mkdir();
		// Filter for ".stacktrace" files
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace");
			}
		};
		return file.list(filter);

	}

	/**
	 * True when at least one saved trace file is present.
	 */
	public final boolean hasStackTraces() {
		return getStackTraceFiles().length > 0;
	}

	/**
	 * Reads the saved files in the order File.list returns them. Each file is deleted right after
	 * it is handled, before the intent is started. Any exception is printed and swallowed, and if
	 * one occurs before startActivity, no email is offered.
	 */
	public final void sendStackTraces(Context ctx) {
		try {

			if (hasStackTraces()) {
				String wholeErrorText = "";
				int currentIndex = 0;
				final String[] list = getStackTraceFiles();
				// With eight files, indexes 0 to 5 are read into the text and all eight are
				// deleted.
				for (String curString : list) {

					// only the first six traces go into the report, every file is deleted
					if (currentIndex <= 5) {

						wholeErrorText += "New Trace collected :\n";
						wholeErrorText += "=====================\n ";
						String filePath = filesPath + "/" + curString;
						BufferedReader reader = new BufferedReader(new FileReader(
								filePath));
						String line = null;
						while ((line = reader.readLine()) != null) {
							wholeErrorText += line + "\n";
						}

						reader.close();
					}
					(new File(filesPath + "/" + curString)).delete();

					// next stacktrace filename
					currentIndex++;
				}

				// whole stacktrace is build now: send it
				final Intent intent = new Intent(Intent.ACTION_SEND);
				String subject = ctx.getResources().getString(R.string.crash_report_subject)
						+ " " + ctx.getString(R.string.app_name) + " "
						+ AboutActivity.getVersionName(ctx);
				String body = ctx.getResources().getString(R.string.crash_report_body)
						+ "\n\n" + wholeErrorText + "\n\n";

				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { ctx.getString(R.string.crash_report_email) });
				intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.setType("message/rfc822");

				ctx.startActivity(Intent.createChooser(intent, "Title:"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes every saved trace file without sending it, and any exception is ignored.
	 */
	public final void deleteStackTraces() {

		try {
			final String[] list = getStackTraceFiles();
			for (String curString : list)
				(new File(filesPath + "/" + curString)).delete();
		} catch (Exception e) {

		}
	}
}
