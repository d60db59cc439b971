package jaldalix.optional.cloudgame;

import osdk.okhttp3.Response;

/**
 * 建链重试策略接口。
 */
public interface RetryPolicy {

    // 这个是需要返回-1的情况
    public long NO_DELAY = -1;

    /**
     * 返回一个值，用于建链重试。
     *
     * @param response  建链返回的结果。
     * @return          一个long值
     */
    long nextDelay(Response response);

    /**
     * @return 当前的重试时间
     */
    long currentDelay();

    /**
     * 重置状态
     */
    void reset();

}
