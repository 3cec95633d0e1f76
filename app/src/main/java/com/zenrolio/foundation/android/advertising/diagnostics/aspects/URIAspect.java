/*
 * Around-advice on executions of URI.resolve(String), for URI and its subtypes, that reports
 * failed resolves to DiagnosticsMonitor. With monitoring off, the call simply proceeds.
 */
package com.zenrolio.foundation.android.advertising.diagnostics.aspects;

import com.zenrolio.foundation.android.advertising.diagnostics.DiagnosticsMonitor;

import java.net.URI;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class URIAspect {
  @Pointcut("execution(java.net.URI+ java.net.URI+.resolve(java.lang.String))")
  public void pointcutURIResolve() {
  }

  @Around("pointcutURIResolve()")
  public URI adviceURIResolve(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    if (!DiagnosticsMonitor.isUriResolveMonitoringEnabled()) {
      return (URI)thisJoinPoint.proceed();
    }

    URI thisUri = null;
    try {
      // Only failures of the resolve itself reach the catch; a successful result is returned
      // untouched.
      thisUri = (URI) thisJoinPoint.proceed();
    } catch (Exception e) {
      try {
        // The failing input string is sent along with the exception. A failure while reporting
        // goes to reportException instead, so it cannot hide the original error.
        DiagnosticsMonitor.reportUriResolveFailure((String) thisJoinPoint.getArgs()[0], e);
      } catch (Exception innerException) {
        DiagnosticsMonitor.reportException(innerException);
      }
      // Rethrowing keeps the caller's view of resolve the same as without the aspect.
      throw e;
    }

    return thisUri;
  }
}
