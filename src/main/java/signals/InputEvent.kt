/*
 * Empty event type handed to event consumers.
 */
package signals

class InputEvent
