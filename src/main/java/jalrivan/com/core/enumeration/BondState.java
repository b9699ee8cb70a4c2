/*
 * Maps bond state codes, given as a byte or as two-digit text, where 0 is unbonded, 1 is bonded
 * and anything else is unknwon. toValue returns the text code, so getState(toValue()) gives back
 * the same constant.
 */
package jalrivan.com.core.enumeration;

import jalrivan.com.core.interfaces.Valuable;

public enum BondState implements Valuable {
    /// 已綁定
    bonded,
    /// 未綁定
    unbonded,
    /// 未知
    unknwon;

    /**
     * The codes run opposite to declaration order, so ordinal() does not match them.
     */
    public static BondState getState(byte value) {

        switch (value) {
            case 0:
                return unbonded;
            case 1:
                return bonded;
            default:
                return unknwon;
        }
    }

    /**
     * A null argument throws NullPointerException from the String switch.
     */
    public static BondState getState(String value) {
        switch (value) {
            case "01":
                return bonded;
            case "00":
                return unbonded;
            default:
                return unknwon;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case bonded:
                return "已經被綁定";
            case unbonded:
                return "未綁定";
            default:
                return "UnKnown";
        }
    }

    @Override
    public String toValue() {
        switch (this) {
            case bonded:
                return "01";
            case unbonded:
                return "00";
            default:
                return "UnKnown";
        }
    }
}
