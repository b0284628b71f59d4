package sdk.core.data.model

/**
 * A packet of a BLE session; the code names the type only.
 */
class PacketInfo
