/*
 * Stores one downloaded offline package as a database record, mapped to the OfflinePkgInfo table
 * through the annotations on its fields. The static helpers wrap the inherited save, update and
 * delete calls and report a failed result through ExceptionUtil rather than throwing. queryAll
 * reads every stored row into new instances.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.database.Cursor;

import com.netease.epay.sdk.base.db.DataSupport;
import com.netease.epay.sdk.base.db.DbHelper;
import com.netease.epay.sdk.base.db.anno.ColumnField;
import com.netease.epay.sdk.base.db.anno.PrimaryKey;
import com.netease.epay.sdk.base.db.anno.TableName;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线包模型
 */
@TableName("OfflinePkgInfo")
public class OfflinePkgInfo extends DataSupport {
    // 表名
    public static final String TABLE_NAME = "OfflinePkgInfo";

    /**
     * Primary key; the manager keys its local-package map and the update request by this id.
     */
    @PrimaryKey("pkg_id")
    public String id;
    /**
     * The manager stores loaded resources under this name, not under the id.
     */
    @ColumnField("pkg_name")
    public String name;
    @ColumnField("pkg_version")
    public int version;
    @ColumnField("pkg_url")
    public String url;
    @ColumnField("pkg_md5")
    public String md5;

    /**
     * 保存或更新离线包信息
     */
    public static void save(OfflinePkgInfo info) {
        if (info == null) {
            return;
        }

        long save = info.save();
        // A result of -1 is treated as failure and logged with name and version, for example
        // "demo-3 save failed" for name demo and version 3.
        if (save == -1) {
            ExceptionUtil.handleException(new Exception(String.format("%s-%s save failed", info.name, info.version)), "EP5C29");
        }
    }

    /**
     * 更新已经保存的离线包信息
     */
    public static void update(OfflinePkgInfo info) {
        if (info == null) {
            return;
        }

        int count = info.update();
        // Zero affected rows means no stored row matched, which is reported as a failure.
        if (count == 0) {
            ExceptionUtil.handleException(new Exception(String.format("%s-%s update failed", info.name, info.version)), "EP5C30");
        }
    }

    /**
     * 删除离线包信息
     */
    public static void delete(OfflinePkgInfo pkgInfo) {
        if (pkgInfo == null) {
            return;
        }

        int delete = pkgInfo.delete();
        if (delete <= 0) {
            ExceptionUtil.handleException(new Exception(String.format("%s-%s delete failed", pkgInfo.name, pkgInfo.version)), "EP5C44");
        }
    }

    /**
     * 查询所有
     *
     * @return 所有加载过的离线包记录
     */
    public static List<OfflinePkgInfo> queryAll() {
        // Reads all columns and all rows, with no filter or order.
        Cursor cursor = DbHelper.getDbHelper(TABLE_NAME).query(TABLE_NAME, null, null, null, null, null, null);
        List<OfflinePkgInfo> pkgInfoList = new ArrayList<>();
        try {
            // A null cursor yields an empty list, and an exception mid-read returns the rows read
            // so far, so callers never get null.
            while (cursor != null && cursor.moveToNext()) {
                OfflinePkgInfo pkgInfo = new OfflinePkgInfo();
                pkgInfo.initFromCursor(cursor);
                pkgInfoList.add(pkgInfo);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C28");
        } finally {
            // Closed in finally so the cursor is released on errors too.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return pkgInfoList;
    }
}
