/*
 * Stand-in for the app's servers (outside code, not part of the app): a plain JDK HttpServer on
 * 127.0.0.1 answering the addresses that README.md lists under "Stand-in server", from the JSON
 * data file named by the system property standin.data (default stubs/standin/data.json).
 * Per-openid points, records, exchanges and partner status live in memory.
 * Start: StandInServer.start(port) (0 picks a free port), stop(); or main, on standin.port (8080).
 */
package standin;

import com.google.gson.Gson;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.AppShare;
import model.DrawRecordOuterClass.DrawRecord;
import model.DrawRecordOuterClass.DrawRecordData;
import model.Drawinit;
import model.ExchangeDraw;
import model.ItemPic;
import model.Pid;
import model.Proxy;
import model.ProxyApply;
import model.Request.ApiRequest;
import model.ShopInfor;
import model.Theme;
import model.XsqgShare;

public final class StandInServer {

    static final int PAGE_SIZE = 20;
    /** What every GET of a .jpg address answers: an 8x8 orange picture (PNG). */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mP4P4PhPz7MMDIUAABvA6WBO2tTSQAAAABJRU5ErkJggg==");
    /** Addresses answered from the openid's account: the header "openid", else the request's. */
    private static final List<String> ACCOUNT_PATHS = Arrays.asList("/api/drawinit", "/api/drawrecord",
            "/api/exchangerecord", "/api/appset/exchangedraw", "/api/proxy", "/api/proxyapply");

    private static class Item {
        Pid.ItemModel model;
        int cat, theme, type;
        List<Integer> kinds = new ArrayList<>();
        List<String> pics;
        String shop;
    }

    private static class Account {
        Drawinit.DrawResult.Builder points;
        List<DrawRecord> records = new ArrayList<>();
        List<DrawRecord> exchanges = new ArrayList<>();
        int proxyStatus;
    }

    private final Gson gson = new Gson();
    private final Map<String, Object> data;
    private final List<Item> items = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String> shortLinks = new ArrayList<>();
    private final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
    private int exchangeCount;
    private final HttpServer http;

    @SuppressWarnings("unchecked")
    private StandInServer(int port, String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Map.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map<String, Object> m : list("items")) {
            Item item = new Item();
            int id = items.size() + 1;
            Pid.ItemModel.Builder b = fill(Pid.ItemModel.newBuilder(), m).setId(id).setItemId(1000 + id);
            if (b.getPic().isEmpty()) {
                b.setPic(address(data.get("picBase") + "" + b.getItemId() + ".jpg"));
            }
            item.model = b.build();
            item.cat = num(m, "cat");
            item.theme = num(m, "theme");
            item.type = num(m, "type");
            if (m.containsKey("kinds")) {
                for (Object k : (List<Object>) m.get("kinds")) {
                    item.kinds.add(((Number) k).intValue());
                }
            }
            item.pics = new ArrayList<>();
            for (String pic : m.containsKey("pics") ? (List<String>) m.get("pics") : Collections.singletonList(b.getPic())) {
                item.pics.add(address(pic));
            }
            item.shop = str(m, "shop");
            items.add(item);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, System.getProperty("standin.data", "stubs/standin/data.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A picture address of the data file: a path is one on this server, an address with a host stays. */
    private String address(String pic) {
        return pic.startsWith("/") ? "http://127.0.0.1:" + port() + pic : pic;
    }

    /** The click reports received, each as "id:itemId". */
    public List<String> clicks() {
        return clicks;
    }

    /** The order ids committed so far, in order. */
    public List<String> orders() {
        return orders;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.getInteger("standin.port", 8080));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestMethod().equals("GET")) {
                get(ex, path);
                return;
            }
            ApiRequest r;
            try {
                r = ApiRequest.parseFrom(ex.getRequestBody());
            } catch (InvalidProtocolBufferException e) {
                status(ex, 400);
                return;
            }
            String openid = ex.getRequestHeaders().getFirst("openid");
            Account account = null;
            if (ACCOUNT_PATHS.contains(path)) {
                account = account(openid != null ? openid : r.getOpenId());
                if (account == null) {
                    status(ex, 205);
                    return;
                }
            }
            switch (path) {
                case "/api/pid":
                    Pid.BaoInfo.IconMaps.Builder icons = Pid.BaoInfo.IconMaps.newBuilder();
                    for (Map<String, Object> m : list("icons")) {
                        icons.addIconMap(fill(Pid.BaoInfo.IconMaps.IconMap.newBuilder(), m));
                    }
                    Pid.BaoInfo.Builder baoInfo = Pid.BaoInfo.newBuilder().setIconMaps(icons.build().toByteString());
                    for (Map<String, Object> m : list("banners")) {
                        baoInfo.addBanner(fill(Pid.BaoInfo.Entry.newBuilder(), m));
                    }
                    for (Map<String, Object> m : list("entries")) {
                        baoInfo.addEntry(fill(Pid.BaoInfo.Entry.newBuilder(), m));
                    }
                    proto(ex, Pid.PidData.newBuilder().setAppSet(fill(Pid.AppSet.newBuilder(), section("app")))
                            .setBaoInfo(baoInfo).build());
                    break;
                case "/api/item":
                case "/api/itemmid":
                    ShopInfor.ShopInfoData.Builder shop = ShopInfor.ShopInfoData.newBuilder().setDateTime(now());
                    for (Item item : page(find(r), r.getPage())) {
                        shop.addData(item.model);
                    }
                    proto(ex, shop.build());
                    break;
                case "/api/theme":
                    Theme.ThemeData.Builder theme = Theme.ThemeData.newBuilder();
                    for (Map<String, Object> m : list("themes")) {
                        if (num(m, "id") == r.getId()) {
                            theme.setData(fill(Theme.ThemeModel.newBuilder(), m));
                        }
                    }
                    proto(ex, theme.build());
                    break;
                case "/api/itempic":
                    proto(ex, ItemPic.ItemPicData.newBuilder().setUrl("http://" + host + "/api/itempic/images")
                            .putPara("itemid", "" + r.getItemId()).build());
                    break;
                case "/api/drawinit":
                    proto(ex, Drawinit.DrawinitData.newBuilder().setDrawResult(account.points).build());
                    break;
                case "/api/drawrecord":
                    proto(ex, DrawRecordData.newBuilder().addAllDrawRecord(page(account.records, r.getPage())).build());
                    break;
                case "/api/exchangerecord":
                    proto(ex, DrawRecordData.newBuilder().addAllDrawRecord(page(account.exchanges, r.getPage())).build());
                    break;
                case "/api/appset/exchangedraw":
                    proto(ex, ExchangeDraw.ExchangeDrawData.newBuilder().setExchangeDrawResult(exchange(account, r)).build());
                    break;
                case "/api/proxy":
                    proto(ex, Proxy.ProxyData.newBuilder().setProxyModel(
                            fill(Proxy.ProxyModel.newBuilder(), section("proxy")).setProxyStatus(account.proxyStatus)).build());
                    break;
                case "/api/proxyapply":
                    ProxyApply.ApplyResult.Builder apply = ProxyApply.ApplyResult.newBuilder().setRemark(str(section("proxy"), "remark"));
                    if (r.getWeiXin().isEmpty() || r.getPhone().isEmpty() || r.getPass().isEmpty()) {
                        apply.setApplyResult(0).setMessage("资料不完整");
                    } else if (account.proxyStatus != 0) {
                        apply.setApplyResult(account.proxyStatus).setMessage("已提交过申请");
                    } else {
                        account.proxyStatus = 1;
                        apply.setApplyResult(1).setMessage("申请已提交");
                    }
                    proto(ex, ProxyApply.ProxyApplyData.newBuilder().setApplyResult(apply).build());
                    break;
                case "/api/appshare":
                    AppShare.AppShareData.Builder share = AppShare.AppShareData.newBuilder();
                    for (Map<String, Object> m : list("shares")) {
                        if (num(m, "type") == r.getType()) {
                            share.setAppShare(fill(AppShare.AppShareModel.newBuilder(), m));
                        }
                    }
                    for (Map<String, Object> m : list("links")) {
                        share.addLinkInfo(fill(AppShare.LinkInfo.newBuilder(), m));
                    }
                    proto(ex, share.build());
                    break;
                case "/api/itemshare":
                    XsqgShare.XsqgShareData.Builder pics = XsqgShare.XsqgShareData.newBuilder();
                    Item item = item(r.getItemId());
                    for (String pic : item == null ? new ArrayList<String>() : item.pics) {
                        pics.addData(XsqgShare.XsqgShareModel.newBuilder()
                                .setTitle(item.model.getShowTitle()).setPic(pic).setUrl(r.getUrl()));
                    }
                    if (r.getShowTkl() == 1) {
                        pics.setTkl("￥" + Long.toString(r.getItemId(), 36).toUpperCase(Locale.ROOT) + "￥");
                    }
                    proto(ex, pics.build());
                    break;
                case "/api/shortlink":
                    shortLinks.add(r.getUrl());
                    proto(ex, AppShare.LinkInfo.newBuilder().setUrl("http://" + host + "/s/" + (shortLinks.size() - 1)).build());
                    break;
                case "/api/search":
                    List<Object> found = new ArrayList<>();
                    for (Item i : page(search(r.getKeyword()), r.getPage())) {
                        found.add(appSearchItem(i));
                    }
                    json(ex, map("result", map("items", found)));
                    break;
                case "/api/apisearch":
                    List<Object> results = new ArrayList<>();
                    for (Item i : page(search(r.getKeyword()), r.getPage())) {
                        results.add(shopSearchItem(i, r.getType()));
                    }
                    json(ex, r.getType() == 0 ? map("data", map("pageList", results)) : map("results", results));
                    break;
                case "/api/click":
                    clicks.add(r.getId() + ":" + r.getItemId());
                    status(ex, 200);
                    break;
                case "/api/ordercommit":
                    orders.addAll(r.getOrderIdsList());
                    status(ex, 200);
                    break;
                default:
                    status(ex, 404);
            }
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String query = ex.getRequestURI().getQuery();
        if (path.equals("/api/itempic/images") && query != null && query.startsWith("itemid=")) {
            Item item = item(Long.parseLong(query.substring("itemid=".length())));
            Object images = item == null ? new ArrayList<String>() : item.pics;
            json(ex, map("data", gson.toJson(map("item", map("images", images)))));
        } else if (path.startsWith("/s/") && path.substring(3).matches("\\d+")
                && Integer.parseInt(path.substring(3)) < shortLinks.size()) {
            ex.getResponseHeaders().set("Location", shortLinks.get(Integer.parseInt(path.substring(3))));
            status(ex, 302);
        } else if (path.endsWith(".jpg")) {
            send(ex, PICTURE, "image/png");
        } else {
            status(ex, 404);
        }
    }

    /** Items of the list kind, category or theme and type asked for, in the order asked for. */
    private List<Item> find(ApiRequest r) {
        List<Item> found = new ArrayList<>();
        for (Item i : items) {
            boolean listed = r.getPd() == 5 ? i.theme == r.getId()
                    : (r.getPd() == 0 || i.kinds.contains(r.getPd())) && (r.getId() == 0 || i.cat == r.getId());
            if (listed && (r.getFilter() == 0 || i.type == r.getFilter())) {
                found.add(i);
            }
        }
        Comparator<Item> price = Comparator.comparingInt(i -> i.model.getShowPrice() - i.model.getQuanAmount());
        switch (r.getOrder()) {
            case 1:
                found.sort(Comparator.comparingInt((Item i) -> i.model.getSealCount()).reversed());
                break;
            case 2:
                found.sort(price);
                break;
            case 3:
                found.sort(price.reversed());
                break;
            case 4:
            case 5:
                found.sort(Comparator.comparingInt((Item i) -> i.model.getId()).reversed());
                break;
            default:
                break;
        }
        return found;
    }

    private List<Item> search(String keyword) {
        List<Item> found = new ArrayList<>();
        for (Item i : items) {
            if (i.model.getShowTitle().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                found.add(i);
            }
        }
        return found;
    }

    private Item item(long itemId) {
        for (Item i : items) {
            if (i.model.getItemId() == itemId) {
                return i;
            }
        }
        return null;
    }

    private ExchangeDraw.ExchangeDrawResult exchange(Account account, ApiRequest r) {
        Map<String, Object> texts = section("exchange");
        ExchangeDraw.ExchangeDrawResult.Builder result = ExchangeDraw.ExchangeDrawResult.newBuilder()
                .setCopyText(str(texts, "copyText"));
        int score = account.points.getDrawScore();
        if (r.getScore() < account.points.getDrawMinScore() || score < r.getScore()) {
            return result.setExchangeStatus(0).setMessage(str(texts, "failMessage")).build();
        }
        String code = "EX" + (1000 + ++exchangeCount);
        account.points.setDrawScore(0);
        account.exchanges.add(0, DrawRecord.newBuilder().setContent(code).setScore(score).setTime(now()).build());
        return result.setExchangeStatus(1).setMessage(str(texts, "message")).setExchangeCode(code).build();
    }

    /** The openid's account, made from the data file's defaults on first use; null for no openid. */
    private Account account(String openid) {
        if (openid.isEmpty()) {
            return null;
        }
        Account account = accounts.get(openid);
        if (account == null) {
            account = new Account();
            account.points = fill(Drawinit.DrawResult.newBuilder(), section("points"));
            for (Map<String, Object> m : list("records")) {
                account.records.add(fill(DrawRecord.newBuilder(), m).build());
            }
            if (((List<?>) section("proxy").get("accepted")).contains(openid)) {
                account.proxyStatus = 2;
            }
            accounts.put(openid, account);
        }
        return account;
    }

    private Map<String, Object> appSearchItem(Item i) {
        Pid.ItemModel m = i.model;
        return map("itemid", m.getItemId(), "showtitle", m.getShowTitle(), "showprice", m.getShowPrice(),
                "quanamount", m.getQuanAmount(), "quanstartfee", m.getQuanStarFee(), "ehyprice", m.getEHYPrice(),
                "sealcount", m.getSealCount(), "rate", m.getRate(), "recommend", m.getRecommend(),
                "sealstarttime", millis(m.getSealStartTime()), "sealendtime", millis(m.getSealEndTime()),
                "quanstarttime", m.getQuanStartTime(), "vediourl", m.getVedioUrl(), "pic", m.getPic(),
                "ispinpai", m.getIsPinPai(), "istmall", m.getIsTmall(), "isbaokuan", m.getIsBaoKuan(),
                "isjhs", m.getIsJHS(), "isgyd", m.getIsGYD());
    }

    /** Type 0: AlisearchData's page entry; 1: TbGoodsSearchData's; otherwise TkSearchData's. */
    private Map<String, Object> shopSearchItem(Item i, int type) {
        Pid.ItemModel m = i.model;
        if (type == 0) {
            return map("auctionId", m.getItemId(), "title", m.getShowTitle(), "pictUrl", m.getPic(),
                    "shopTitle", i.shop, "zkPrice", m.getShowPrice() / 100.0, "couponAmount", m.getQuanAmount() / 100,
                    "tkRate", m.getRate() / 100.0, "biz30day", m.getSealCount(), "userType", m.getIsTmall());
        }
        Map<String, Object> result = map("num_iid", m.getItemId(), "title", m.getShowTitle(), "pict_url", m.getPic(),
                "zk_final_price", String.format(Locale.ROOT, "%.2f", m.getShowPrice() / 100.0),
                "volume", m.getSealCount(), "user_type", m.getIsTmall());
        if (type == 1) {
            result.putAll(map("shop_title", i.shop, "item_description", m.getRecommend(),
                    "coupon_info", "满" + m.getQuanStarFee() / 100 + "元减" + m.getQuanAmount() / 100 + "元",
                    "commission_rate", String.format(Locale.ROOT, "%.2f", m.getRate() / 100.0)));
        } else {
            result.put("nick", i.shop);
        }
        return result;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    private static String millis(String time) {
        try {
            return time.isEmpty() ? "0" : "" + new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException("data file: " + time, e);
        }
    }

    /** Sets each field of b that m names, numbers as the field's type, a pic by address. */
    private <B extends Message.Builder> B fill(B b, Map<String, Object> m) {
        for (Map.Entry<String, Object> e : m.entrySet()) {
            FieldDescriptor f = b.getDescriptorForType().findFieldByName(e.getKey());
            if (f == null || f.isRepeated()) {
                continue;
            }
            Object v = e.getValue();
            if (f.getJavaType() == FieldDescriptor.JavaType.INT) {
                v = ((Number) v).intValue();
            } else if (f.getJavaType() == FieldDescriptor.JavaType.LONG) {
                v = ((Number) v).longValue();
            } else if (f.getName().equals("pic")) {
                v = address((String) v);
            }
            b.setField(f, v);
        }
        return b;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String key) {
        return (Map<String, Object>) data.get(key);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static int num(Map<String, Object> m, String key) {
        return m.containsKey(key) ? ((Number) m.get(key)).intValue() : 0;
    }

    private static String str(Map<String, Object> m, String key) {
        return m.containsKey(key) ? (String) m.get(key) : "";
    }

    private void proto(HttpExchange ex, Message message) throws IOException {
        send(ex, message.toByteArray(), "application/x-protobuf");
    }

    private void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void status(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body.length == 0) {
            status(ex, 200);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }
}
