package jaldalix.common.host

/**
 * How the store starts: the main process keeps the data, other processes reach it (LuffyImpl.init).
 */
class LuffyConfig(val isMainProcess: Boolean)
