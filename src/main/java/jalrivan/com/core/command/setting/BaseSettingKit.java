package jalrivan.com.core.command.setting;

import jalrivan.com.core.command.BaseKit;
import jalrivan.com.core.enumeration.CommandKit;

/**
 * Setting, log and notification framing: id, key, the kit's third byte, then the payload from
 * byte 3 (so 39 04 01 and 21 04 02 go out even with an empty payload).
 */
public class BaseSettingKit extends BaseKit {
    private final CommandKit kit;

    public BaseSettingKit(CommandKit kit, byte[] value) {
        super(kit, value);
        this.kit = kit;
    }

    @Override
    public byte[] makeCommand() {
        byte[] cmd = super.makeCommand();
        System.arraycopy(cmd, 2, cmd, 3, cmd.length - 3);
        cmd[2] = kit.getCommandThird();
        return cmd;
    }
}
