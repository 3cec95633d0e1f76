/*
 * Around-advice on URL.openConnection() that hands each newly opened connection, together with the
 * URL's external form, to DiagnosticsMonitor. With connection monitoring off, the call passes
 * straight through.
 */
package com.zenrolio.foundation.android.advertising.diagnostics.aspects;

import com.zenrolio.foundation.android.advertising.diagnostics.DiagnosticsMonitor;

import java.net.URL;
import java.net.URLConnection;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class UrlAspect {
  @Pointcut("execution(public URLConnection java.net.URL.openConnection())")
  public void pointcutUrlOpenConnection() {
  }

  @Around("pointcutUrlOpenConnection()")
  public URLConnection adviceUrlOpenConnection(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isUrlConnectionMonitoringEnabled()) {
      return (URLConnection)thisJoinPoint.proceed();
    }

    // proceed sits outside the try, so an exception from opening propagates to the caller without
    // being reported here.
    URLConnection result = (URLConnection)thisJoinPoint.proceed();
    try {
      // The URL comes from the join point's target, the URL whose openConnection ran. Reporting
      // errors are swallowed, so the caller always receives the connection.
      DiagnosticsMonitor.onUrlConnectionOpened(result, ((URL)thisJoinPoint.getTarget()).toExternalForm());
    } catch (Exception e) {
      DiagnosticsMonitor.reportException(e);
    }

    return result;
  }
}
