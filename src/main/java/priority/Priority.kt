/*
 * Two priority levels, declared DEFAULT then HIGHEST.
 */
package priority

enum class Priority { DEFAULT, HIGHEST }
