/*
 * Four pieces of advice on HttpURLConnection. Calls to getInputStream and getOutputStream have
 * their streams swapped for monitor-wrapped ones. Calls to connect report the request headers
 * first, and executions of getHeaderFields report the response headers. Each piece checks its own
 * DiagnosticsMonitor switch and passes straight through when that switch is off. Errors raised
 * while monitoring go to reportException and never replace the value or exception the real method
 * produced.
 */
package com.zenrolio.foundation.android.advertising.diagnostics.aspects;

import com.zenrolio.foundation.android.advertising.diagnostics.DiagnosticsMonitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class UrlConnectionAspect {
  @Pointcut("call(public java.io.InputStream java.net.HttpURLConnection.getInputStream())")
  public void pointcutHttpURLConnectionGetInputStream() {
  }

  @Around("pointcutHttpURLConnectionGetInputStream()")
  public InputStream adviceHttpUrlConnectionGetInputStream(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isInputStreamMonitoringEnabled()) {
      return (InputStream)thisJoinPoint.proceed();
    }

    InputStream thisStream = (InputStream)thisJoinPoint.proceed();
    // A null stream is returned as is, so the monitor is never asked to wrap null.
    if (thisStream == null)
      return null;

    try {
      // If wrapping throws, thisStream still holds the unwrapped stream, so the caller gets the
      // raw stream rather than an error.
      thisStream = DiagnosticsMonitor.wrapInputStream(thisStream, (URLConnection)thisJoinPoint.getTarget());
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }

    return thisStream;
  }

  @Pointcut("call(public java.io.OutputStream java.net.HttpURLConnection.getOutputStream())")
  public void pointcutHttpURLConnectionGetOutputStream() {
  }

  @Around("pointcutHttpURLConnectionGetOutputStream()")
  public OutputStream adviceHttpUrlConnectionGetOutputStream(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isOutputStreamMonitoringEnabled()) {
      return (OutputStream)thisJoinPoint.proceed();
    }

    OutputStream thisStream = (OutputStream)thisJoinPoint.proceed();
    // The same null guard as for input streams applies here.
    if (thisStream == null)
      return null;

    try {
      // As with input, a failed wrap falls back to returning the original output stream.
      thisStream = DiagnosticsMonitor.wrapOutputStream(thisStream, (URLConnection)thisJoinPoint.getTarget());
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }

    return thisStream;
  }

  @Pointcut("call(* java.net.HttpURLConnection.connect())")
  public void pointcutHttpURLConnectionConnect() {
  }

  @Before("pointcutHttpURLConnectionConnect()")
  public void adviceHttpUrlConnectionConnect(final JoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isRequestHeaderMonitoringEnabled())
      return;

    try {
      URLConnection connection = (URLConnection) thisJoinPoint.getTarget();
      Map<String, List<String>> requestProperties;

      // The advice runs before connecting, since getRequestProperties throws
      // IllegalStateException once connected on standard HttpURLConnection; a second connect
      // call on a connected connection is skipped without reporting.
      try {
        requestProperties = connection.getRequestProperties();

        // A null property map means there is nothing to report, so onRequestHeaders is skipped.
        if (requestProperties == null)
          return;

        DiagnosticsMonitor.onRequestHeaders(connection, requestProperties);
      } catch (IllegalStateException ex) {
        // do nothing
        return;
      }

    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }
  }

  @Pointcut("execution(public Map<String,List<String>> java.net.HttpURLConnection.getHeaderFields())")
  public void pointcutHttpURLConnectionGetHeaderFields() {
  }

  @Around("pointcutHttpURLConnectionGetHeaderFields()")
  public Map<String, List<String>> adviceHttpURLConnectionGetHeaderFields(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isResponseHeaderMonitoringEnabled()) {
      return (Map<String, List<String>>)thisJoinPoint.proceed();
    }

    // The real header map is fetched first, and a null result skips reporting entirely.
    Map<String, List<String>> thisResult = (Map<String, List<String>>)thisJoinPoint.proceed();
    if (thisResult == null)
      return null;

    try {
      URLConnection connection = (URLConnection) thisJoinPoint.getTarget();
      try {
        // An IllegalStateException from onResponseHeaders is only printed and not passed to
        // reportException; any other exception falls through to the outer catch.
        DiagnosticsMonitor.onResponseHeaders(connection, thisResult);
      } catch (IllegalStateException ex) {
        ex.printStackTrace();
      }
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }

    // The caller gets the same map the real method returned, whether or not reporting succeeded.
    return thisResult;
  }
}
