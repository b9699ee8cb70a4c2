/*
 * Builds the walk-goal setting command from four goals, each spread over four payload bytes for a
 * sixteen-byte payload. For each goal, the getBytes result is read with its first element as most
 * significant and placed into the high, mid-high, mid-low and low slots before being written out.
 * Result lengths from one to four are each handled. getRemoveCommand sends six zero bytes under
 * the same SettingWalkGoal code.
 */
package jalrivan.com.core.command.setting;

import jalrivan.com.core.enumeration.CommandKit;

/**
 * 사용자 걸음수 목표치 설정 명령어
 */
public class SettingWalkGoalKit extends BaseSettingKit {

    public SettingWalkGoalKit(CommandKit command, byte[] pData) {
        super(command, pData);
    }

    /**
     * Goals are long, but only a getBytes result of one to four elements is placed; any other
     * length leaves all four slots of that goal 0.
     */
    public static byte[] getCommand(long goal1, long goal2, long goal3, long goal4) {
        byte[] goal1Bytes = getBytes(goal1);
        byte[] goal2Bytes = getBytes(goal2);
        byte[] goal3Bytes = getBytes(goal3);
        byte[] goal4Bytes = getBytes(goal4);

        byte high1= 0, high2 = 0, high3 = 0, high4 = 0;
        byte mhigh1 = 0, mhigh2 = 0, mhigh3 = 0, mhigh4 = 0;
        byte mlow1 = 0, mlow2 = 0, mlow3 = 0, mlow4 = 0;
        byte low1 = 0, low2 = 0, low3 = 0, low4 = 0;

        // Shorter results fill from the low end. For example, a three-element {0x01, 0x86, 0xA0}
        // puts 0x01 in mhigh1, 0x86 in mlow1 and 0xA0 in low1, leaving high1 0, so the goal goes
        // out as 0xA0, 0x86, 0x01, 0x00.
        if (goal1Bytes.length == 4) {
            high1 = goal1Bytes[0];
            mhigh1 = goal1Bytes[1];
            mlow1 = goal1Bytes[2];
            low1 = goal1Bytes[3];
        }
        else if (goal1Bytes.length == 3) {
            mhigh1 = goal1Bytes[0];
            mlow1 = goal1Bytes[1];
            low1 = goal1Bytes[2];
        }
        else if (goal1Bytes.length == 2) {
            mlow1 = goal1Bytes[0];
            low1 = goal1Bytes[1];
        }
        else if (goal1Bytes.length == 1) {
            low1 = goal1Bytes[0];
        }

        // Same slot rule as goal1, applied to goal2, which fills payload bytes 4 to 7.
        if (goal2Bytes.length == 4) {
            high2 = goal2Bytes[0];
            mhigh2 = goal2Bytes[1];
            mlow2 = goal2Bytes[2];
            low2 = goal2Bytes[3];
        }
        else if (goal2Bytes.length == 3) {
            mhigh2 = goal2Bytes[0];
            mlow2 = goal2Bytes[1];
            low2 = goal2Bytes[2];
        }
        else if (goal2Bytes.length == 2) {
            mlow2 = goal2Bytes[0];
            low2 = goal2Bytes[1];
        }
        else if (goal2Bytes.length == 1) {
            low2 = goal2Bytes[0];
        }

        if (goal3Bytes.length == 4) {
            high3 = goal3Bytes[0];
            mhigh3 = goal3Bytes[1];
            mlow3 = goal3Bytes[2];
            low3 = goal3Bytes[3];
        }
        else if (goal3Bytes.length == 3) {
            mhigh3 = goal3Bytes[0];
            mlow3 = goal3Bytes[1];
            low3 = goal3Bytes[2];
        }
        else if (goal3Bytes.length == 2) {
            mlow3 = goal3Bytes[0];
            low3 = goal3Bytes[1];
        }
        else if (goal3Bytes.length == 1) {
            low3 = goal3Bytes[0];
        }

        // Goal4 uses the same rule and fills the last four payload bytes, 12 to 15.
        if (goal4Bytes.length == 4) {
            high4 = goal4Bytes[0];
            mhigh4 = goal4Bytes[1];
            mlow4 = goal4Bytes[2];
            low4 = goal4Bytes[3];
        }
        else if (goal4Bytes.length == 3) {
            mhigh4 = goal4Bytes[0];
            mlow4 = goal4Bytes[1];
            low4 = goal4Bytes[2];
        }
        else if (goal4Bytes.length == 2) {
            mlow4 = goal4Bytes[0];
            low4 = goal4Bytes[1];
        }
        else if (goal4Bytes.length == 1) {
            low4 = goal4Bytes[0];
        }

        // each goal little-endian, four bytes
        byte[] data = new byte[] {
                low1, mlow1, mhigh1, high1,
                low2, mlow2, mhigh2, high2,
                low3, mlow3, mhigh3, high3,
                low4, mlow4, mhigh4, high4,
        };

        return new SettingWalkGoalKit(CommandKit.SettingWalkGoal, data).makeCommand();
    }

    // 걸음수 목표치 해제
    public static byte[] getRemoveCommand() {
        // Six zero bytes, fewer than the sixteen that getCommand sends, under the same command
        // code.
        byte[] data = new byte[] {
                getByte(0),
                getByte(0),
                getByte(0),
                getByte(0),
                getByte(0),
                getByte(0),
        };
        return new SettingWalkGoalKit(CommandKit.SettingWalkGoal, data).makeCommand();
    }
}
