/*
 * Caps the retry delays produced by DefaultRetryPolicy at a fixed number of attempts.
 * nextRetryDelay counts each delay from the parent other than -1, and returns -1 once the count
 * reaches the limit; reset clears both the parent's state and the count, and is needed before
 * retries can start again.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * 限制最大重试次数的重连策略，超过次数后不再重试。
 */
public class RetryTimesPolicy extends DefaultRetryPolicy {

    // 默认最大重试
    public static final int DEFAULT_MAX_RETRY_TIMES = 4;
    // 已经重试的次数，重置时可设置为0
    private int retryCount;
    // 最大重试次数
    private final int maxRetryTimes;

    /**
     * 实例化策略实例，使用默认的最大重试次数
     *
     * @param context 上下文对象
     */
    public RetryTimesPolicy(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,"jaldalix.plugin.cloudgame"), DEFAULT_MAX_RETRY_TIMES);
    }

    /**
     * 实例化一个策略实例
     *
     * @param context 上下文对象
     * @param maxRetryTimes 最大重试次数，负数为默认值 {@link #DEFAULT_MAX_RETRY_TIMES}
     */
    RetryTimesPolicy(Context context, int maxRetryTimes) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,"jaldalix.plugin.cloudgame"));
        // 负数默认使用4
        this.maxRetryTimes = maxRetryTimes < 0 ? DEFAULT_MAX_RETRY_TIMES : maxRetryTimes;
    }

    @Override
    public long nextRetryDelay() {
        long delay = -1;
        // With the default limit of 4, the fifth and later calls return -1 without asking the
        // parent.
        if (retryCount < maxRetryTimes) {
            delay = super.nextRetryDelay();
        }
        // Only delays the parent actually grants are counted, so a -1 from the parent does not use
        // up an attempt.
        if (delay != -1) {
            retryCount++;
        }
        return delay;
    }

    @Override
    public String toString() {
        return "RetryTimesPolicy{" +
                "mMaxRetryTime=" + maxRetryTimes +
                ", mCurrRetryTime=" + retryCount +
                '}';
    }

    @Override
    public void reset() {
        super.reset();
        retryCount = 0;
    }
}
