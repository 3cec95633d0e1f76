/*
 * Reports content loaded into a WebView and wraps the WebViewClient it is given. After-advice on
 * loadUrl, loadData, loadDataWithBaseURL and postUrl passes the target view's hashCode to
 * onWebViewLoad as its key, plus the URL, the data string, or both, with null for the missing one.
 * The four load advices share isWebViewLoadMonitoringEnabled, while client wrapping has its own
 * switch.
 */
package com.zenrolio.foundation.android.advertising.diagnostics.aspects;

import android.webkit.WebViewClient;

import com.zenrolio.foundation.android.advertising.diagnostics.DiagnosticsMonitor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class WebViewAspect {
  @Pointcut("execution(* android.webkit.WebView.loadUrl(java.lang.String))")
  public void pointcutWebViewLoadUrl() {
  }

  @After("pointcutWebViewLoadUrl()")
  public void adviceWebViewLoadUrl(final JoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isWebViewLoadMonitoringEnabled())
      return;

    try {
      String urlString = (String)thisJoinPoint.getArgs()[0];
      DiagnosticsMonitor.onWebViewLoad(thisJoinPoint.getTarget().hashCode(), urlString, null);
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }
  }

  @Pointcut("execution(* android.webkit.WebView.loadData(java.lang.String,java.lang.String,java.lang.String))")
  public void pointcutWebViewLoadData() {
  }

  @After("pointcutWebViewLoadData()")
  public void adviceWebViewLoadData(final JoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isWebViewLoadMonitoringEnabled())
      return;

    try {
      // Argument zero of loadData is the content itself, so the URL slot is null; the MIME type
      // and encoding are not reported.
      String data = (String)thisJoinPoint.getArgs()[0];
      DiagnosticsMonitor.onWebViewLoad(thisJoinPoint.getTarget().hashCode(), null, data);
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }
  }

  @Pointcut("execution(* android.webkit.WebView.loadDataWithBaseURL(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String))")
  public void pointcutWebViewLoadDataWithBaseUrl() {
  }

  @After("pointcutWebViewLoadDataWithBaseUrl()")
  public void adviceWebViewLoadDataWithBaseUrl(final JoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isWebViewLoadMonitoringEnabled())
      return;

    try {
      // Argument zero is the base URL and argument one the data; the MIME type, encoding and
      // history URL are not reported.
      String urlString = (String)thisJoinPoint.getArgs()[0];
      String data = (String)thisJoinPoint.getArgs()[1];
      DiagnosticsMonitor.onWebViewLoad(thisJoinPoint.getTarget().hashCode(), urlString, data);
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }
  }

  @Pointcut("call(* android.webkit.WebView.postUrl(java.lang.String,byte[]))")
  public void pointcutWebViewPostUrl() {
  }

  /**
   * Only the URL of postUrl is reported; the posted byte array is ignored.
   */
  @After(value = "pointcutWebViewPostUrl()")
  public void adviceWebViewPostUrl(final JoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isWebViewLoadMonitoringEnabled())
      return;

    try {
      String urlString = (String)thisJoinPoint.getArgs()[0];
      DiagnosticsMonitor.onWebViewLoad(thisJoinPoint.getTarget().hashCode(), urlString, null);
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }
  }

  @Pointcut("execution(* android.webkit.WebView.setWebViewClient(android.webkit.WebViewClient))")
  public void pointcutWebViewSetWebViewClient() {
  }

  @Around("pointcutWebViewSetWebViewClient()")
  public void adviceWebViewSetWebViewClient(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isWebViewClientMonitoringEnabled()) {
      thisJoinPoint.proceed();
      return;
    }

    // thisClient stays null when the argument is null or wrapping throws, and in both cases the
    // original argument proceeds unchanged.
    WebViewClient thisClient = null;
    try {
      WebViewClient clientParam = (WebViewClient)thisJoinPoint.getArgs()[0];
      if (clientParam != null) {
        thisClient = DiagnosticsMonitor.wrapWebViewClient(clientParam);
      }
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }

    if (thisClient == null) {
      thisJoinPoint.proceed();
    } else {
      // Otherwise, the wrapped client replaces the only argument, so the WebView receives the
      // monitor's client instead of the caller's.
      thisJoinPoint.proceed( new Object[] { (Object)thisClient});
    }
  }
}
