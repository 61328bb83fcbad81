/*
 * Stand-in for Google Analytics v4's StandardExceptionParser, a tracking service that is not
 * rebuilt here: it describes an exception by its class and the first stack frame from the given
 * packages.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class StandardExceptionParser {

    private final Collection<String> packages;

    public StandardExceptionParser(Context context, Collection<String> packages) {
        this.packages = new ArrayList<String>(packages);
    }

    public String getDescription(String threadName, Throwable throwable) {
        for (StackTraceElement element : throwable.getStackTrace()) {
            for (String prefix : packages) {
                if (element.getClassName().startsWith(prefix)) {
                    return throwable.getClass().getSimpleName() + " (@" + element + ") {" + threadName + "}";
                }
            }
        }
        return throwable.getClass().getSimpleName() + " {" + threadName + "}";
    }
}
