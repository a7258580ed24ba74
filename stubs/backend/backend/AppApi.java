// Part of the stand-in backend (see Main): the app's version record and its adverts.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Paths web.app/version/getNewVersion.aj and bazhuazu.apk (WelcomeActivity) and web.app/adv/advlist.aj (CommercialActivity). */
final class AppApi {

    /** Version records by type ("2" = Android). */
    private final Map<String, Map<String, Object>> versions = new LinkedHashMap<>();
    /** Adverts; each has advType and picture (a file under <api host>/oss/). */
    private final List<Map<String, Object>> adverts = new ArrayList<>();

    AppApi() {
        // The Android version on offer. The app's versionCode is 1, so the default offers no update;
        // a run can offer one with -Dbackend.versionNo=2.
        Map<String, Object> android = new LinkedHashMap<>();
        android.put("type", "2");
        android.put("versionNo", System.getProperty("backend.versionNo", "1"));
        android.put("versionUrl", "https://app.download.shopmall.example/bazhuazu.apk");
        android.put("versionMsg", System.getProperty("backend.versionMsg", "发现新版本，请更新后使用"));
        android.put("isForce", System.getProperty("backend.versionForce", "0"));
        versions.put("2", android);

        adverts.add(advert(1, "2", "adv/splash.png"));
    }

    private static Map<String, Object> advert(int id, String advType, String picture) {
        Map<String, Object> advert = new LinkedHashMap<>();
        advert.put("id", id);
        advert.put("advType", advType);
        advert.put("picture", picture);
        return advert;
    }

    void register(Routes routes) {
        routes.add("getNewVersion.aj", new Handler() {
            @Override
            public Reply handle(Request request) {
                Map<String, Object> version = versions.get(request.param("type"));
                return version == null ? Reply.refused("暂无版本信息") : Reply.ok("查询成功", version);
            }
        });
        // The download of a newer version. No newer build of the app exists here: the file served is an
        // archive that is no package of this app, so the app's own signature check refuses it.
        routes.add("bazhuazu.apk", new Handler() {
            @Override
            public Reply handle(Request request) throws IOException {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(file);
                zip.putNextEntry(new ZipEntry("README"));
                zip.write(("版本 " + versions.get("2").get("versionNo")).getBytes("UTF-8"));
                zip.close();
                return Reply.bytes("application/vnd.android.package-archive", file.toByteArray());
            }
        });
        // The splash page sends the token headers, but adverts are shown before any login too, so the
        // list is public.
        routes.add("advlist.aj", new Handler() {
            @Override
            public Reply handle(Request request) {
                List<Map<String, Object>> data = new ArrayList<>();
                for (Map<String, Object> advert : adverts) {
                    if (advert.get("advType").equals(request.param("advType"))) {
                        data.add(advert);
                    }
                }
                Map<String, Object> value = new LinkedHashMap<>();
                value.put("data", data);
                return Reply.ok("查询成功", value);
            }
        });
    }
}
