package jalrivan.com.core.interfaces;

/**
 * Builds a command frame for the device.
 */
public interface CommandHandler {
    byte[] makeCommand();

    byte[] createNullCmd(int length);
}
