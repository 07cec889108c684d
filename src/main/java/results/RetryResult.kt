/*
 * Stateless marker type that callers check for by type.
 */
package results

class RetryResult
