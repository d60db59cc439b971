/*
 * Builds outgoing command messages. It extends Ack, but the caller chooses inst instead of "ack",
 * each command gets a fresh seq from cmdSeqGen, and a second lazily created map, comm_param, is
 * serialized alongside extra. The comm_param getters parse the string form of the stored value,
 * and genAck produces the matching acknowledgement.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class WsChannelCmd extends Ack {
    private Map<String, Object> comm_param;

    /**
     * Ack's constructor sets inst to "ack" and event to the first argument, then the next line
     * replaces inst. So create("login", "req") yields event "login" and inst "req".
     */
    WsChannelCmd(String event, String inst) {
        super(event, cmdSeqGen());
        this.inst = inst;
    }

    public static WsChannelCmd create(String event, String inst) {
        WsChannelCmd cmd = new WsChannelCmd(event, inst);
        return cmd;
    }

    public WsChannelCmd setEvent(String event) {
        this.event = event;
        return this;
    }

    public String getInst() {
        return inst;
    }

    public WsChannelCmd setInst(String inst) {
        this.inst = inst;
        return this;
    }

    public WsChannelCmd putComm(String key, Object value) {
        if (comm_param == null) {
            comm_param = new HashMap<>();
        }
        comm_param.put(key, value);
        return this;
    }

    public WsChannelCmd putComm(Map<String, ? extends Object> value) {
        value = (Map<String, ? extends Object>) ZeusTransformUtils.wrapperContextForParams(value, Map.class, "jaldalix.plugin.cloudgame");
        Map<String, ? extends Object> data = value;
        if (comm_param == null) {
            comm_param = new HashMap<>();
        }
        comm_param.putAll(data);
        return this;
    }

    public Object getComm(String key) {
        if (comm_param != null) {
            return comm_param.get(key);
        } else {
            return null;
        }
    }

    public Map<String, Object> getCommMap() {
        return comm_param;
    }

    /**
     * Does not catch ClassCastException; a null map or a missing key gives null.
     */
    public String getCommString(String key) {
        if (comm_param != null) {
            return (String) ZeusTransformUtils.preCheckCast(comm_param.get(key), String.class, "jaldalix.plugin.cloudgame");
        } else {
            return null;
        }
    }

    /**
     * Parses the stored value's toString(), so Integer 7, Long 7 or String "7" each give 7. A
     * Double 7.0 becomes "7.0", and Integer.parseInt throws NumberFormatException, which is not
     * caught.
     */
    public int getCommInt(String key, int defaultValue) {
        int var = defaultValue;
        if (comm_param != null) {
            Object obj = comm_param.get(key);
            if (obj != null) {
                var = Integer.parseInt(obj.toString());
            }
        }
        return var;
    }

    public long getCommLong(String key, long defaultValue) {
        long var = defaultValue;
        if (comm_param != null) {
            Object obj = comm_param.get(key);
            if (obj != null) {
                var = Long.parseLong(obj.toString());
            }
        }
        return var;
    }

    /**
     * Same parsing rule: an Integer 3 becomes "3" and gives 3.0, and a non-numeric string throws
     * NumberFormatException.
     */
    public double getCommDouble(String key, double defaultValue) {
        double var = defaultValue;
        if (comm_param != null) {
            Object obj = comm_param.get(key);
            if (obj != null) {
                var = Double.parseDouble(obj.toString());
            }
        }
        return var;
    }

    /**
     * The new Ack is built from getEvent() and this command's seq, so it carries inst "ack" and
     * the same seq as the command it answers.
     */
    public Ack genAck() {
        return new Ack(getEvent(), seq);
    }

    @Override
    public String toJson() {
        // Both maps are replaced with empty maps so neither is null when serialized.
        if (comm_param == null) {
            comm_param = new HashMap<>();
        }

        if (extra == null) {
            extra = new HashMap<>();
        }

        return GsonUtil.toJson(this);
    }
}
