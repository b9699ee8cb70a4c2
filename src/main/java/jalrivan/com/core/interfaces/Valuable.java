package jalrivan.com.core.interfaces;

/**
 * An enumeration whose constants have a two-digit text code.
 */
public interface Valuable {
    String toValue();
}
