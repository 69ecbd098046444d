/*
 * Finds and deletes unpacked zip directories under the app's files directory through a
 * process-wide singleton. The directory for an id is baseDir/Zips/id. deleteZip runs on a new
 * thread and reads the title from a ZipInfo JSON string. It then searches a JSON list of ZipInfo,
 * read from the path that FileUtils.getAssetFilePath returns, for an entry with the same title,
 * and recursively deletes the directory for the id it finds.
 */
package com.sz.yuanqu.health.web;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.sz.yuanqu.health.bean.ZipInfo;
import com.sz.yuanqu.health.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipManager {
    private static ZipManager instance;
    private String baseDir, zipDirName = "Zips";
    private Context context;

    private ZipManager(Context context) {
        this.context = context;
        baseDir = FileUtils.getFilesDirPath((Activity) this.context);
    }

    public static ZipManager getInstance(Context context) {
        // The first caller's context, which must be an Activity, is kept for the life of the
        // process, and later contexts are ignored.
        if (instance == null) {
            instance = new ZipManager(context);
        }
        return instance;
    }

    public String getZipPath(String id) {
        // For example, id "7" gives baseDir + "/Zips/7".
        return baseDir + "/" + zipDirName + "/" + id;
    }

    public void deleteZip(final String zipJson) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = JsonUtils.fromJson(zipJson, ZipInfo.class).getTitle();
                String zip_id = "100001"; // 未找到同名压缩包时使用的默认id

                String path = FileUtils.getAssetFilePath(context);
                String json = FileUtils.readFileText(context, path);
                List<ZipInfo> list = new ArrayList<ZipInfo>();
                list = JsonUtils.fromJson(json, new TypeToken<List<ZipInfo>>() {
                });
                // The loop does not break, so with duplicate titles the last match wins, and with
                // no match the default id is kept.
                for (ZipInfo info : list) {
                    if (info.getTitle() != null && info.getTitle().equals(title)) {
                        zip_id = info.getId();
                    }
                }
                System.out.println("mtt>>>需要删除的压缩包id==" + zip_id);
                String zipPath = ZipManager.getInstance(context).getZipPath(zip_id);
                System.out.println("mtt>>>需要删除的压缩包path==" + zipPath);
                FileUtils.deleteRecursively(new File(zipPath));
                System.out.println("mtt>>>解压包删除成功");
            }
        }).start();
    }
}
