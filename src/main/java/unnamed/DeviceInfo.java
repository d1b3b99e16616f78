package unnamed;

// Device detection singleton. Identifies the mobile platform
// (Nokia/SonyEricsson/Generic) and wraps the native vibration call.
public final class DeviceInfo
{
    // static, can only be 1 (single-ton)
    private static DeviceInfo instance;

    private byte platform;  // 0 = Nokia, 1 = SonyEricsson, 2 = generic

    /**
     * Create a platform identification object
     */
    private DeviceInfo()
    {
        // A missing property is treated as a generic platform.
        String prop = System.getProperty("microedition.platform");
        if (prop == null)
            prop = "";  // undefined: a generic platform
        // pos is -1 when there is no '/', and then no version is split off.
        int pos = prop.indexOf('/');  // split between platform name and version

        // detect the specific platform
        platform = 2;  // default to generic

        if (prop.startsWith("Nokia"))
        {
            platform = 0;
        }
        else if (prop.startsWith("SonyEricsson"))
        {
            platform = 1;
        }

        // generic platform, or version does not apply
        if (platform == 2 || pos == -1)
        {
            return;
        }

        // Offsets 5 and 12 are the lengths of "Nokia" and "SonyEricsson". pos is at least that,
        // since the first '/' cannot lie inside the prefix.
        if (platform == 0)
        {
            // Nokia: extract platform name and version
            String platformName = prop.substring(5, pos);
            String version = prop.substring(pos);
        }
        else if (platform == 1)
        {
            // Sony-Ericsson: extract platform name and version
            String platformName = prop.substring(12, pos);
            String version = prop.substring(pos);
        }
    }

    // get the one DeviceInfo instance
    public static DeviceInfo getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceInfo();
        }

        return instance;
    }

    /**
     * Call the native vibration function.
     *
     * @param option 0 = call vibrate(0) on the native vibrator,
     *        any other value does nothing
     *
     * @return false if option 0 was given and the vibrator is missing
     *         or the call failed, true otherwise
     */
    public static boolean vibrate(byte option)
    {
        // Option 1 and every other value return true without vibrating.
        switch(option)
        {
            default: return true;

            case 0:  // native vibration
                if (AppCanvas.display == null)
                {
                    return false;
                }

                if (AppCanvas.display.vibrate(0) == false)
                {
                    return false;
                }

                break;

            case 1:
                break;
        }

        return true;
    }
}
