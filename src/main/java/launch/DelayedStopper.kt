/*
 * Holds a work stopper that is told which start token to stop and the reason.
 */
package launch

import runtime.WorkStopper

class DelayedStopper(val launcher: WorkStopper)
