package jalrivan.com.core.command.info;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;

/**
 * Plain framing: id, key, then the payload from byte 2.
 */
public class BaseInfoKit extends BaseKit {
    public BaseInfoKit(CommandKit kit, byte[] value) {
        super(kit, value);
    }
}
