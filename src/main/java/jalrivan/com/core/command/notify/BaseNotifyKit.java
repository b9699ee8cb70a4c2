package jalrivan.com.core.command.notify;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;

/**
 * Plain framing: id, key, then the payload from byte 2.
 */
public class BaseNotifyKit extends BaseKit {
    public BaseNotifyKit(CommandKit kit, byte[] value) {
        super(kit, value);
    }
}
