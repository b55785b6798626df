/*
 * Package-private interface for overlay wrappers; it declares no methods.
 */
package transition;

interface ViewOverlayImpl {
}
