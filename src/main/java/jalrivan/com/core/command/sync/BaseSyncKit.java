package jalrivan.com.core.command.sync;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;

/**
 * Plain framing: id, key, then the payload from byte 2.
 */
public class BaseSyncKit extends BaseKit {
    public BaseSyncKit(CommandKit kit, byte[] value) {
        super(kit, value);
    }
}
