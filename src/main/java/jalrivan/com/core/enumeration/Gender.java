package jalrivan.com.core.enumeration;

import jalrivan.com.core.util.core_config;

/**
 * Turns the profile's gender text into the device code: "f" is female, anything else male.
 */
public class Gender {
    public static int getGender(String value) {
        return "f".equalsIgnoreCase(value) ? core_config.female : core_config.male;
    }
}
