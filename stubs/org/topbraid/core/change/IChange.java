/*
 * Stand-in for TopBraid Composer (not served in any registry):
 * only the member that the plug-in calls.
 */
package org.topbraid.core.change;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A change of a model that can be executed.
 */
public interface IChange {

	void execute(IProgressMonitor monitor, Object context) throws InterruptedException;
}
