package com.bytedance.ttgame.tob.optional.profile.impl;

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.network.PlatformApi;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.ticket.ITicketService;
import com.google.gson.JsonObject;

/**
 * Tickets of the profile plug-in for the video app's platform: the game's delegate gives the client
 * code (and, for the user's own card, the access code), and the platform ("tob/ticket") exchanges
 * them for a ticket.
 */
public class TicketService extends AbsOptionalService implements ITicketService {
    public static final int ERR_NO_DELEGATE = -1;

    private volatile ITicketDelegate delegate;

    /** The plug-in's ticket service, as the host registered it. */
    static TicketService get() {
        return (TicketService) ServiceManager.getService(ITicketService.class);
    }

    @Override
    public void setTicketDelegate(ITicketDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * A ticket for the game (withUser false) or for the game's signed-in video-app user (true); the
     * callback gets the ticket's data {ticket, open_id}.
     */
    void getTicket(final boolean withUser, final PlatformApi.Callback callback) {
        final ITicketDelegate current = delegate;
        if (current == null) {
            callback.onFailed(ERR_NO_DELEGATE, "no ticket delegate");
            return;
        }
        current.getClientCode(new ITicketCallback<String>() {
            @Override
            public void onSuccess(final String clientCode) {
                if (!withUser) {
                    exchange(clientCode, null, callback);
                    return;
                }
                current.getAccessCode(new ITicketCallback<String>() {
                    @Override
                    public void onSuccess(String accessCode) {
                        exchange(clientCode, accessCode, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    private static void exchange(String clientCode, String accessCode, PlatformApi.Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("client_code", clientCode);
        body.addProperty("access_code", accessCode);
        PlatformApi.post("tob/ticket", body, callback);
    }
}
