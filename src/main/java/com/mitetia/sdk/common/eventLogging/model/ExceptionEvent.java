/*
 * Event recording an exception: the handled flag picks HandledException or UnhandledException. The
 * thrown object's class name is stored as a property and its full stack trace as data.
 */
package com.mitetia.sdk.common.eventLogging.model;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionEvent extends Event {
	public static final String keyExceptionClass = "fs_exceptionClass";
	public static final String keyExceptionTrace = "fs_exceptionTrace";

	public ExceptionEvent(Exception exception, boolean handled) {
		super(handled ? EventType.HandledException : EventType.UnhandledException);
		this.writeClassNameAndTrace(exception);
	}

    public ExceptionEvent(Throwable exception, boolean handled) {
        super(handled ? EventType.HandledException : EventType.UnhandledException);
        this.writeClassNameAndTrace(exception);
    }

	/**
	 * Exception is a Throwable, so both branches print the trace the same way; an argument that is
	 * not a throwable would leave the trace empty.
	 */
	private <T> void writeClassNameAndTrace(T exception) {
		this.addProperty(ExceptionEvent.keyExceptionClass, exception.getClass().getName());

		StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);

		if (exception instanceof Exception) {
			Exception e = (Exception)exception;
			e.printStackTrace(pw);
		} else if (exception instanceof Throwable) {
            Throwable t = (Throwable)exception;
			t.printStackTrace(pw);
		}
		this.addData(ExceptionEvent.keyExceptionTrace, sw.toString());
	}
}
