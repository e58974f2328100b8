/*
 * The replacement shop server (test code, not part of the app): every endpoint of the app's four
 * Retrofit interfaces (network/Login, Home, Goods and OrderInterface), plus the update check.
 * Method, path and parameter names follow those interfaces; answers carry the keys the app's
 * entities read.
 */
package com.obnoria.fantuanstore.server;

import static com.obnoria.fantuanstore.server.ShopStore.d;
import static com.obnoria.fantuanstore.server.ShopStore.i;
import static com.obnoria.fantuanstore.server.ShopStore.money;
import static com.obnoria.fantuanstore.server.ShopStore.now;
import static com.obnoria.fantuanstore.server.ShopStore.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnoria.fantuanstore.server.ShopServer.Fail;
import com.obnoria.fantuanstore.server.ShopServer.Part;
import com.obnoria.fantuanstore.server.ShopServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

class ShopEndpoints {

    private static final Set<String> SPU_TYPES = new HashSet<>(Arrays.asList("member", "secKill", "twoGroup", "setMeal"));
    private static final Set<String> SPU_STRING_KEYS = new HashSet<>(Arrays.asList(
            "spuType", "typeId", "name", "tag", "speJson", "images", "firstImg", "video", "videoImg",
            "details", "instructions", "content"));
    private static final Set<String> SPU_FLOAT_KEYS = new HashSet<>(Arrays.asList(
            "originalPrice", "appPrice", "shopPrice", "distributionPrice", "discount", "boxFee"));
    private static final Set<String> SPU_INT_KEYS = new HashSet<>(Arrays.asList("stock", "limitNum", "isComment", "isSpe"));
    private static final Set<String> SPU_JSON_KEYS = new HashSet<>(Arrays.asList("speJson", "details", "instructions", "content"));

    private final ShopStore db;

    ShopEndpoints(ShopStore db) {
        this.db = db;
    }

    void register(ShopServer s) {
        // LoginInterface
        s.on("GET", "commonApi/getCurSysTimestamp", false, this::timestamp);
        s.on("GET", "commonApi/getMsgCode", false, this::msgCode);
        s.on("POST", "shopHomeApi/shopLogin", false, this::login);
        s.on("PUT", "shopHomeApi/shopRegister", false, this::register);
        s.on("GET", "common/queryCityAll", false, r -> db.cities);
        s.on("GET", "common/queryTypeAll", false, this::queryTypeAll);
        s.on("GET", "shopHomeApi/shopAuditQueryByLogin", true, this::auditQuery);
        s.on("PUT", "shopHomeApi/shopAuditSave", true, this::auditSave);
        s.on("POST", "common/updateFile", false, this::upload);
        s.on("POST", "shopHomeApi/updatePassword", false, this::updatePassword);
        s.on("POST", "shopHomeApi/updateAccount", true, this::updateAccount);
        // HomeInterface
        s.on("GET", "common/querySysCodeById", false, this::sysCode);
        s.on("PUT", "shopHomeApi/feedbackSave", true, this::feedback);
        s.on("POST", "shopHomeApi/shopInfoUpdate", true, this::shopInfoUpdate);
        s.on("GET", "shopHomeApi/shopQueryByLogin", true, this::shopBaseInfo);
        s.on("GET", "shopHomeApi/shopUserInfo", true, this::shopUserInfo);
        s.on("POST", "shopHomeApi/commentReply", true, this::commentReply);
        s.on("GET", "shopDeliveryOrderApi/countNoReceiveOrders", true, this::countNoReceive);
        s.on("PUT", "shopHomeApi/saveUnLineOrder", true, this::saveUnLineOrder);
        s.on("GET", "shopHomeApi/homeData", true, this::homeData);
        s.on("GET", "shopHomeApi/homeDataOrderCount", true, this::homeOrderCount);
        s.on("GET", "shopWalletApi/bailInfoQuery", true, this::bailInfo);
        s.on("PUT", "shopWalletApi/bailPay", true, this::bailPay);
        s.on("PUT", "shopWalletApi/bailBackApply", true, this::bailBackApply);
        s.on("PUT", "shopHomeApi/shopAuditCancel", true, this::auditCancel);
        s.on("GET", "shopHomeApi/helpCenterQuery", true, r -> page(db.helpArticles, r));
        s.on("GET", "shopHomeApi/commentVoQuery", true, this::comments);
        s.on("GET", "shopWalletApi/balanceLogQuery", true, this::balanceLogs);
        s.on("GET", "shopWalletApi/balanceLogQueryExtract", true, this::extractLogs);
        s.on("DELETE", "shopWalletApi/balanceLogDelete", true, this::balanceLogDelete);
        s.on("PUT", "shopWalletApi/extractAuditSave", true, this::extract);
        // GoodsInterface (common/updateFile is shared)
        s.on("GET", "spuVoQuery", true, this::spuQuery);
        s.on("POST", "spuUpdateDo", true, this::spuUpdateDo);
        s.on("GET", "queryTypeAll", true, this::queryTypeAll);
        s.on("POST", "spuUpdateActivity", true, this::spuUpdateActivity);
        s.on("PUT", "spuTypeSave", true, this::spuTypeSave);
        s.on("GET", "querySpuType", true, this::querySpuType);
        s.on("DELETE", "typeDelete", true, this::typeDelete);
        s.on("PUT", "spuSave", true, this::spuSave);
        s.on("POST", "spuCancelActivity", true, this::spuCancelActivity);
        s.on("GET", "spuActivityLogQuery", true, this::activityLog);
        // OrderInterface
        s.on("POST", "ordersWriteOff", true, this::writeOff);
        s.on("GET", "ordersQuery", true, r -> orderList(r, false));
        s.on("DELETE", "ordersDelete", true, this::orderDelete);
        s.on("GET", "ordersQueryInfo", true, r -> db.findById(db.orders, r.str("id")));
        s.on("GET", "shopDeliveryOrderApi/ordersQuery", true, r -> orderList(r, true));
        s.on("POST", "shopDeliveryOrderApi/ordersCancel", true, this::deliveryCancel);
        s.on("PUT", "shopDeliveryOrderApi/ordersReceive", true, r -> deliveryStep(r, 0, 1));
        s.on("PUT", "shopDeliveryOrderApi/orderAuditCancel", true, this::orderAuditCancel);
        s.on("PUT", "shopDeliveryOrderApi/orderDelivery", true, r -> deliveryStep(r, 1, 2));
        s.on("PUT", "shopDeliveryOrderApi/orderArrive", true, r -> deliveryStep(r, 2, 3));
        // update check (XUpdate GETs it)
        s.on("GET", "common/shopAppUpdateInfo", false, this::updateInfo);
    }

    // ------------------------------------------------------------------ helpers

    /** data:{list,total,pageNum,pageSize} of rows (already newest first); pageNum is 1-based. */
    private JsonObject page(List<JsonObject> rows, Req r) {
        int pageNum = Math.max(1, r.integer("pageNum", 1));
        int pageSize = Math.max(1, r.integer("pageSize", 10));
        JsonArray list = new JsonArray();
        int from = (pageNum - 1) * pageSize;
        for (int k = from; k < rows.size() && k < from + pageSize; k++) list.add(rows.get(k));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", rows.size());
        data.addProperty("pageNum", pageNum);
        data.addProperty("pageSize", pageSize);
        return data;
    }

    private static Set<String> csv(String v) {
        Set<String> out = new HashSet<>();
        if (v == null) return out;
        for (String p : v.split(",")) {
            if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    private JsonObject ownGoods(Req r, String id) {
        JsonObject g = db.findById(db.goods, id);
        if (g == null || i(g, "delFlag") == 1 || !s(g, "shopId").equals(s(r.shop, "id"))) throw new Fail("商品不存在");
        return g;
    }

    private JsonObject ownOrder(Req r) {
        JsonObject o = db.findById(db.orders, r.need("id"));
        if (o == null || i(o, "delFlag") == 1 || !s(o, "shopId").equals(s(r.shop, "id"))) throw new Fail("订单不存在");
        return o;
    }

    private static String md5(String text) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private JsonObject account(JsonObject user, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("id", s(user, "id"));
        data.addProperty("token", token);
        data.addProperty("account", s(user, "account"));
        return data;
    }

    // ------------------------------------------------------------------ login, registration, certification

    private Object timestamp(Req r) {
        String phone = r.need("phone");
        long ts = System.currentTimeMillis();
        db.timestamps.put(phone, ts);
        return String.valueOf(ts);
    }

    private Object msgCode(Req r) throws Exception {
        String account = r.need("account");
        String type = r.str("type", "");
        String secret = r.str("secret", "");
        // secret = MD5(phone + timestamp + salt); the app uses two salts in different screens
        Long ts = db.timestamps.get(account);
        boolean signed = false;
        if (ts != null && System.currentTimeMillis() - ts <= ShopStore.CODE_TTL_MS) {
            for (String salt : ShopStore.SIGN_SALTS) {
                if (md5(account + ts + salt).equalsIgnoreCase(secret.trim())) signed = true;
            }
        }
        if (!signed) throw new Fail("签名错误");
        boolean exists = db.userByAccount(account) != null;
        switch (type) {
            case "shopLogin":
            case "pwd":
            case "":
                if (!exists) throw new Fail("该账号未注册");
                break;
            case "register":
            case "newAccount":
                if (exists) throw new Fail("该手机号已注册");
                break;
            default:
                throw new Fail("验证码类型错误");
        }
        return db.newCode(account, type);
    }

    private Object login(Req r) {
        String account = r.need("account");
        JsonObject user = db.userByAccount(account);
        if (r.has("msgCode")) {
            if (user == null) throw new Fail("该账号未注册");
            db.useCode(account, "shopLogin", r.str("msgCode"));
        } else if (user == null || !s(user, "password").equals(r.need("password"))) {
            throw new Fail("账号或密码错误");
        }
        return account(user, db.issueToken(user));
    }

    private Object register(Req r) {
        String account = r.need("account");
        String password = r.need("password");
        if (db.userByAccount(account) != null) throw new Fail("该手机号已注册");
        db.useCode(account, "register", r.need("msgCode"));
        JsonObject user = db.newUser(account, password);
        return account(user, db.issueToken(user));
    }

    private Object queryTypeAll(Req r) {
        String type = r.str("type", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : db.types) {
            if (type.isEmpty() || s(t, "type").equals(type)) out.add(t);
        }
        return out;
    }

    private Object auditQuery(Req r) {
        JsonObject audit = db.audits.get(s(r.shop, "id"));
        return audit == null ? new JsonObject() : audit;
    }

    private Object auditSave(Req r) {
        String shopId = s(r.shop, "id");
        JsonObject old = db.audits.get(shopId);
        JsonObject audit = new JsonObject();
        audit.addProperty("id", old == null ? db.newId() : s(old, "id"));
        for (String k : new String[]{"name", "typeId", "cityId", "address", "logo", "license", "idCardFront", "idCardBack"}) {
            audit.addProperty(k, r.need(k));
        }
        audit.addProperty("lat", r.str("lat", ""));
        audit.addProperty("lon", r.str("lon", ""));
        audit.addProperty("hygieneLicense", r.str("hygieneLicense", ""));
        audit.addProperty("audit", 2);
        audit.addProperty("auditReason", "");
        db.audits.put(shopId, audit);
        return null;
    }

    private Object auditCancel(Req r) {
        String shopId = s(r.shop, "id");
        JsonObject audit = db.audits.get(shopId);
        if (audit == null || i(audit, "audit") == 1) throw new Fail("没有可取消的审核");
        JsonObject approved = db.approvedAudits.get(shopId);
        if (approved != null) {
            db.audits.put(shopId, approved.deepCopy());
        } else {
            db.audits.remove(shopId);
        }
        return null;
    }

    private Object upload(Req r) {
        if (r.files.isEmpty()) throw new Fail("没有上传文件");
        StringBuilder paths = new StringBuilder();
        for (Part p : r.files) {
            String name = p.fileName == null ? "" : p.fileName;
            int dot = name.lastIndexOf('.');
            String ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "bin";
            if (!ext.matches("[a-z0-9]{1,8}")) ext = "bin";
            String path = ShopStore.UPLOAD_DIR + UUID.randomUUID().toString().replace("-", "") + "." + ext;
            db.uploads.put(path, p.data);
            if (paths.length() > 0) paths.append(',');
            paths.append(path);
        }
        return paths.toString();
    }

    private Object updatePassword(Req r) {
        String account = r.need("account");
        String password = r.need("password");
        JsonObject user = db.userByAccount(account);
        if (user == null) throw new Fail("该账号未注册");
        db.useCode(account, "pwd", r.need("msgCode"));
        user.addProperty("password", password);
        return null;
    }

    private Object updateAccount(Req r) {
        String account2 = r.need("account2");
        if (db.userByAccount(account2) != null) throw new Fail("该手机号已注册");
        String msgCode = r.need("msgCode");
        String msgCode2 = r.need("msgCode2");
        db.useCode(s(r.user, "account"), "", msgCode);
        db.useCode(account2, "newAccount", msgCode2);
        r.user.addProperty("account", account2);
        r.user.remove("token");
        return null;
    }

    // ------------------------------------------------------------------ home, shop, wallet, comments

    private Object sysCode(Req r) {
        JsonObject code = db.sysCodes.get(r.need("id"));
        if (code == null) throw new Fail("参数不存在");
        return code;
    }

    private Object feedback(Req r) {
        JsonObject f = new JsonObject();
        f.addProperty("id", db.newId());
        f.addProperty("shopId", s(r.shop, "id"));
        f.addProperty("content", r.need("content"));
        f.addProperty("createTime", now());
        db.feedback.add(f);
        return null;
    }

    private Object shopInfoUpdate(Req r) {
        JsonObject changes = new JsonObject();
        for (String k : new String[]{"isOpen", "isDelivery"}) {
            if (r.has(k)) {
                int v = r.integer(k, -1);
                if (v != 0 && v != 1) throw new Fail("参数" + k + "格式错误");
                changes.addProperty(k, v);
            }
        }
        for (String k : new String[]{"startPrice", "deliveryMoney", "discount"}) {
            if (r.has(k)) {
                double v = r.num(k);
                if (v < 0) throw new Fail("金额不能小于0");
                changes.addProperty(k, money(v));
            }
        }
        if (changes.has("discount") && d(changes, "discount") > 10) throw new Fail("折扣不能大于10");
        if (r.has("tag")) {
            String tag = r.str("tag");
            if (csv(tag).size() > 5) throw new Fail("标签最多5个");
            changes.addProperty("tag", tag);
        }
        if (r.has("description")) {
            String description = r.str("description");
            if (!description.isEmpty()) jsonArray(description, "description");
            changes.addProperty("description", description);
        }
        for (String k : new String[]{"businessTime", "notice", "background"}) {
            if (r.has(k)) changes.addProperty(k, r.str(k));
        }
        for (String k : changes.keySet()) r.shop.add(k, changes.get(k));
        return null;
    }

    private Object shopBaseInfo(Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "background", "discount", "businessTime", "notice", "tag", "description"}) {
            o.add(k, r.shop.get(k));
        }
        return o;
    }

    private Object shopUserInfo(Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "logo", "balance"}) o.add(k, r.shop.get(k));
        return o;
    }

    private Object commentReply(Req r) {
        JsonObject c = db.findById(db.comments, r.need("id"));
        if (c == null || !s(c, "shopId").equals(s(r.shop, "id"))) throw new Fail("评论不存在");
        c.addProperty("isReply", 1);
        c.addProperty("shopReply", r.need("shopReply"));
        c.addProperty("shopName", s(r.shop, "name"));
        c.addProperty("shopLogo", s(r.shop, "logo"));
        return null;
    }

    private Object countNoReceive(Req r) {
        int n = 0;
        for (JsonObject o : db.orders) {
            if (s(o, "shopId").equals(s(r.shop, "id")) && i(o, "delFlag") == 0 && i(o, "isDelivery") == 1
                    && i(o, "state") == 1 && i(o, "deliveryState") == 0) n++;
        }
        return n;
    }

    private Object saveUnLineOrder(Req r) {
        double total = r.num("totalMoney");
        double noDiscount = r.has("noDiscountMoney") && !r.str("noDiscountMoney").trim().isEmpty() ? r.num("noDiscountMoney") : 0;
        if (total <= 0) throw new Fail("收款金额必须大于0");
        if (noDiscount < 0 || noDiscount > total) throw new Fail("不参与优惠金额不能大于收款金额");
        double discount = d(r.shop, "discount");
        double pay = discount > 0 ? (total - noDiscount) * discount / 10 + noDiscount : total;
        JsonObject o = new JsonObject();
        String id = db.newId();
        o.addProperty("id", id);
        o.addProperty("orderNo", ShopStore.serial(id));
        o.addProperty("type", "unLine");
        o.addProperty("shopId", s(r.shop, "id"));
        o.addProperty("account", "");
        o.addProperty("nickname", "");
        o.addProperty("state", 0);
        o.addProperty("isDelivery", 0);
        o.addProperty("deliveryState", 0);
        o.addProperty("cancelAudit", 0);
        o.addProperty("createTime", now());
        o.addProperty("userTime", "");
        o.addProperty("payWay", "");
        o.addProperty("totalMoney", money(total));
        o.addProperty("noDiscountMoney", money(noDiscount));
        o.addProperty("discount", discount);
        ShopStore.split(o, pay);
        o.add("sonList", new JsonArray());
        o.addProperty("delFlag", 0);
        db.orders.add(o);
        return id;
    }

    private Object homeData(Req r) {
        String shopId = s(r.shop, "id");
        int commentNum = 0;
        int newCommentNum = 0;
        for (JsonObject c : db.comments) {
            if (!s(c, "shopId").equals(shopId)) continue;
            commentNum++;
            if (i(c, "isReply") == 0) newCommentNum++;
        }
        double total = 0;
        double today = 0;
        String day = ShopStore.today();
        for (JsonObject b : db.balanceLogs) {
            if (!s(b, "shopId").equals(shopId) || s(b, "type").equals("extract")) continue;
            total += d(b, "money");
            if (s(b, "createTime").startsWith(day)) today += d(b, "money");
        }
        JsonObject data = new JsonObject();
        data.add("shop", r.shop);
        data.addProperty("commentNum", commentNum);
        data.addProperty("newCommentNum", newCommentNum);
        data.addProperty("totalRevenue", money(total));
        data.addProperty("todayRevenue", money(today));
        return data;
    }

    private Object homeOrderCount(Req r) {
        String min = r.has("minTime") && !r.str("minTime").isEmpty() ? ShopStore.normTime(r.str("minTime"), false) : "";
        String max = r.has("maxTime") && !r.str("maxTime").isEmpty() ? ShopStore.normTime(r.str("maxTime"), true) : "9999";
        String[] kinds = {"secKill", "twoGroup", "setMeal", "unLine"};
        int[] num = new int[4];
        double[] sum = new double[4];
        for (JsonObject o : db.orders) {
            if (!s(o, "shopId").equals(s(r.shop, "id"))) continue;
            int state = i(o, "state");
            String t = s(o, "createTime");
            if ((state != 1 && state != 2) || t.compareTo(min) < 0 || t.compareTo(max) > 0) continue;
            String type = s(o, "type").equals("activityMeal") ? "setMeal" : s(o, "type");
            int k = Arrays.asList(kinds).indexOf(type);
            if (k < 0) continue;
            num[k]++;
            sum[k] += d(o, "payMoney");
        }
        JsonObject data = new JsonObject();
        for (int k = 0; k < kinds.length; k++) {
            data.addProperty(kinds[k] + "OrderNum", num[k]);
            data.addProperty(kinds[k] + "OrderMoney", money(sum[k]));
        }
        return data;
    }

    private Object bailInfo(Req r) {
        JsonObject bail = db.bails.get(s(r.shop, "id")).deepCopy();
        bail.addProperty("money", ShopStore.DEPOSIT_MONEY);
        return bail;
    }

    private Object bailPay(Req r) {
        String payWay = r.need("payWay");
        JsonObject bail = db.bails.get(s(r.shop, "id"));
        if (i(bail, "isPay") == 1) throw new Fail("保证金已缴纳");
        String payNo = ShopStore.serial(db.newId());
        Object data;
        // A real Alipay app order string carries sign and sign_type, and a real WeChat Pay request
        // carries a sign computed over its fields with the merchant key. Here the Alipay string
        // has neither, and the WeChat sign is just SIGN followed by payNo.
        if (payWay.equals("alipay")) {
            data = "app_id=fantuan&biz_content={\"out_trade_no\":\"" + payNo + "\",\"total_amount\":\""
                    + String.format(Locale.US, "%.2f", ShopStore.DEPOSIT_MONEY) + "\",\"subject\":\"店铺保证金\"}&method=alipay.trade.app.pay";
        } else if (payWay.equals("wechat")) {
            JsonObject w = new JsonObject();
            w.addProperty("appid", "wxfantuanstore");
            w.addProperty("partnerid", "1900000000");
            w.addProperty("prepayid", "wx" + payNo);
            w.addProperty("package", "Sign=WXPay");
            w.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            w.addProperty("sign", "SIGN" + payNo);
            data = w;
        } else {
            throw new Fail("支付方式错误");
        }
        // the deposit is paid only when the payment platform confirms this order (ShopServer.confirmBailPayment)
        bail.addProperty("payNo", payNo);
        return data;
    }

    private Object bailBackApply(Req r) {
        JsonObject bail = db.bails.get(s(r.shop, "id"));
        if (i(bail, "isPay") != 1) throw new Fail("尚未缴纳保证金");
        if (i(bail, "audit") == 2) throw new Fail("退还申请审核中");
        bail.addProperty("audit", 2);
        bail.addProperty("auditReason", "");
        return null;
    }

    private Object comments(Req r) {
        String isReply = r.str("isReply", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : db.newestFirst(db.comments)) {
            if (!s(c, "shopId").equals(s(r.shop, "id"))) continue;
            if (!isReply.isEmpty() && !String.valueOf(i(c, "isReply")).equals(isReply)) continue;
            rows.add(c);
        }
        return page(rows, r);
    }

    private Object balanceLogs(Req r) {
        String type = r.str("type", "");
        String min = r.has("minTime") && !r.str("minTime").isEmpty() ? ShopStore.normTime(r.str("minTime"), false) : "";
        String max = r.has("maxTime") && !r.str("maxTime").isEmpty() ? ShopStore.normTime(r.str("maxTime"), true) : "9999";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : db.newestFirst(db.balanceLogs)) {
            if (!s(b, "shopId").equals(s(r.shop, "id")) || i(b, "delFlag") == 1) continue;
            if (!type.isEmpty() && !s(b, "type").equals(type)) continue;
            String t = s(b, "createTime");
            if (t.compareTo(min) < 0 || t.compareTo(max) > 0) continue;
            rows.add(b);
        }
        return page(rows, r);
    }

    private Object extractLogs(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : db.newestFirst(db.balanceLogs)) {
            if (s(b, "shopId").equals(s(r.shop, "id")) && i(b, "delFlag") == 0 && s(b, "type").equals("extract")) rows.add(b);
        }
        return page(rows, r);
    }

    private Object balanceLogDelete(Req r) {
        JsonObject b = db.findById(db.balanceLogs, r.need("id"));
        if (b == null || i(b, "delFlag") == 1 || !s(b, "shopId").equals(s(r.shop, "id"))) throw new Fail("记录不存在");
        b.addProperty("delFlag", 1);
        return null;
    }

    private Object extract(Req r) {
        double amount = r.num("money");
        String platform = r.need("platform");
        String repeatAccount = r.need("repeatAccount");
        String receiptName = r.need("receiptName");
        String linkPhone = r.need("linkPhone");
        amount = money(amount);
        if (amount <= 0) throw new Fail("提现金额必须大于0");
        if (amount > d(r.shop, "balance")) throw new Fail("提现金额不能大于可提现余额");
        r.shop.addProperty("balance", money(d(r.shop, "balance") - amount));
        String id = db.newId();
        String number = ShopStore.serial(id);
        JsonObject info = new JsonObject();
        info.addProperty("audit", 2);
        info.addProperty("number", number);
        info.addProperty("auditReason", "");
        info.addProperty("money", amount);
        info.addProperty("platform", platform);
        info.addProperty("repeatAccount", repeatAccount);
        info.addProperty("receiptName", receiptName);
        info.addProperty("linkPhone", linkPhone);
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("shopId", s(r.shop, "id"));
        b.addProperty("number", number);
        b.addProperty("createTime", now());
        b.addProperty("type", "extract");
        b.addProperty("objId", "");
        b.addProperty("money", amount);
        b.add("extractInfo", info);
        db.balanceLogs.add(b);
        return null;
    }

    // ------------------------------------------------------------------ goods

    private static JsonArray jsonArray(String text, String key) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonArray()) throw new Fail("参数" + key + "格式错误");
            return e.getAsJsonArray();
        } catch (RuntimeException x) {
            if (x instanceof Fail) throw x;
            throw new Fail("参数" + key + "格式错误");
        }
    }

    private Object spuQuery(Req r) {
        if (r.has("id")) {
            JsonObject g = ownGoods(r, r.str("id")).deepCopy();
            g.addProperty("activityNum", db.activityCount(s(r.shop, "id"), null));
            g.addProperty("sysActivityNum", ShopStore.SYS_ACTIVITY_NUM);
            return g;
        }
        String spuType = r.str("spuType", "");
        String typeId = r.str("typeId", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : db.newestFirst(db.goods)) {
            if (!s(g, "shopId").equals(s(r.shop, "id")) || i(g, "delFlag") == 1) continue;
            if (!spuType.isEmpty() && !s(g, "spuType").equals(spuType)) continue;
            if (!typeId.isEmpty() && !s(g, "typeId").equals(typeId)) continue;
            rows.add(g);
        }
        return page(rows, r);
    }

    private Object spuUpdateDo(Req r) {
        JsonObject g = ownGoods(r, r.need("id"));
        if (r.has("delFlag")) {
            if (r.integer("delFlag", 0) == 1) g.addProperty("delFlag", 1);
            return null;
        }
        int state = r.integer("state", -1);
        if (state != 0 && state != 1) throw new Fail("参数state格式错误");
        if (state == 0 && i(g, "activityState") == 1) throw new Fail("活动中的商品不能下架");
        if (state == 1 && i(g, "isSpe") == 1 && s(g, "speJson").trim().isEmpty()) throw new Fail("请先设置商品规格");
        g.addProperty("state", state);
        g.addProperty("auditState", state);
        return null;
    }

    private Object spuUpdateActivity(Req r) {
        JsonObject g = ownGoods(r, r.need("id"));
        int auditState = r.integer("auditState", -1);
        if (auditState == 1) {
            String buy = ShopStore.normTime(r.need("finalBuyTime"), true);
            String use = ShopStore.normTime(r.need("finalUseTime"), true);
            if (i(g, "audit") == 2) throw new Fail("活动审核中");
            if (db.activityCount(s(r.shop, "id"), s(g, "id")) >= ShopStore.SYS_ACTIVITY_NUM) {
                throw new Fail("参加活动的商品已达上限");
            }
            g.addProperty("auditState", 1);
            g.addProperty("audit", 2);
            g.addProperty("auditReason", "");
            g.addProperty("activityState", 0);
            g.addProperty("finalBuyTime", buy);
            g.addProperty("finalUseTime", use);
            db.logActivity(g, "申请参加活动", null);
        } else if (auditState == 0) {
            g.addProperty("auditState", 0);
            g.addProperty("activityState", 2);
            g.addProperty("audit", -1);
            db.logActivity(g, "关闭活动", null);
        } else {
            throw new Fail("参数auditState格式错误");
        }
        return null;
    }

    private Object spuCancelActivity(Req r) {
        JsonObject g = ownGoods(r, r.need("id"));
        if (i(g, "audit") != 0) throw new Fail("只能取消审核失败的活动申请");
        g.addProperty("audit", -1);
        g.addProperty("auditState", 0);
        g.addProperty("activityState", 0);
        db.logActivity(g, "取消活动申请", null);
        return null;
    }

    private Object activityLog(Req r) {
        String spuId = r.need("spuId");
        ownGoods(r, spuId);
        JsonArray list = new JsonArray();
        for (JsonObject l : db.newestFirst(db.activityLogs)) {
            if (s(l, "spuId").equals(spuId)) list.add(l);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", list.size());
        return data;
    }

    private Object spuTypeSave(Req r) {
        String name = r.need("name");
        int sort = r.integer("sort", 0);
        if (r.has("id") && !r.str("id").isEmpty()) {
            JsonObject t = db.findById(db.spuTypes, r.str("id"));
            if (t == null || !s(t, "shopId").equals(s(r.shop, "id"))) throw new Fail("分类不存在");
            t.addProperty("name", name);
            if (r.has("sort")) t.addProperty("sort", sort);
            return null;
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", db.newId());
        t.addProperty("shopId", s(r.shop, "id"));
        t.addProperty("name", name);
        t.addProperty("sort", sort);
        db.spuTypes.add(t);
        return null;
    }

    private Object querySpuType(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : db.spuTypes) {
            if (s(t, "shopId").equals(s(r.shop, "id"))) rows.add(t);
        }
        rows.sort((a, b) -> Integer.compare(i(a, "sort"), i(b, "sort")));
        return rows;
    }

    private Object typeDelete(Req r) {
        JsonObject t = db.findById(db.spuTypes, r.need("id"));
        if (t == null || !s(t, "shopId").equals(s(r.shop, "id"))) throw new Fail("分类不存在");
        db.spuTypes.remove(t);
        for (JsonObject g : db.goods) {
            if (s(g, "typeId").equals(s(t, "id"))) g.addProperty("typeId", "");
        }
        return null;
    }

    private Object spuSave(Req r) {
        JsonObject changes = new JsonObject();
        for (String k : r.params.keySet()) {
            String v = r.str(k);
            if (SPU_STRING_KEYS.contains(k)) {
                if (SPU_JSON_KEYS.contains(k) && !v.trim().isEmpty()) {
                    JsonArray arr = jsonArray(v, k);
                    if (k.equals("instructions")) v = instructions(arr);
                }
                changes.addProperty(k, v);
            } else if (SPU_FLOAT_KEYS.contains(k)) {
                changes.addProperty(k, v.trim().isEmpty() ? 0 : money(r.num(k)));
            } else if (SPU_INT_KEYS.contains(k)) {
                changes.addProperty(k, r.integer(k, 0));
            }
        }
        if (changes.has("spuType") && !SPU_TYPES.contains(s(changes, "spuType"))) throw new Fail("商品类型错误");
        if (changes.has("name") && s(changes, "name").trim().isEmpty()) throw new Fail("商品名称不能为空");
        JsonObject g;
        if (r.has("id") && !r.str("id").isEmpty()) {
            g = ownGoods(r, r.str("id"));
        } else {
            if (!changes.has("spuType")) throw new Fail("参数spuType不能为空");
            if (!changes.has("name")) throw new Fail("参数name不能为空");
            g = db.newGoods(r.shop, s(changes, "spuType"));
        }
        for (String k : changes.keySet()) g.add(k, changes.get(k));
        for (String k : new String[]{"content", "details", "instructions"}) {
            if (s(g, k).trim().isEmpty()) g.addProperty(k, "[]");
        }
        return null;
    }

    /** The wire form of instructions is String[]; [{notice:..}] is turned into that. */
    private static String instructions(JsonArray arr) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr) {
            if (e.isJsonObject()) {
                JsonElement n = e.getAsJsonObject().get("notice");
                out.add(n == null || n.isJsonNull() ? "" : n.getAsString());
            } else if (!e.isJsonNull()) {
                out.add(e.getAsString());
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ orders

    private Object writeOff(Req r) {
        JsonObject o = ownOrder(r);
        if (i(o, "state") != 1) throw new Fail("该订单不是待使用状态");
        if (s(o, "type").equals("activityMeal") && s(o, "finalUseTime").compareTo(now()) < 0) {
            throw new Fail("该订单已过期");
        }
        o.addProperty("state", 2);
        o.addProperty("userTime", now());
        db.credit(o);
        return null;
    }

    private Object orderList(Req r, boolean delivery) {
        Set<String> types = csv(r.str("type"));
        if (types.contains("setMeal")) types.add("activityMeal");
        Set<String> states = csv(r.str("stateStr"));
        Set<String> deliveryStates = csv(r.str("deliveryStateStr"));
        Set<String> cancelAudits = csv(r.str("cancelAudit"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : db.newestFirst(db.orders)) {
            if (!s(o, "shopId").equals(s(r.shop, "id")) || i(o, "delFlag") == 1) continue;
            if (delivery && i(o, "isDelivery") != 1) continue;
            if (!types.isEmpty() && !types.contains(s(o, "type"))) continue;
            if (!states.isEmpty() && !states.contains(String.valueOf(i(o, "state")))) continue;
            if (!deliveryStates.isEmpty() && !deliveryStates.contains(String.valueOf(i(o, "deliveryState")))) continue;
            if (!cancelAudits.isEmpty() && !cancelAudits.contains(String.valueOf(i(o, "cancelAudit")))) continue;
            rows.add(o);
        }
        return page(rows, r);
    }

    private Object orderDelete(Req r) {
        JsonObject o = ownOrder(r);
        int state = i(o, "state");
        boolean delivered = i(o, "isDelivery") == 1 && state == 1 && i(o, "deliveryState") >= 3;
        if (!(state == 2 || state == 3 || state == 4 || delivered)) throw new Fail("该订单不能删除");
        o.addProperty("delFlag", 1);
        return null;
    }

    private JsonObject deliveryOrder(Req r) {
        JsonObject o = ownOrder(r);
        if (i(o, "isDelivery") != 1 || i(o, "state") != 1) throw new Fail("该订单不是待配送订单");
        return o;
    }

    private Object deliveryCancel(Req r) {
        JsonObject o = deliveryOrder(r);
        if (i(o, "deliveryState") != 0) throw new Fail("订单已接单，不能取消");
        o.addProperty("state", 3);
        return null;
    }

    private Object deliveryStep(Req r, int from, int to) {
        JsonObject o = deliveryOrder(r);
        if (i(o, "deliveryState") != from) throw new Fail("订单状态已变化，请刷新");
        if (i(o, "cancelAudit") == 3) throw new Fail("顾客申请取消订单，请先处理");
        o.addProperty("deliveryState", to);
        return null;
    }

    private Object orderAuditCancel(Req r) {
        JsonObject o = ownOrder(r);
        if (i(o, "cancelAudit") != 3) throw new Fail("该订单没有取消申请");
        int answer = r.integer("cancelAudit", -1);
        if (answer == 1) {
            o.addProperty("cancelAudit", 1);
            o.addProperty("state", 3);
        } else if (answer == 2) {
            o.addProperty("cancelAudit", 2);
        } else {
            throw new Fail("参数cancelAudit格式错误");
        }
        return null;
    }

    // ------------------------------------------------------------------ update check

    private Object updateInfo(Req r) {
        JsonObject data = new JsonObject();
        data.addProperty("new_version", db.latestVersion);
        data.addProperty("constraint", false);
        data.addProperty("update_log", "修复已知问题");
        data.addProperty("apk_file_url", "");
        data.addProperty("target_size", 0);
        return data;
    }
}
