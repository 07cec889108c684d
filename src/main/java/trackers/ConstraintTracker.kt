/*
 * Holds a constraint's current state in a volatile field so other threads see updates.
 */
package trackers

class ConstraintTracker(@Volatile var currentState: Any?)
