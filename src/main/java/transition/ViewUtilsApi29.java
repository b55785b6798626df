package transition;

/**
 * From API 29 every method ViewUtilsApi23 calls is public API.
 */
class ViewUtilsApi29 extends ViewUtilsApi23 {
}
