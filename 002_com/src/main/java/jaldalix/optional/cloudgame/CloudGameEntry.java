/*
 * Holds one cloud game's configuration, process handle and on-disk paths, and tears them down on
 * request. The constructor or the chained setters fill the fields. stop(false) only shuts the
 * process down, while stop(true) and abort also remove the cache path and the game file. A ready
 * flag is kept for callers to set and read. abort, stop and setProcess first offer their arguments
 * to PatchProxy and skip their own body when it returns a result.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 云游戏条目，持有配置、进程与路径，可获取/标记当前状态
 */
public class CloudGameEntry implements CloudGameTask, CloudGameTaskControl, Lifecycle {
    /**
     * Static handle passed to each PatchProxy.proxy call in this class (abort, stop and
     * setProcess).
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 云游戏组件配置项
     */
    private CloudGameConfig config;

    /**
     * 云游戏进程
     */
    private CloudGameProcess process;
    /**
     * 云游戏名
     */
    private String name;

    /**
     * 云游戏key
     */
    private String key;

    /**
     * 云游戏缓存路径
     */
    private String cachePath;

    /**
     * 云游戏是否保活
     */
    private boolean keepAlive;

    /**
     * 云游戏实体文件的本地路径
     */
    private String filePath;

    /**
     * 云游戏准备完毕标记
     */
    private boolean ready;

    private Lock lock = new ReentrantLock();


    public CloudGameEntry() {
    }

    /**
     * The process argument is stored as returned by ZeusTransformUtils for the named plugin.
     * setProcess applies the same wrapping, so both ways of setting the field leave it in one
     * form.
     */
    public CloudGameEntry(CloudGameConfig config, CloudGameProcess process, String name,
                String key,
                String cachePath, boolean keepAlive, String filePath) {
        this.config = config;
        this.process = (CloudGameProcess) ZeusTransformUtils.wrapperContextForParams(process, CloudGameProcess.class, "jaldalix.plugin.cloudgame");
        this.name = name;
        this.key = key;
        this.cachePath = cachePath;
        this.keepAlive = keepAlive;
        this.filePath = filePath;
    }


    @Override
    public void onReset() {
    }

    @Override
    public void abort() {
        // A non-null proxy result means the call was handled elsewhere, so none of the teardown
        // below runs.
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "f0cef65f8ae4125dced4bd9b61107193") != null) {
            return;
        }
        if (process != null) {
            process.shutdown();
        }
        // Runs only after any process has been shut down. The cache path goes to FileHelper, and
        // the game file is deleted separately. filePath must be non-null here, since new
        // File(null) throws NullPointerException. A failed delete goes unnoticed because the
        // boolean result is ignored.
        FileHelper.deletePath(cachePath);
        File removedFile = new File(filePath);
        removedFile.delete();
    }

    @Override
    public void stop(boolean finishCurrActivity) {
        // The boolean is boxed as a Byte, 1 for true and 0 for false, to fit the Object array the
        // proxy takes.
        if (PatchProxy.proxy(new Object[]{new Byte(finishCurrActivity ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "9b538f60000183ebc3da53a2e313db7c") != null) {
            return;
        }
        // true escalates to abort, which also deletes the cache and the file. false keeps both on
        // disk and only ends the process.
        if (finishCurrActivity) {
            this.abort();
        } else {
            if (process != null) {
                process.shutdown();
            }
        }
    }

    public CloudGameConfig getConfig() {
        return config;
    }

    public CloudGameEntry setConfig(CloudGameConfig config) {
        this.config = config;
        return this;
    }

    public String getName() {
        return name;
    }

    public CloudGameEntry setName(String name) {
        this.name = name;
        return this;
    }

    public String getKey() {
        return key;
    }

    public CloudGameEntry setKey(String key) {
        this.key = key;
        return this;
    }

    public String getCachePath() {
        return cachePath;
    }

    public CloudGameEntry setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public CloudGameEntry setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }


    public CloudGameProcess getProcess() {
        return process;
    }

    public CloudGameEntry setProcess(CloudGameProcess process) {
        // When the proxy answers, its result is cast and returned in place of this, so a chained
        // call still gets an entry.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{process}, this, changeQuickRedirect, false, "eca0061af5fa1ad3c81835e0431c402f");
        if (result != null) {
            return (CloudGameEntry) result.result;
        }
        this.process = (CloudGameProcess) ZeusTransformUtils.wrapperContextForParams(process, CloudGameProcess.class, "jaldalix.plugin.cloudgame");
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getFilePath() {
        return filePath;
    }

    public CloudGameEntry setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}
