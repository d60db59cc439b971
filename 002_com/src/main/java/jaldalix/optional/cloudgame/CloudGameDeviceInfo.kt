package jaldalix.optional.cloudgame

/** The device info of the session: the one device-info manager. */
internal typealias CloudGameDeviceInfo = OmniDeviceInfoImpl
