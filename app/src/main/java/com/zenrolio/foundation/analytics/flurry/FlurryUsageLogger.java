/*
 * Sends usage events, timed events and errors to the Flurry analytics SDK. The constructor builds
 * the agent, then registers a lifecycle observer whose e and f callbacks open and close a Flurry
 * session. Errors pass through a process-wide set of already reported keys, so each distinct error
 * reaches Flurry at most once.
 */
package com.zenrolio.foundation.analytics.flurry;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.b_2;
import androidx.lifecycle.c_2;
import androidx.lifecycle.l;

import com.zenrolio.foundation.android.Platform;

import core.shared.base.analytics.AbstractUsageLogger;
import core.shared.base.analytics.UsageEvent;
import core.shared.base.errors.traces.StackTraces;
import core.shared.base.errors.ErrorCodes;

import com.flurry.android.FlurryAgent;

import java.util.HashSet;

public class FlurryUsageLogger extends AbstractUsageLogger
{
	/**
	 * Static, so the duplicate check spans every instance of this logger for the life of the
	 * process; entries are never removed.
	 */
	private static final HashSet<String> reportedErrors = new HashSet<>();

	public FlurryUsageLogger(Context context, String apiKey)
	{
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.withCaptureUncaughtExceptions(true)
				.withContinueSessionMillis(10000)
				.withLogLevel(Log.VERBOSE)
				.build(context, apiKey);

		observeLifecycle(context);
	}

	private void observeLifecycle(final Context context)
	{
		// Only e and f act here; the other four callbacks hand the owner straight to the matching
		// static helpers on b_2.
		Platform.getInstance().getLifecycleManager().addObserver(new c_2()
		{
			@Override
			public void e(l owner)
			{
				startSession(context);
			}

			@Override
			public void f(l owner)
			{
				endSession(context);
			}

			@Override
			public void a(l owner)
			{
				b_2.d(this, owner);
			}

			@Override
			public void b(l owner)
			{
				b_2.b(this, owner);
			}

			@Override
			public void c(l owner)
			{
				b_2.a(this, owner);
			}

			@Override
			public void d(l owner)
			{
				b_2.c(this, owner);
			}
		});
	}

	@Override
	public void endSession(Object context)
	{
		if (!FlurryAgent.isSessionActive())
			return;

		FlurryAgent.onEndSession((Context) context);
	}

	@Override
	protected void logEvent(UsageEvent event)
	{
		FlurryAgent.logEvent(event.getName(), parametersToMap(event.getParameters()));
	}

	@Override
	protected void startTimedEvent(UsageEvent event)
	{
		FlurryAgent.logEvent(event.getName(), parametersToMap(event.getParameters()), true);
	}

	@Override
	public void startSession(Object context)
	{
		// Guarded by the active check, like endSession, so a second start while a session is open
		// is dropped rather than stacked.
		if (FlurryAgent.isSessionActive())
			return;

		FlurryAgent.onStartSession((Context) context);
	}

	@Override
	protected void endTimedEvent(UsageEvent event, long duration)
	{
		FlurryAgent.endTimedEvent(event.getName(), parametersToMap(event.getParameters()));
	}

	@Override
	public void logError(Throwable e)
	{
		logError("", e);
	}

	@Override
	public void logError(String message, Throwable throwable)
	{
		String stackTrace = StackTraces.getStackTrace(throwable);
		if (shouldLogError(message, ErrorCodes.getMessage(throwable), stackTrace))
			FlurryAgent.onError(message, ErrorCodes.getMessage(throwable), throwable);
	}

	// Returns true only the first time a given error combination is seen.
	private boolean shouldLogError(String errorId, String message, String stackTrace)
	{
		// Null parts become "|" so a key is always built; a repeat of the same id, message and
		// stack trace gives an identical key, add returns false and onError is skipped.
		String errorKey = errorId +
				(message == null ? "|" : message) +
				(stackTrace == null ? "|" : stackTrace);
		// HashSet has no locking of its own, so the lock makes the check-and-add one step across
		// threads.
		synchronized (reportedErrors) {
			return reportedErrors.add(errorKey);
		}
	}
}
