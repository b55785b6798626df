/*
 * Package-private interface for window identity wrappers; it declares no methods.
 */
package transition;

interface WindowIdImpl {
}
