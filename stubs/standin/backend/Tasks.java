package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in: cities, task packages, their roads and the failed-review images,
 * answered by the request's parameters from the data folder, with the changes the app makes (take,
 * discard, retake, delay, submit, road locks, images read) kept in memory and shown in later
 * answers. Data files (coordinates in arc-seconds, degrees x 3600, unless noted):
 * <ul>
 * <li>cities.json: [{adcode (city, e.g. "110100"), name, provinceId, proname, collectMode, centerX,
 * centerY, version, size, taskstat, onlineMiles, geom: [[x,y],...] (the city's fence)}]</li>
 * <li>packages.json: [a package in the server's map keys (pid, packageName, productType, planMiles,
 * beginTime, endTime, collectCycle (days), baseIncome, unitPrice, bonus, plusPrice, activeReward,
 * scope, highLevel, userLevel, bindStatus, priceId, claimedFlag, startDate, collectContentDesc,
 * specialPackageDelayDay, adcodes: ["110105"] (districts; the first names the city), xycoord: [x,y],
 * geom: {coordinates: [[x,y],...]}), plus its holder: collector (user id) and status (1 executing,
 * 2 assessing, 3 assessment failed, 4 passed, 5 settled, 6 expired, 7 discarded, 8 closed; none =
 * free), and any "my packages" keys as the list reads them (finishRate, finished, pass, unpass,
 * checkdate, adddate, settleValue, settleTime, periodId, retakeCount, invalidImageCount, ...)]</li>
 * <li>roads.json: [{gid, pid, dir (1, 2 or 3 both), level, mileage (km), plusPrice, rc, linkType,
 * fnode, tnode, xys: "lng,lat,lng,lat,..." in degrees; for an assessed package status (the task's
 * S) and failCode}]</li>
 * <li>audit-images.json: [{pid, packageName, imageUrl, imageWidth, imageHeight, importDate, remark,
 * suggestion, flagList, unread}]</li>
 * <li>api/getUserContractInviteInfo.json: the landlord invitation (LandlordInvitationBean); a group
 * the user enrolled in or declined is no longer offered.</li>
 * <li>users.json entries may carry maxTake (packages held at once, 5) and maxDiscard (discards
 * before the blacklist, 3).</li>
 * </ul>
 * On the map are free packages and executing ones; "my packages" lists unfinished (status 1-3)
 * and finished (4-8) ones by page.
 */
final class Tasks {

    private static final long DAY = 24L * 3600 * 1000;
    /** Map keys renamed in the "my packages" view (TaskPackageBean's keys). */
    private static final String[][] MY_KEYS = {{"pid", "id"}, {"packageName", "name"}, {"productType", "taskClasses"},
        {"planMiles", "total"}, {"beginTime", "startTime"}, {"endTime", "enddate"}, {"baseIncome", "baseincome"},
        {"collectCycle", "collectcycle"}, {"claimedFlag", "claimed"}, {"unitPrice", "unitTaskPrice"},
        {"activeReward", "reward"}};

    private final BackendStandIn backend;
    private JsonArray packages;
    private JsonArray images;
    private final Map<String, String> locks = new ConcurrentHashMap<>(); // "pid|gid|dir" -> user
    private final Set<String> answered = ConcurrentHashMap.newKeySet(); // "user|groupId" of invitations answered

    Tasks(BackendStandIn backend) {
        this.backend = backend;
        backend.route("/api/getCountryByXY.do", (p, u) -> cityAt(Double.parseDouble(p.get("x")) * 3600,
                Double.parseDouble(p.get("y")) * 3600));
        backend.route("/api/getCityGeomByAdcodeA.do", (p, u) -> fences(p.get("adCode")));
        backend.route("/api/cityRoad/appver", (p, u) -> provinces());
        backend.route("/api/getAllCityTaskPackInfoA.do", (p, u) -> packageCounts());
        backend.route("/openapi/getOnlineMiles", (p, u) -> onlineMiles(p.get("adcode")));
        backend.route("/api/getPackagesBycityA.do", (p, u) -> cityPackages(p.get("adcode"), p.get("xycoord")));
        backend.route("/api/getPackageDetailForAppIndexClick", (p, u) -> mapView(find(p.get("pid"))));
        backend.route("/openapi/takePackages", (p, u) -> take(p.get("pids"), u));
        backend.route("/openapi/getPackageInfosByUser", (p, u) -> userPackages(p, u));
        backend.route("/api/isBeBlackList.do", (p, u) -> blacklist(u));
        backend.route("/openapi/discardPackages", (p, u) -> discard(p.get("tid"), u));
        backend.route("/openapi/reTakePackages", (p, u) -> retake(p.get("pids"), u));
        backend.route("/api/delayPackage.do", (p, u) -> delay(p.get("pid"), u));
        backend.route("/openapi/taskpakagecommitcheck", (p, u) -> submitCheck(p.get("tid"), u));
        backend.route("/openapi/taskassessupdate", (p, u) -> submit(p.get("id"), u));
        backend.route("/openapi/taskLock", (p, u) -> lock(p, u));
        backend.route("/api/getOfflineTask.do", (p, u) -> offlineTasks(p.get("pid")));
        backend.route("/api/getLockedRoadByPid.do", (p, u) -> lockedRoads(p.get("pid")));
        backend.route("/api/countAuditImage", (p, u) -> unreadImages(p.get("pid")));
        backend.route("/api/listInvalidAuditImage", (p, u) -> auditImages(p));
        backend.route("/openapi/getRoadAttribute", (p, u) -> roadAttributes(p.get("gid")));
        backend.route("/openapi/taskfetch", (p, u) -> tasks(p.get("task_pid"), null));
        backend.route("/api/getTaskInfoByPid.do", (p, u) -> tasks(null, p.get("pid")));
        backend.route("/api/getUserContractInviteInfo", (p, u) -> invitations(u));
        backend.route("/api/acceptInvite", (p, u) -> answerInvitation(p.get("groupId"), u));
        backend.route("/api/discardInvite", (p, u) -> answerInvitation(p.get("groupId"), u));
    }

    // ---- cities

    private JsonArray cities() throws IOException {
        return backend.readJson("cities.json", "[]").getAsJsonArray();
    }

    private JsonObject city(String adcode) throws IOException {
        for (JsonElement e : cities()) {
            if (e.getAsJsonObject().get("adcode").getAsString().equals(adcode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The city whose fence holds the point (AdcodeBean), or no data. */
    private JsonElement cityAt(double x, double y) throws IOException {
        for (JsonElement e : cities()) {
            JsonObject c = e.getAsJsonObject();
            if (inside(c.getAsJsonArray("geom"), x, y)) {
                JsonObject a = new JsonObject();
                a.addProperty("provinceCode", c.get("provinceId").getAsString());
                a.addProperty("provinceName", c.get("proname").getAsString());
                a.addProperty("cityCode", c.get("adcode").getAsString());
                a.addProperty("cityName", c.get("name").getAsString());
                a.addProperty("districtCode", c.get("adcode").getAsString());
                a.addProperty("districtName", c.get("name").getAsString());
                a.add("collectMode", c.get("collectMode"));
                return a;
            }
        }
        return JsonNull.INSTANCE;
    }

    /** Even-odd rule over the ring's edges. */
    private static boolean inside(JsonArray ring, double x, double y) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble();
            double yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble();
            double yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }

    /** PolygonBean list: the city's fence. */
    private JsonElement fences(String adcode) throws IOException {
        JsonArray list = new JsonArray();
        JsonObject c = city(adcode);
        if (c != null) {
            JsonObject geometry = new JsonObject();
            geometry.add("coordinates", c.get("geom"));
            JsonObject fence = new JsonObject();
            fence.add("coordinates", geometry);
            list.add(fence);
        }
        return list;
    }

    /** ProvinceCitiesBean list: the cities grouped by province. */
    private JsonElement provinces() throws IOException {
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonElement e : cities()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject p = byId.computeIfAbsent(c.get("provinceId").getAsString(), id -> new JsonObject());
            if (!p.has("cities")) {
                p.add("proname", c.get("proname"));
                p.add("provinceId", c.get("provinceId"));
                p.add("cities", new JsonArray());
            }
            c.remove("geom");
            p.getAsJsonArray("cities").add(c);
        }
        JsonArray list = new JsonArray();
        byId.values().forEach(list::add);
        return list;
    }

    /** CityPackageNumberInfo list: per city, packages free to take (status 2) and on the map (3). */
    private synchronized JsonElement packageCounts() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : cities()) {
            String adcode = e.getAsJsonObject().get("adcode").getAsString();
            int free = 0;
            int total = 0;
            for (JsonObject p : mapPackages(adcode)) {
                total++;
                free += p.has("collector") ? 0 : 1;
            }
            JsonObject info = new JsonObject();
            info.addProperty("adCode", adcode);
            info.add("collectMode", e.getAsJsonObject().get("collectMode"));
            JsonArray counts = new JsonArray();
            counts.add(count(2, free));
            counts.add(count(3, total));
            info.add("packCountList", counts);
            list.add(info);
        }
        return list;
    }

    private static JsonObject count(int status, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("count", count);
        return o;
    }

    private JsonElement onlineMiles(String adcode) throws IOException {
        JsonObject c = city(adcode);
        JsonObject o = new JsonObject();
        o.addProperty("taskMiles", c != null && c.has("onlineMiles") ? c.get("onlineMiles").getAsDouble() : 0);
        return o;
    }

    // ---- packages on the map

    private synchronized JsonArray packages() throws IOException {
        if (packages == null) {
            packages = backend.readJson("packages.json", "[]").getAsJsonArray();
        }
        return packages;
    }

    private synchronized JsonObject find(String pid) throws IOException {
        for (JsonElement e : packages()) {
            if (e.getAsJsonObject().get("pid").getAsString().equals(pid)) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendStandIn.Refused("1", "任务包不存在");
    }

    private static int status(JsonObject p) {
        return p.has("status") ? p.get("status").getAsInt() : 0;
    }

    private static String cityOf(JsonObject p) {
        String district = p.getAsJsonArray("adcodes").get(0).getAsString();
        return district.substring(0, 4) + "00";
    }

    /** Free and executing packages of a city. */
    private synchronized List<JsonObject> mapPackages(String adcode) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : packages()) {
            JsonObject p = e.getAsJsonObject();
            if (cityOf(p).equals(adcode) && (status(p) == 0 || status(p) == 1)) {
                list.add(p);
            }
        }
        return list;
    }

    /** PackageDataBean: the city's packages on the map, nearest to xycoord ({x,y}) first. */
    private JsonElement cityPackages(String adcode, String xycoord) throws IOException {
        String[] xy = xycoord.replace("{", "").replace("}", "").split(",");
        double x = Double.parseDouble(xy[0]);
        double y = Double.parseDouble(xy[1]);
        List<JsonObject> found = mapPackages(adcode);
        found.sort(Comparator.comparingDouble(p -> Math.hypot(p.getAsJsonArray("xycoord").get(0).getAsDouble() - x,
                p.getAsJsonArray("xycoord").get(1).getAsDouble() - y)));
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            list.add(mapView(p));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** PackageBean: the package as the map shows it; a holder shows only while executing. */
    private synchronized JsonObject mapView(JsonObject p) {
        JsonObject view = p.deepCopy();
        if (status(p) != 1) {
            view.remove("collector");
        }
        return view;
    }

    /** PackageTakeBean: status 0 when every package was taken. */
    private synchronized JsonElement take(String pids, String user) throws IOException {
        JsonObject u = backend.findUserBy(user, "id");
        int maxTake = u != null && u.has("maxTake") ? u.get("maxTake").getAsInt() : 5;
        int status = 0;
        String message = "";
        for (String pid : pids.split(",")) {
            JsonObject p = find(pid);
            if (status(p) != 0) {
                status = 1;
                message = "任务包已被领取";
            } else if (held(user, 1) >= maxTake) {
                status = 2;
                message = "已达到领取上限";
            } else {
                long now = System.currentTimeMillis();
                p.addProperty("collector", user);
                p.addProperty("status", 1);
                p.addProperty("adddate", now);
                p.addProperty("endTime", now + DAY * Long.parseLong(p.get("collectCycle").getAsString()));
                if (!p.has("periodId")) {
                    p.addProperty("periodId", 1);
                }
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("status", status);
        bean.addProperty("userLevel", u != null && u.has("userLevel") ? u.get("userLevel").getAsInt() : 1);
        bean.addProperty("maxTake", maxTake);
        bean.addProperty("took", held(user, 1));
        bean.addProperty("message", message);
        return bean;
    }

    private int held(String user, int status) throws IOException {
        int n = 0;
        for (JsonElement e : packages()) {
            JsonObject p = e.getAsJsonObject();
            n += p.has("collector") && p.get("collector").getAsString().equals(user) && status(p) == status ? 1 : 0;
        }
        return n;
    }

    // ---- my packages

    /** TaskPackageBean list: type 0 unfinished (status 1-3), 1 finished (4-8); page from 1. */
    private synchronized JsonElement userPackages(Map<String, String> params, String user) throws IOException {
        boolean finished = "1".equals(params.get("type"));
        int page = Integer.parseInt(params.get("page"));
        int size = Integer.parseInt(params.get("pageSize"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : packages()) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("collector") && p.get("collector").getAsString().equals(user) && status(p) > 0
                    && (status(p) > 3) == finished) {
                mine.add(p);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(mine.size(), page * size); i++) {
            list.add(myView(mine.get(i)));
        }
        return list;
    }

    /**
     * TaskPackageBean: the package in the keys of "my packages"; an executing package with roads
     * has finished the kilometres of the roads its holder locked.
     */
    private JsonObject myView(JsonObject p) throws IOException {
        JsonObject view = p.deepCopy();
        if (status(p) == 1) {
            double[] km = mileage(p);
            if (km[1] > 0) {
                view.addProperty("finished", km[0]);
                view.addProperty("finishRate", finishRate(p, km));
            }
        }
        for (String[] key : MY_KEYS) {
            if (view.has(key[0])) {
                view.add(key[1], view.remove(key[0]));
            }
        }
        JsonArray xy = view.getAsJsonArray("xycoord");
        view.add("xCrood", xy.get(0));
        view.add("yCrood", xy.get(1));
        view.remove("xycoord");
        JsonArray xys = new JsonArray();
        if (view.has("geom")) {
            for (JsonElement point : view.remove("geom").getAsJsonObject().getAsJsonArray("coordinates")) {
                xys.addAll(point.getAsJsonArray());
            }
            view.add("xys", xys);
        }
        JsonObject c = city(cityOf(p));
        String cityName = c == null ? "" : c.get("name").getAsString();
        JsonArray adcodes = new JsonArray();
        for (JsonElement district : p.getAsJsonArray("adcodes")) {
            String code = district.getAsString();
            JsonObject a = new JsonObject();
            a.addProperty("districtCode", code);
            a.addProperty("cityCode", code.substring(0, 4) + "00");
            a.addProperty("provinceCode", code.substring(0, 2) + "0000");
            a.addProperty("cityName", cityName);
            adcodes.add(a);
        }
        view.add("adcodes", adcodes);
        view.addProperty("city", cityName);
        view.addProperty("claimed", 1);
        return view;
    }

    /** The user's package in the given status, or Refused. */
    private JsonObject mine(String pid, String user, int status, String refusal) throws IOException {
        JsonObject p = find(pid);
        if (!p.has("collector") || !p.get("collector").getAsString().equals(user) || status(p) != status) {
            throw new BackendStandIn.Refused("1", refusal);
        }
        return p;
    }

    /** BeInBlackListBean: whether one more discard reaches the user's limit. */
    private synchronized JsonElement blacklist(String user) throws IOException {
        JsonObject u = backend.findUserBy(user, "id");
        int maxDiscard = u != null && u.has("maxDiscard") ? u.get("maxDiscard").getAsInt() : 3;
        JsonObject o = new JsonObject();
        o.addProperty("beingBlackList", held(user, 7) + 1 >= maxDiscard);
        return o;
    }

    private synchronized JsonElement discard(String pid, String user) throws IOException {
        JsonObject p = mine(pid, user, 1, "只能丢弃执行中的任务包");
        p.addProperty("status", 7);
        p.addProperty("discardTime", System.currentTimeMillis());
        return myView(p);
    }

    /** A failed package is collected again in a new period. */
    private synchronized JsonElement retake(String pids, String user) throws IOException {
        for (String pid : pids.split(",")) {
            JsonObject p = mine(pid, user, 3, "只能补做考核未通过的任务包");
            p.addProperty("status", 1);
            p.addProperty("retakeCount", p.has("retakeCount") ? p.get("retakeCount").getAsInt() + 1 : 1);
            p.addProperty("periodId", p.has("periodId") ? p.get("periodId").getAsInt() + 1 : 2);
            p.addProperty("endTime", System.currentTimeMillis() + DAY * Long.parseLong(p.get("collectCycle").getAsString()));
        }
        return JsonNull.INSTANCE;
    }

    /** DelayBean: the end date moves by the package's delay days (at least one), once. */
    private synchronized JsonElement delay(String pid, String user) throws IOException {
        JsonObject p = mine(pid, user, 1, "该任务包不能延期");
        int days = p.has("specialPackageDelayDay") ? p.get("specialPackageDelayDay").getAsInt() : 0;
        if (days < 0) {
            throw new BackendStandIn.Refused("1", "该任务包已延期");
        }
        p.addProperty("endTime", p.get("endTime").getAsLong() + DAY * Math.max(days, 1));
        p.addProperty("specialPackageDelayDay", -1);
        return new JsonObject();
    }

    /** Kilometres of the package's roads locked by its holder, and of all its roads, a direction each. */
    private double[] mileage(JsonObject p) throws IOException {
        double[] km = new double[2];
        String pid = p.get("pid").getAsString();
        String user = p.has("collector") ? p.get("collector").getAsString() : "";
        for (JsonObject road : roads(pid)) {
            double length = road.get("mileage").getAsDouble();
            String key = pid + "|" + road.get("gid").getAsString() + "|";
            km[0] += length * ((user.equals(locks.get(key + 1)) ? 1 : 0) + (user.equals(locks.get(key + 2)) ? 1 : 0));
            km[1] += length * (road.get("dir").getAsInt() == 3 ? 2 : 1);
        }
        return km;
    }

    /** Share of the package's road kilometres locked (km from mileage), or the package's own finishRate without roads. */
    private static float finishRate(JsonObject p, double[] km) {
        if (km[1] == 0) {
            return p.has("finishRate") ? p.get("finishRate").getAsFloat() : 0;
        }
        return (float) Math.min(1, km[0] / km[1]);
    }

    /** CheckSubmitTaskPackageBean: may be submitted (cancommit 0) from 80 % of the roads collected. */
    private synchronized JsonElement submitCheck(String pid, String user) throws IOException {
        JsonObject p = mine(pid, user, 1, "只能提交执行中的任务包");
        float rate = finishRate(p, mileage(p));
        JsonObject o = new JsonObject();
        o.addProperty("cancommit", rate >= 0.8f ? 0 : 1);
        o.addProperty("islossfile", 0);
        o.addProperty("lossfilecount", 0);
        o.addProperty("filecount", 0);
        o.addProperty("compliterate", rate);
        return o;
    }

    private synchronized JsonElement submit(String pid, String user) throws IOException {
        JsonObject p = mine(pid, user, 1, "只能提交执行中的任务包");
        double[] km = mileage(p);
        p.addProperty("finishRate", finishRate(p, km));
        p.addProperty("finished", km[0]);
        p.addProperty("status", 2);
        return myView(p);
    }

    // ---- roads and locks

    private List<JsonObject> roads(String pid) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : backend.readJson("roads.json", "[]").getAsJsonArray()) {
            if (e.getAsJsonObject().get("pid").getAsString().equals(pid)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Directions of a road locked so far: 1, 2 or 3 for both. */
    private int lockedDirs(String pid, String gid) {
        return (locks.containsKey(pid + "|" + gid + "|1") ? 1 : 0) | (locks.containsKey(pid + "|" + gid + "|2") ? 2 : 0);
    }

    /**
     * TaskLockResultBean list: each road (roadid/dir/pid in the query, or the body's data
     * [{rid, dir, taskclass, pid}]) is locked (s 1) when it is a road of an executing package of the
     * user in a direction it has; otherwise s 0 with the reason in e.
     */
    private synchronized JsonElement lock(Map<String, String> params, String user) throws IOException {
        JsonArray asked;
        if (params.containsKey("data")) {
            asked = JsonParser.parseString(params.get("data")).getAsJsonArray();
        } else {
            JsonObject one = new JsonObject();
            one.addProperty("rid", params.get("roadid"));
            one.addProperty("dir", params.get("dir"));
            one.addProperty("taskclass", params.get("taskclass"));
            one.addProperty("pid", params.get("pid"));
            asked = new JsonArray();
            asked.add(one);
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : asked) {
            JsonObject a = e.getAsJsonObject();
            String pid = a.get("pid").getAsString();
            String gid = a.get("rid").getAsString();
            int dir = a.get("dir").getAsInt();
            String refusal = null;
            JsonObject road = null;
            for (JsonObject r : roads(pid)) {
                road = r.get("gid").getAsString().equals(gid) ? r : road;
            }
            JsonObject p = null;
            for (JsonElement pe : packages()) {
                p = pe.getAsJsonObject().get("pid").getAsString().equals(pid) ? pe.getAsJsonObject() : p;
            }
            if (p == null || status(p) != 1 || !p.get("collector").getAsString().equals(user)) {
                refusal = "任务包不在执行中";
            } else if (road == null || (road.get("dir").getAsInt() != 3 && road.get("dir").getAsInt() != dir)
                    || (dir != 1 && dir != 2)) {
                refusal = "任务不存在";
            } else if (!user.equals(locks.getOrDefault(pid + "|" + gid + "|" + dir, user))) {
                refusal = "任务已被他人锁定";
            } else {
                locks.put(pid + "|" + gid + "|" + dir, user);
            }
            JsonObject r = new JsonObject();
            r.addProperty("gid", Long.parseLong(gid));
            r.addProperty("task_dir", dir);
            r.add("taskclass", a.get("taskclass"));
            r.addProperty("s", refusal == null ? 1 : 0);
            r.addProperty("e", refusal == null ? "" : refusal);
            results.add(r);
        }
        return results;
    }

    /** OfflineInfoBean: the package's roads with their lock state. */
    private JsonElement offlineTasks(String pid) throws IOException {
        JsonObject p = find(pid);
        long version = p.has("version") ? p.get("version").getAsLong() : 1;
        JsonArray list = new JsonArray();
        for (JsonObject road : roads(pid)) {
            JsonObject t = new JsonObject();
            t.add("gid", road.get("gid"));
            t.add("dir", road.get("dir"));
            t.add("level", road.get("level"));
            t.addProperty("taskPid", Long.parseLong(pid));
            t.addProperty("status", road.has("status") ? road.get("status").getAsInt() : 0);
            t.addProperty("isLocked", lockedDirs(pid, road.get("gid").getAsString()));
            t.add("mileage", road.get("mileage"));
            t.addProperty("plusPrice", road.has("plusPrice") ? road.get("plusPrice").getAsDouble() : 0);
            t.addProperty("version", version);
            list.add(t);
        }
        JsonObject o = new JsonObject();
        o.addProperty("pid", Long.parseLong(pid));
        o.addProperty("version", version);
        o.add("taskList", list);
        return o;
    }

    /** AttrBean list: the package's locked roads, dir being the directions locked (3 both). */
    private JsonElement lockedRoads(String pid) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject road : roads(pid)) {
            int dirs = lockedDirs(pid, road.get("gid").getAsString());
            if (dirs != 0) {
                JsonObject a = new JsonObject();
                for (String key : new String[] {"rc", "xys", "gid", "fnode", "tnode", "linkType"}) {
                    a.add(key, road.get(key));
                }
                a.addProperty("dir", dirs);
                list.add(a);
            }
        }
        return list;
    }

    /**
     * TaskBean: the tasks on the roads of the packages listed (taskfetch's task_pid), or on the
     * package's roads (getTaskInfoByPid's pid), with the road's status (S) and failure code (ac).
     */
    private synchronized JsonElement tasks(String pids, String pid) throws IOException {
        List<String> wanted = pids == null ? null : Arrays.asList(pids.split(","));
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.readJson("roads.json", "[]").getAsJsonArray()) {
            JsonObject road = e.getAsJsonObject();
            String roadPid = road.get("pid").getAsString();
            if (wanted != null ? wanted.contains(roadPid) : roadPid.equals(pid)) {
                JsonObject t = new JsonObject();
                t.addProperty("pid", Long.parseLong(roadPid));
                t.add("I", road.get("gid"));
                t.addProperty("S", road.has("status") ? road.get("status").getAsInt() : 1);
                t.add("D", road.get("dir"));
                t.addProperty("V", 1);
                t.add("L", road.get("level"));
                t.addProperty("F", 1);
                t.addProperty("ac", road.has("failCode") ? road.get("failCode").getAsInt() : 0);
                t.addProperty("isLocked", lockedDirs(roadPid, road.get("gid").getAsString()));
                t.add("mileage", road.get("mileage"));
                t.addProperty("plusPrice", road.has("plusPrice") ? road.get("plusPrice").getAsDouble() : 0);
                list.add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("taskcount", list.size());
        o.add("tasklist", list);
        return o;
    }

    /** AttrBean list: the roads with the gids listed; dir as the road's attribute: 1 both, 2 A, 3 B. */
    private JsonElement roadAttributes(String gids) throws IOException {
        List<String> wanted = Arrays.asList(gids.split(","));
        JsonArray list = new JsonArray();
        for (JsonElement e : backend.readJson("roads.json", "[]").getAsJsonArray()) {
            JsonObject road = e.getAsJsonObject();
            if (wanted.contains(road.get("gid").getAsString())) {
                JsonObject a = new JsonObject();
                for (String key : new String[] {"rc", "xys", "gid", "fnode", "tnode", "linkType"}) {
                    a.add(key, road.get(key));
                }
                a.addProperty("dir", road.get("dir").getAsInt() % 3 + 1);
                list.add(a);
            }
        }
        return list;
    }

    // ---- landlord invitations

    /** LandlordInvitationBean: api/getUserContractInviteInfo.json without the groups the user answered. */
    private JsonElement invitations(String user) throws IOException {
        JsonElement file = backend.readJson("api/getUserContractInviteInfo.json", "null");
        if (file.isJsonNull()) {
            return file;
        }
        JsonObject invitation = file.getAsJsonObject();
        JsonArray open = new JsonArray();
        for (JsonElement group : invitation.getAsJsonArray("groupList")) {
            if (!answered.contains(user + "|" + group.getAsJsonObject().get("groupId").getAsString())) {
                open.add(group);
            }
        }
        invitation.add("groupList", open);
        return invitation;
    }

    /** Enrolling in or declining a group ends its invitation. */
    private JsonElement answerInvitation(String groupId, String user) {
        answered.add(user + "|" + groupId);
        return JsonNull.INSTANCE;
    }

    // ---- failed-review images

    private synchronized List<JsonObject> images(String pid) throws IOException {
        if (images == null) {
            images = backend.readJson("audit-images.json", "[]").getAsJsonArray();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : images) {
            if ("-1".equals(pid) || e.getAsJsonObject().get("pid").getAsString().equals(pid)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** UnreadImageCount, and the same count as the home tab's todo.task_count. */
    private synchronized JsonElement unreadImages(String pid) throws IOException {
        int unread = 0;
        for (JsonObject image : images(pid)) {
            unread += image.has("unread") && image.get("unread").getAsBoolean() ? 1 : 0;
        }
        JsonObject todo = new JsonObject();
        todo.addProperty("task_count", unread);
        JsonObject o = new JsonObject();
        o.addProperty("userUnreadCount", unread);
        o.add("todo", todo);
        return o;
    }

    /** ReviewFailedBean list: one page (pageIndex from 0) of a package's images (-1: all); they are read now. */
    private synchronized JsonElement auditImages(Map<String, String> params) throws IOException {
        List<JsonObject> all = images(params.get("pid"));
        int size = Integer.parseInt(params.get("pageSize"));
        int from = Integer.parseInt(params.get("pageIndex")) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get(i).deepCopy());
            all.get(i).addProperty("unread", false);
        }
        return list;
    }
}
