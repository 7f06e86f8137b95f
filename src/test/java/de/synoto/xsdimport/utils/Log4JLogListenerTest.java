/*
 * Attaches an appender that collects events to the logger named after Log4JLogListener, then
 * passes Eclipse statuses to the listener and checks which of them reach log4j.
 */
package de.synoto.xsdimport.utils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Log4JLogListenerTest extends TestCase {

	/**
	 * JUnit 3 creates a new instance for each test method, so this list starts empty for each
	 * test.
	 */
	private List<LoggingEvent> events = new ArrayList<LoggingEvent>();

	private AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			events.add(event);
		}
		public void close() {
		}
		public boolean requiresLayout() {
			return false;
		}
	};

	protected void setUp() {
		Logger.getLogger(Log4JLogListener.class).addAppender(appender);
	}

	protected void tearDown() {
		// Removed again so that later tests do not feed this appender.
		Logger.getLogger(Log4JLogListener.class).removeAppender(appender);
	}

	public void testForwardsWarningsAndErrors() {
		Log4JLogListener listener = new Log4JLogListener();
		Exception cause = new Exception("cause");
		listener.logging(new Status(IStatus.WARNING, "p", 1, "warned", null), "p");
		listener.logging(new Status(IStatus.WARNING, "p", 2, "warned again", cause), "p");
		listener.logging(new Status(IStatus.ERROR, "p", 3, "failed", null), "p");
		listener.logging(new Status(IStatus.ERROR, "p", 4, "failed again", cause), "p");
		// The INFO status is dropped, so five statuses give four events.
		listener.logging(new Status(IStatus.INFO, "p", 5, "informed", null), "p");

		assertEquals(4, events.size());
		assertEquals(Level.WARN, events.get(0).getLevel());
		// The message contains the status code, here "(code 1)", and an exception appears as the
		// event's throwable only when the status has one.
		assertTrue(events.get(0).getRenderedMessage().contains("warned (code 1)"));
		assertNull(events.get(0).getThrowableInformation());
		assertSame(cause, events.get(1).getThrowableInformation().getThrowable());
		assertEquals(Level.ERROR, events.get(2).getLevel());
		assertNull(events.get(2).getThrowableInformation());
		assertEquals(Level.ERROR, events.get(3).getLevel());
		assertSame(cause, events.get(3).getThrowableInformation().getThrowable());
	}
}
