package com.bytedance.ttgame.tob.optional.aweme.api.ticket;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.ITicketCallback;

/**
 * The game's source of the codes that the video app's platform exchanges for a ticket: the client
 * code (the game) and the access code (the game account with its video-app account).
 */
public interface ITicketDelegate {
    void getClientCode(ITicketCallback<String> callback);

    void getAccessCode(ITicketCallback<String> callback);
}
