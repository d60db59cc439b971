package com.bytedance.cloudplay.gamesdk.impl.ws;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A frame on the SDK's WS channel. The field names are the frame's keys: inst names the instruction
 * ("ack" for a reply), seq pairs a reply with its command, event names the router.
 */
public abstract class BaseCmd {
    private static final AtomicLong SEQ = new AtomicLong();

    protected String inst;
    protected String seq;
    protected String event;

    public String getSeq() {
        return seq;
    }

    public String getEvent() {
        return event;
    }

    /**
     * A seq unique in this process and across restarts: the start time plus a counter.
     */
    public static String cmdSeqGen() {
        return System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
    }

    public abstract String toJson();
}
