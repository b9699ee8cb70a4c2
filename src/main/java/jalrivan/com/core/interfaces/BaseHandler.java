package jalrivan.com.core.interfaces;

/**
 * Common type of every handler interface that CommandController keeps listeners for.
 */
public interface BaseHandler {
}
