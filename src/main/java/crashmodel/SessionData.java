package crashmodel;

/**
 * The data of a crash-report session, handed unread to the native crash component.
 */
public final class SessionData {
}
