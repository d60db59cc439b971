package com.bytedance.ttgame.tob.optional.aweme.api.ticket;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Tickets for the video app's platform, made from the codes the game's delegate gives.
 */
public interface ITicketService extends IService {
    void setTicketDelegate(ITicketDelegate delegate);
}
