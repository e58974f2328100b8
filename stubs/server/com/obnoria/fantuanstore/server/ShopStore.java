/*
 * The replacement shop server (test code, not part of the app): its in-memory state, the seed data,
 * and the state changes shared by the endpoints and the test hooks (income crediting, approvals,
 * customer-side order steps). Record keys are the field names the app's entities read.
 */
package com.obnoria.fantuanstore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** All state of the replacement shop server; callers hold its monitor. */
class ShopStore {

    static final String UPLOAD_DIR = "upload/";
    static final double DEPOSIT_MONEY = 500.00;
    static final int SYS_ACTIVITY_NUM = 3;
    static final double COMMISSION_RATE = 0.05;
    static final long CODE_TTL_MS = 5 * 60 * 1000L;
    static final String[] SIGN_SALTS = {"SIGN_SALT_PLACEHOLDER", "riceBallLive"};

    private long nextId = 1000;
    private final Random random = new Random();
    String latestVersion = ShopServer.APP_VERSION;

    final List<JsonObject> users = new ArrayList<>();
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    /** shopId → current certification record; shopId → last approved one. */
    final Map<String, JsonObject> audits = new HashMap<>();
    final Map<String, JsonObject> approvedAudits = new HashMap<>();
    /** shopId → deposit state {audit, isPay, auditReason}. */
    final Map<String, JsonObject> bails = new HashMap<>();
    final List<JsonObject> goods = new ArrayList<>();
    final List<JsonObject> spuTypes = new ArrayList<>();
    final List<JsonObject> activityLogs = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> balanceLogs = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> helpArticles = new ArrayList<>();
    final List<JsonObject> cities = new ArrayList<>();
    final List<JsonObject> types = new ArrayList<>();
    final Map<String, JsonObject> sysCodes = new HashMap<>();
    /** account|type → {code, expires}; phone → issued timestamp. */
    final Map<String, JsonObject> msgCodes = new HashMap<>();
    final Map<String, Long> timestamps = new HashMap<>();
    /** "upload/<uuid>.<ext>" → bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();

    ShopStore() {
        seed();
    }

    // ------------------------------------------------------------------ helpers

    String newId() {
        return String.valueOf(++nextId);
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Normalises "yyyy/MM/dd[ HH:mm:ss]" or "yyyy-MM-dd[ HH:mm:ss]" to "yyyy-MM-dd HH:mm:ss". */
    static String normTime(String in, boolean endOfDay) {
        String v = in.trim().replace('/', '-');
        try {
            if (v.length() <= 10) {
                Date d = new SimpleDateFormat("yyyy-MM-dd").parse(v);
                return new SimpleDateFormat("yyyy-MM-dd").format(d) + (endOfDay ? " 23:59:59" : " 00:00:00");
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(f.parse(v));
        } catch (ParseException e) {
            throw new ShopServer.Fail("时间格式错误：" + in);
        }
    }

    static String serial(String id) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return (int) e.getAsDouble();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    JsonObject findById(List<JsonObject> list, String id) {
        if (id == null) return null;
        for (JsonObject o : list) {
            if (s(o, "id").equals(id)) return o;
        }
        return null;
    }

    List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonObject u : users) {
            if (token.equals(s(u, "token"))) return u;
        }
        return null;
    }

    JsonObject userByAccount(String account) {
        for (JsonObject u : users) {
            if (s(u, "account").equals(account)) return u;
        }
        return null;
    }

    JsonObject shopOf(JsonObject user) {
        return shops.get(s(user, "shopId"));
    }

    private JsonObject shopOfAccount(String account) {
        JsonObject user = userByAccount(account);
        if (user == null) throw new IllegalStateException("no account " + account);
        return shopOf(user);
    }

    /** Issues a new token for the user; older tokens stop working (single login). */
    String issueToken(JsonObject user) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        user.addProperty("token", token);
        return token;
    }

    String newCode(String account, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("expires", System.currentTimeMillis() + CODE_TTL_MS);
        msgCodes.put(account + "|" + type, o);
        return code;
    }

    /** Checks and consumes an SMS code sent to account for type. */
    void useCode(String account, String type, String code) {
        JsonObject o = msgCodes.get(account + "|" + type);
        if (o == null || code == null || !s(o, "code").equals(code.trim())
                || o.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new ShopServer.Fail("验证码错误或已过期");
        }
        msgCodes.remove(account + "|" + type);
    }

    JsonObject newShop() {
        JsonObject shop = new JsonObject();
        shop.addProperty("id", newId());
        shop.addProperty("name", "");
        shop.addProperty("logo", "");
        shop.addProperty("background", "");
        shop.addProperty("star", 0);
        shop.addProperty("balance", 0);
        shop.addProperty("discount", 0);
        shop.addProperty("isPas", 0);
        shop.addProperty("isPayBail", 0);
        shop.addProperty("isOpen", 1);
        shop.addProperty("isDelivery", 0);
        shop.addProperty("deliveryMoney", 0);
        shop.addProperty("startPrice", 0);
        shop.addProperty("businessTime", "");
        shop.addProperty("notice", "");
        shop.addProperty("tag", "");
        shop.addProperty("description", "[]");
        shops.put(s(shop, "id"), shop);
        JsonObject bail = new JsonObject();
        bail.addProperty("audit", -1);
        bail.addProperty("isPay", 0);
        bail.addProperty("auditReason", "");
        bails.put(s(shop, "id"), bail);
        return shop;
    }

    JsonObject newUser(String account, String password) {
        JsonObject shop = newShop();
        JsonObject user = new JsonObject();
        user.addProperty("id", newId());
        user.addProperty("account", account);
        user.addProperty("password", password);
        user.addProperty("shopId", s(shop, "id"));
        users.add(user);
        return user;
    }

    /** Money split of an order paying payMoney: settlement, commission, shop income. */
    static void split(JsonObject order, double payMoney) {
        double sys = money(payMoney * COMMISSION_RATE);
        order.addProperty("payMoney", money(payMoney));
        order.addProperty("shopMoney", money(payMoney));
        order.addProperty("sysShopMoney", sys);
        order.addProperty("shopAddBalance", money(payMoney - sys));
    }

    /** Goods items of the shop currently in an activity or waiting for its approval. */
    int activityCount(String shopId, String exceptId) {
        int n = 0;
        for (JsonObject g : goods) {
            if (!s(g, "shopId").equals(shopId) || i(g, "delFlag") == 1 || s(g, "id").equals(exceptId)) continue;
            if (i(g, "activityState") == 1 || i(g, "audit") == 2) n++;
        }
        return n;
    }

    void logActivity(JsonObject g, String remark, String reason) {
        JsonObject log = new JsonObject();
        log.addProperty("id", newId());
        log.addProperty("spuId", s(g, "id"));
        log.addProperty("doRemark", remark);
        log.addProperty("createTime", now());
        log.addProperty("auditReason", reason == null ? "" : reason);
        activityLogs.add(log);
    }

    /**
     * An order completes: the shop's income is added to its balance and a wallet record is written
     * (type by order: unLine, secKill, twoGroup, setMeal (also activityMeal), order (member goods),
     * delivery (delivery orders)).
     */
    void credit(JsonObject order) {
        if (order.has("credited")) return;
        order.addProperty("credited", 1);
        JsonObject shop = shops.get(s(order, "shopId"));
        double income = d(order, "shopAddBalance");
        shop.addProperty("balance", money(d(shop, "balance") + income));
        String type = s(order, "type");
        String recordType;
        if (i(order, "isDelivery") == 1) {
            recordType = "delivery";
        } else if (type.equals("member")) {
            recordType = "order";
        } else if (type.equals("activityMeal")) {
            recordType = "setMeal";
        } else {
            recordType = type;
        }
        JsonObject info = new JsonObject();
        info.addProperty("orderNo", s(order, "orderNo"));
        info.addProperty("nickname", s(order, "nickname"));
        info.addProperty("totalMoney", d(order, "totalMoney"));
        info.addProperty("shopAddBalance", income);
        info.addProperty("sysMoney", d(order, "sysShopMoney"));
        info.addProperty("createTime", s(order, "createTime"));
        info.addProperty("userTime", s(order, "userTime").isEmpty() ? now() : s(order, "userTime"));
        info.addProperty("type", type);
        JsonObject log = new JsonObject();
        log.addProperty("id", newId());
        log.addProperty("shopId", s(shop, "id"));
        log.addProperty("number", s(order, "orderNo"));
        log.addProperty("createTime", now());
        log.addProperty("type", recordType);
        log.addProperty("objId", s(order, "id"));
        log.addProperty("money", income);
        log.add("orderInfo", info);
        balanceLogs.add(log);
    }

    // ------------------------------------------------------------------ seed

    private void seed() {
        String[] cityNames = {"北京市", "上海市", "广州市", "深圳市", "杭州市", "成都市"};
        for (String name : cityNames) {
            JsonObject c = new JsonObject();
            c.addProperty("id", newId());
            c.addProperty("name", name);
            cities.add(c);
        }
        String[] shopTypes = {"美食", "饮品", "甜品", "超市", "生鲜"};
        for (String name : shopTypes) addType("shop", name);
        String[] mealTypes = {"火锅", "烧烤", "自助餐", "西餐", "快餐"};
        for (String name : mealTypes) addType("setMeal", name);

        addSysCode("shopAgreement", "商家服务协议",
                "<h3>饭团商家服务协议</h3><p>欢迎入驻饭团。商家应保证所售商品及服务真实、合法，"
                        + "按约定向顾客提供服务。平台按订单实付金额收取佣金，结算收入计入商家钱包。</p>");
        addSysCode("shopPrivacyProtocol", "隐私政策",
                "<h3>饭团商家隐私政策</h3><p>我们仅为提供服务收集商家的手机号、店铺资料和认证材料，"
                        + "不会向无关第三方提供。</p>");
        addSysCode("shopAboutUs", "关于我们",
                "<h3>关于饭团</h3><p>饭团是连接本地商家与顾客的生活服务平台。</p>");
        addSysCode("shopWechatExtract", "提现说明", "提现申请提交后1-3个工作日内到账，请核对收款账户信息。");

        addHelp("如何完成店铺认证？", "<p>在首页进入店铺认证，填写店铺信息并上传营业执照、身份证等照片后提交，审核通过即可使用全部功能。</p>");
        addHelp("如何添加套餐？", "<p>进入商品管理的套餐页，点击添加，依次填写基本信息、上传图片和套餐内容后保存。</p>");
        addHelp("如何核销订单？", "<p>在首页点击扫一扫，扫描顾客出示的订单二维码，确认后点击核销。</p>");
        addHelp("如何提现？", "<p>在我的钱包中点击提现，填写金额与收款账户，审核通过后到账。</p>");

        JsonObject demo = newUser(ShopServer.DEMO_PHONE, ShopServer.DEMO_PASSWORD);
        JsonObject shop = shopOf(demo);
        JsonObject audit = new JsonObject();
        audit.addProperty("id", newId());
        audit.addProperty("name", "饭团示范店");
        audit.addProperty("typeId", s(types.get(0), "id"));
        audit.addProperty("cityId", s(cities.get(0), "id"));
        audit.addProperty("address", "北京市朝阳区示范路1号");
        audit.addProperty("lat", "39.9219");
        audit.addProperty("lon", "116.4436");
        audit.addProperty("logo", "");
        audit.addProperty("license", "");
        audit.addProperty("hygieneLicense", "");
        audit.addProperty("idCardFront", "");
        audit.addProperty("idCardBack", "");
        audit.addProperty("audit", 2);
        audit.addProperty("auditReason", "");
        audits.put(s(shop, "id"), audit);
        approveAudit(shop);
        shop.addProperty("discount", 9.5);
        shop.addProperty("businessTime", "09:00-22:00");
        shop.addProperty("notice", "欢迎光临");
    }

    private void addType(String type, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("id", newId());
        t.addProperty("name", name);
        t.addProperty("type", type);
        types.add(t);
    }

    private void addSysCode(String id, String name, String value) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("codeName", name);
        c.addProperty("codeValue", value);
        sysCodes.put(id, c);
    }

    private void addHelp(String title, String content) {
        JsonObject h = new JsonObject();
        h.addProperty("id", newId());
        h.addProperty("title", title);
        h.addProperty("content", content);
        helpArticles.add(h);
    }

    // ------------------------------------------------------------------ approvals and customer steps

    void approveAudit(JsonObject shop) {
        JsonObject audit = audits.get(s(shop, "id"));
        audit.addProperty("audit", 1);
        audit.addProperty("auditReason", "");
        shop.addProperty("isPas", 1);
        for (String k : new String[]{"name", "logo", "typeId", "cityId", "address", "lat", "lon"}) {
            shop.addProperty(k, s(audit, k));
        }
        approvedAudits.put(s(shop, "id"), audit.deepCopy());
    }

    void hookShopAudit(String account, boolean approve, String reason) {
        JsonObject shop = shopOfAccount(account);
        JsonObject audit = audits.get(s(shop, "id"));
        if (audit == null || i(audit, "audit") != 2) throw new IllegalStateException("no pending certification");
        if (approve) {
            approveAudit(shop);
        } else {
            audit.addProperty("audit", 0);
            audit.addProperty("auditReason", reason == null ? "" : reason);
        }
    }

    void hookActivity(String spuId, boolean approve, String reason) {
        JsonObject g = findById(goods, spuId);
        if (g == null || i(g, "audit") != 2) throw new IllegalStateException("no pending activity for " + spuId);
        if (approve) {
            g.addProperty("audit", 1);
            g.addProperty("activityState", 1);
            g.addProperty("auditReason", "");
            logActivity(g, "活动审核通过", null);
        } else {
            g.addProperty("audit", 0);
            g.addProperty("auditReason", reason == null ? "" : reason);
            logActivity(g, "活动审核失败", reason);
        }
    }

    void hookWithdrawal(String recordId, boolean approve, String reason) {
        JsonObject log = findById(balanceLogs, recordId);
        if (log == null || !s(log, "type").equals("extract")) throw new IllegalStateException("no withdrawal " + recordId);
        JsonObject info = log.getAsJsonObject("extractInfo");
        if (i(info, "audit") != 2) throw new IllegalStateException("withdrawal not pending");
        if (approve) {
            info.addProperty("audit", 1);
        } else {
            info.addProperty("audit", 0);
            info.addProperty("auditReason", reason == null ? "" : reason);
            JsonObject shop = shops.get(s(log, "shopId"));
            shop.addProperty("balance", money(d(shop, "balance") + d(log, "money")));
        }
    }

    void hookBailPaid(String account) {
        JsonObject shop = shopOfAccount(account);
        JsonObject bail = bails.get(s(shop, "id"));
        if (s(bail, "payNo").isEmpty() || i(bail, "isPay") == 1) throw new IllegalStateException("no deposit payment pending");
        bail.remove("payNo");
        bail.addProperty("isPay", 1);
        bail.addProperty("audit", 1);
        bail.addProperty("auditReason", "");
        shop.addProperty("isPayBail", 1);
    }

    void hookRejectBailBack(String account, String reason) {
        JsonObject bail = bails.get(s(shopOfAccount(account), "id"));
        if (i(bail, "audit") != 2) throw new IllegalStateException("no pending deposit refund");
        bail.addProperty("audit", 0);
        bail.addProperty("auditReason", reason == null ? "" : reason);
    }

    JsonObject newGoods(JsonObject shop, String spuType) {
        JsonObject g = new JsonObject();
        g.addProperty("id", newId());
        g.addProperty("shopId", s(shop, "id"));
        g.addProperty("spuType", spuType);
        g.addProperty("typeId", "");
        g.addProperty("name", "");
        g.addProperty("tag", "");
        g.addProperty("images", "");
        g.addProperty("firstImg", "");
        g.addProperty("video", "");
        g.addProperty("videoImg", "");
        g.addProperty("appPrice", 0);
        g.addProperty("originalPrice", 0);
        g.addProperty("shopPrice", 0);
        g.addProperty("distributionPrice", 0);
        g.addProperty("boxFee", 0);
        g.addProperty("discount", 0);
        g.addProperty("stock", 0);
        g.addProperty("sales", 0);
        g.addProperty("realSales", 0);
        g.addProperty("limitNum", 0);
        g.addProperty("isComment", 0);
        g.addProperty("isSpe", 0);
        g.addProperty("speJson", "");
        g.addProperty("content", "[]");
        g.addProperty("details", "[]");
        g.addProperty("instructions", "[]");
        g.addProperty("state", 0);
        g.addProperty("auditState", 0);
        g.addProperty("audit", -1);
        g.addProperty("auditReason", "");
        g.addProperty("activityState", 0);
        g.addProperty("finalBuyTime", "");
        g.addProperty("finalUseTime", "");
        g.addProperty("delFlag", 0);
        g.addProperty("createTime", now());
        goods.add(g);
        return g;
    }

    String hookAddGoods(String account, String spuType, String name, double appPrice) {
        JsonObject g = newGoods(shopOfAccount(account), spuType);
        g.addProperty("name", name);
        g.addProperty("appPrice", money(appPrice));
        g.addProperty("originalPrice", money(appPrice));
        g.addProperty("stock", 999);
        g.addProperty("state", 1);
        g.addProperty("auditState", 1);
        return s(g, "id");
    }

    String hookAddOrder(String account, String type, int state, double totalMoney, boolean delivery) {
        JsonObject shop = shopOfAccount(account);
        JsonObject o = new JsonObject();
        String id = newId();
        o.addProperty("id", id);
        o.addProperty("orderNo", serial(id));
        o.addProperty("type", type);
        o.addProperty("shopId", s(shop, "id"));
        o.addProperty("account", "13900000000");
        o.addProperty("nickname", "顾客" + id);
        o.addProperty("state", 0);
        o.addProperty("isDelivery", delivery ? 1 : 0);
        o.addProperty("deliveryState", 0);
        o.addProperty("cancelAudit", 0);
        o.addProperty("linkMan", "张三");
        o.addProperty("linkPhone", "13900000000");
        o.addProperty("receiveAddress", "北京市朝阳区幸福路8号");
        o.addProperty("userLat", "39.9150");
        o.addProperty("userLon", "116.4040");
        o.addProperty("remark", "");
        o.addProperty("createTime", now());
        o.addProperty("userTime", "");
        o.addProperty("payWay", "");
        o.addProperty("finalUseTime", format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
        o.addProperty("totalMoney", money(totalMoney));
        o.addProperty("noDiscountMoney", 0);
        o.addProperty("delFlag", 0);
        JsonArray sons = new JsonArray();
        if (type.equals("unLine")) {
            double discount = d(shop, "discount");
            o.addProperty("discount", discount);
            split(o, discount > 0 ? totalMoney * discount / 10 : totalMoney);
        } else {
            o.addProperty("discount", 0);
            split(o, totalMoney);
            String spuType = type.equals("activityMeal") ? "setMeal" : type;
            JsonObject g = null;
            for (JsonObject x : goods) {
                if (s(x, "shopId").equals(s(shop, "id")) && s(x, "spuType").equals(spuType) && i(x, "delFlag") == 0) g = x;
            }
            JsonObject son = new JsonObject();
            son.addProperty("spuId", g == null ? "" : s(g, "id"));
            son.addProperty("spuName", g == null ? "测试商品" : s(g, "name"));
            son.addProperty("img", g == null ? "" : s(g, "firstImg"));
            son.addProperty("num", 1);
            son.addProperty("appPrice", money(totalMoney));
            son.addProperty("spuContent", g == null ? "[]" : s(g, "content"));
            sons.add(son);
        }
        o.add("sonList", sons);
        orders.add(o);
        if (state >= 1) {
            o.addProperty("payWay", "wechat");
        }
        if (state == 2) {
            o.addProperty("userTime", now());
            o.addProperty("state", 2);
            credit(o);
        } else {
            o.addProperty("state", state);
        }
        return id;
    }

    private JsonObject orderForHook(String id) {
        JsonObject o = findById(orders, id);
        if (o == null) throw new IllegalStateException("no order " + id);
        return o;
    }

    void hookRequestCancel(String id) {
        JsonObject o = orderForHook(id);
        if (i(o, "state") != 1) throw new IllegalStateException("order " + id + " is not paid");
        o.addProperty("cancelAudit", 3);
    }

    void hookExpireOrder(String id) {
        JsonObject o = orderForHook(id);
        if (i(o, "state") != 1) throw new IllegalStateException("order " + id + " is not waiting for use");
        o.addProperty("state", 4);
        o.addProperty("finalUseTime", format(new Date(System.currentTimeMillis() - 1000)));
    }

    String hookAddComment(String account, String nickname, int star, String content, String images) {
        JsonObject shop = shopOfAccount(account);
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("shopId", s(shop, "id"));
        c.addProperty("headImg", "");
        c.addProperty("nickname", nickname);
        c.addProperty("star", star);
        c.addProperty("createTime", now());
        c.addProperty("content", content);
        c.addProperty("images", images == null ? "" : images);
        c.addProperty("isReply", 0);
        c.addProperty("shopReply", "");
        c.addProperty("shopName", "");
        c.addProperty("shopLogo", "");
        comments.add(c);
        double sum = 0;
        int n = 0;
        for (JsonObject x : comments) {
            if (s(x, "shopId").equals(s(shop, "id"))) {
                sum += d(x, "star");
                n++;
            }
        }
        shop.addProperty("star", Math.round(sum / n * 10) / 10.0);
        return s(c, "id");
    }
}
