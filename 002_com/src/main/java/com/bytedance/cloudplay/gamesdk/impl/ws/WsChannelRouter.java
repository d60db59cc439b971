package com.bytedance.cloudplay.gamesdk.impl.ws;

/**
 * The routers of the open platform's frontier: the name goes into each frame as its event, and the
 * service id depends on the environment (normal, BOE, sandbox, BOE sandbox; +4 outside the cloud).
 */
public final class WsChannelRouter {
    public static final int EVN_NORMAL = 0;
    public static final int EVN_BOE = 1;
    public static final int EVN_SANDBOX = 2;
    public static final int EVN_BOE_SANDBOX = 3;

    public static final WsChannelRouter Open = new WsChannelRouter("open", 1,
            new int[]{20261, 20262, 20263, 20264, 20271, 20272, 20273, 20274});
    public static final WsChannelRouter Live = new WsChannelRouter("live", 2,
            new int[]{20281, 20282, 20283, 20284, 20291, 20292, 20293, 20294});
    public static final WsChannelRouter Health = new WsChannelRouter("health", 3,
            new int[]{20301, 20302, 20303, 20304, 20311, 20312, 20313, 20314});

    public final String name;
    private final int methodId;
    private final int[] serviceIds;

    private WsChannelRouter(String name, int methodId, int[] serviceIds) {
        this.name = name;
        this.methodId = methodId;
        this.serviceIds = serviceIds;
    }

    public int getMethodId() {
        return methodId;
    }

    public int getServiceId(int env) {
        return serviceIds[env >= 0 && env < serviceIds.length ? env : EVN_NORMAL];
    }
}
