package jalrivan.com.core.interfaces;

/**
 * An enumeration whose constants are sent to the device as one byte.
 */
public interface Bytable {
    byte toByte();
}
