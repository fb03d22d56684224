/*
 * Maps each request path to a JSON answer built from one shared data object, and several paths
 * change that object in place. /login adds a user for an unseen device, with an id one above the
 * highest existing id and at least 1001. /sendMessage stores a six-digit code per phone, which
 * /register or /reset uses up. Book and course lookups move the item to the end of the user's read
 * or watched list. /activateMember marks a card used and adds its days. An unknown path gives
 * null.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the app's API server (the paths of HttpsApiClient_selbetix and
 * HttpApiClient_selbetix): each answer is computed from the request and the stand-in's data.
 * Status "200" is success, "404" not found, "400" a required field missing, "500" refused.
 */
class AppApi {

    private static final Random RANDOM = new Random();

    static JSONObject answer(JSONObject data, String path, Map<String, String> p, InetAddress client) {
        JSONObject user = user(data, p.get("user_id"));
        switch (path) {
            case "/login": {
                String device = p.get("deviceId");
                if (empty(device)) return status("400");
                JSONObject found = find(data.getJSONArray("users"), "device_id", device);
                if (found == null) {
                    int next = 1001;
                    for (Object o : data.getJSONArray("users")) {
                        next = Math.max(next, Integer.parseInt(((JSONObject) o).getString("user_id")) + 1);
                    }
                    found = new JSONObject(true);
                    found.put("user_id", String.valueOf(next));
                    found.put("device_id", device);
                    found.put("days", 0);
                    found.put("read", new JSONArray());
                    found.put("watched", new JSONArray());
                    data.getJSONArray("users").add(found);
                }
                return status("200").fluentPut("user_id", found.getString("user_id"));
            }
            case "/phoneLogin": {
                JSONObject found = find(data.getJSONArray("users"), "phone", p.get("phone"));
                if (found == null || !found.getString("password").equals(p.get("password"))) return status("500");
                return status("200").fluentPut("user_id", found.getString("user_id"));
            }
            case "/sendMessage": {
                if (empty(p.get("phone"))) return status("400");
                data.getJSONObject("sms").put(p.get("phone"), String.format("%06d", RANDOM.nextInt(1000000)));
                return status("200");
            }
            case "/register":
            case "/reset": {
                JSONObject target = path.equals("/register") ? user : find(data.getJSONArray("users"), "phone", p.get("phone"));
                if (target == null) return status("404");
                String code = data.getJSONObject("sms").getString(p.get("phone"));
                if (code == null || !code.equals(p.get("phone_code")) || empty(p.get("password"))) return status("500");
                data.getJSONObject("sms").remove(p.get("phone"));
                target.put("phone", p.get("phone"));
                target.put("password", p.get("password"));
                return status("200").fluentPut("user_id", target.getString("user_id"));
            }
            case "/btView": {
                JSONObject answer = status("200");
                JSONArray read = user == null ? new JSONArray() : list(user, "read");
                if (!read.isEmpty()) {
                    JSONObject book = find(data.getJSONArray("books"), "book_id", read.getString(read.size() - 1));
                    answer.put("poing_reading_log", record(data, book).fluentPut("id", book.getIntValue("book_id")));
                } else {
                    answer.put("status", "201");
                }
                JSONArray recommended = new JSONArray();
                for (Object id : data.getJSONArray("recommended")) {
                    JSONObject book = find(data.getJSONArray("books"), "book_id", String.valueOf(id));
                    recommended.add(record(data, book).fluentPut("url", link(data, book)));
                }
                return answer.fluentPut("recommended_books", recommended);
            }
            case "/readingReCord": {
                if (user == null) return status("404");
                JSONArray list = new JSONArray();
                JSONArray read = list(user, "read");
                for (int i = read.size() - 1; i >= 0; i--) {
                    JSONObject book = find(data.getJSONArray("books"), "book_id", read.getString(i));
                    list.add(record(data, book).fluentPut("book_id", book.getIntValue("book_id")));
                }
                return status("200").fluentPut("reading_record", list);
            }
            case "/btCodeBook":
            case "/OID3book":
                return readBook(data, user, bookByCode(data, p.get("book_code")));
            case "/btISBNBook":
                return readBook(data, user, find(data.getJSONArray("books"), "isbn", p.get("isbn")));
            case "/btIdBook":
                return readBook(data, user, find(data.getJSONArray("books"), "book_id", p.get("book_id")));
            case "/btLanguage": {
                JSONObject book = find(data.getJSONArray("books"), "book_id", p.get("book_id"));
                if (book == null) book = bookByCode(data, p.get("book_id"));
                return language(data, book, p.get("language_code")).fluentPut("book_id", p.get("book_id"));
            }
            case "/btCodeCourse":
                return courses(data, user, "book_id", bookId(bookByCode(data, p.get("book_code"))));
            case "/btISBNCourse":
                return courses(data, user, "book_id", bookId(find(data.getJSONArray("books"), "isbn", p.get("isbn"))));
            case "/btIdCourse":
                return courses(data, user, "course_id", p.get("course_id"));
            case "/courseLanguage": {
                JSONObject course = find(data.getJSONArray("courses"), "course_id", p.get("course_id"));
                JSONObject book = course == null ? null : find(data.getJSONArray("books"), "book_id", course.getString("book_id"));
                return language(data, book, p.get("language_code")).fluentPut("course_id", p.get("course_id"));
            }
            case "/btCourseList": {
                if (user == null) return status("404");
                JSONArray list = new JSONArray();
                JSONArray watched = list(user, "watched");
                for (int i = watched.size() - 1; i >= 0; i--) {
                    list.add(courseDetail(data, find(data.getJSONArray("courses"), "course_id", watched.getString(i))));
                }
                return status("200").fluentPut("course_record", list);
            }
            case "/pointView": {
                if (user == null) return status("404");
                JSONObject answer = status("200").fluentPut("expiration_date", String.valueOf(user.getIntValue("days")));
                JSONArray watched = list(user, "watched");
                if (!watched.isEmpty()) {
                    JSONObject detail = courseDetail(data, find(data.getJSONArray("courses"), "course_id", watched.getString(watched.size() - 1)));
                    detail.put("id", detail.remove("course_id"));
                    answer.put("point_record", detail);
                }
                return answer;
            }
            case "/activateMember": {
                if (user == null) return status("404");
                JSONObject card = find(data.getJSONArray("activation_codes"), "code", p.get("code"));
                if (card == null) return status("500");
                if (card.getString("used_by") != null) return status("502");
                card.put("used_by", user.getString("user_id"));
                user.put("days", user.getIntValue("days") + card.getIntValue("days"));
                return status("200").fluentPut("expiration_date", String.valueOf(user.getIntValue("days")));
            }
            case "/checkChange": {
                JSONArray ids = new JSONArray();
                String sent = p.get("id_version");
                for (String pair : empty(sent) ? new String[0] : sent.split(",")) {
                    String[] idVersion = pair.split("_");
                    JSONObject book = find(data.getJSONArray("books"), "book_id", idVersion[0]);
                    if (book != null && idVersion.length > 1 && !book.getString("version").equals(idVersion[1])) {
                        ids.add(book.getIntValue("book_id"));
                    }
                }
                return status("200").fluentPut("ids", ids);
            }
            case "/feedback": {
                if (empty(p.get("user_id")) || empty(p.get("phone")) && empty(p.get("email"))) return status("400");
                data.getJSONArray("feedback").add(new JSONObject(true).fluentPutAll(p));
                return status("200");
            }
            case "/allowMac":
                return macStatus(data, p.get("mac_address"));
            case "/ipAddress":
                return status(ipAllowed(data, client) ? "200" : "500");
            case "/advertisementImage":
                return data.getString("ad_image") == null ? status("200")
                        : status("200").fluentPut("image", media(data, data.getString("ad_image")));
            case "/purchaseUrl":
                return status("200").fluentPut("toBuy", data.getJSONObject("settings").getString("toBuy"));
            case "/settingsPage":
            case "/samePage":
                return status("200").fluentPutAll(data.getJSONObject("settings"));
            case "/version":
                return status("200").fluentPutAll(data.getJSONObject("version"));
            case "/typeList":
                return status("200").fluentPut("typeList", data.getJSONArray("categories"));
            case "/allBookList": {
                int size = data.getIntValue("page_size");
                int from = Integer.parseInt(p.getOrDefault("num", "0")) * size;
                JSONArray page = new JSONArray();
                int index = 0;
                for (Object o : data.getJSONArray("books")) {
                    JSONObject book = (JSONObject) o;
                    if ("全部".equals(p.get("type")) || book.getString("type").equals(p.get("type"))) {
                        if (index >= from && index < from + size) {
                            page.add(record(data, book).fluentPut("detail_link", link(data, book)));
                        }
                        index++;
                    }
                }
                return status("200").fluentPut("book", page);
            }
            default:
                return null;
        }
    }

    /** A small web page for the links the data names (/web/book/ID shows that book). */
    static String page(JSONObject data, String path) {
        String title = path.substring(path.lastIndexOf('/') + 1);
        String text = "";
        JSONObject book = path.startsWith("/web/book/") ? find(data.getJSONArray("books"), "book_id", title) : null;
        if (book != null) {
            title = book.getString("name");
            text = book.getString("introduction");
        }
        return "<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- shared by SdkApi ----

    static JSONObject status(String status) {
        return new JSONObject(true).fluentPut("status", status);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        if (value == null) return null;
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.getString(key))) return item;
        }
        return null;
    }

    /** A book by its pen book code or its OID3 code. */
    static JSONObject bookByCode(JSONObject data, String code) {
        JSONObject book = find(data.getJSONArray("books"), "book_code", code);
        return book != null ? book : find(data.getJSONArray("books"), "oid3_code", code);
    }

    static String media(JSONObject data, String name) {
        return data.getString("media_base") + name;
    }

    static JSONObject macStatus(JSONObject data, String mac) {
        for (Object allowed : data.getJSONArray("allowed_macs")) {
            if (String.valueOf(allowed).equalsIgnoreCase(mac)) return status("200");
        }
        return status("500");
    }

    /** True when the client's IPv4 address lies in one of the allowed a.b.c.d/n ranges. */
    static boolean ipAllowed(JSONObject data, InetAddress client) {
        byte[] address = client.getAddress();
        for (Object o : data.getJSONArray("allowed_ips")) {
            String[] range = String.valueOf(o).split("/");
            String[] parts = range[0].split("\\.");
            if (address.length != 4 || parts.length != 4) continue;
            long a = 0, r = 0;
            for (int i = 0; i < 4; i++) {
                a = a << 8 | (address[i] & 0xff);
                r = r << 8 | Integer.parseInt(parts[i]);
            }
            int bits = range.length > 1 ? Integer.parseInt(range[1]) : 32;
            long mask = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
            if ((a & mask) == (r & mask)) return true;
        }
        return false;
    }

    /** The language entry of a book: the number used in media paths and the language's voice. */
    static JSONObject language(JSONObject data, JSONObject book, String code) {
        JSONObject languages = book == null ? null : book.getJSONObject("languages");
        JSONObject language = languages == null || code == null ? null : languages.getJSONObject(code);
        if (language == null) return status("404");
        return status("200").fluentPut("language_num", language.getString("language_num"))
                .fluentPut("voice", media(data, language.getString("voice")))
                .fluentPut("code_arr", book.getJSONObject("code_arr"));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject user(JSONObject data, String id) {
        return find(data.getJSONArray("users"), "user_id", id);
    }

    private static JSONArray list(JSONObject user, String key) {
        if (user.getJSONArray(key) == null) user.put(key, new JSONArray());
        return user.getJSONArray(key);
    }

    private static String bookId(JSONObject book) {
        return book == null ? null : book.getString("book_id");
    }

    private static String link(JSONObject data, JSONObject book) {
        return data.getString("web_base") + "book/" + book.getString("book_id");
    }

    private static JSONObject record(JSONObject data, JSONObject book) {
        return new JSONObject(true).fluentPut("image", media(data, book.getString("image")))
                .fluentPut("name", book.getString("name"))
                .fluentPut("introduction", book.getString("introduction"))
                .fluentPut("isbn", book.getString("isbn"))
                .fluentPut("point_view_status", book.getIntValue("point_view_status"));
    }

    /** A book found for a user is added to the end of the user's reading record. */
    private static JSONObject readBook(JSONObject data, JSONObject user, JSONObject book) {
        if (book == null) return status("404");
        if (user != null) {
            JSONArray read = list(user, "read");
            read.remove(book.get("book_id"));
            read.add(book.get("book_id"));
        }
        return status("200").fluentPut("book_id", book.getIntValue("book_id"))
                .fluentPut("book_image", media(data, book.getString("image")))
                .fluentPutAll(record(data, book));
    }

    private static JSONObject courseDetail(JSONObject data, JSONObject course) {
        JSONObject book = find(data.getJSONArray("books"), "book_id", course.getString("book_id"));
        return record(data, book).fluentPut("course_id", course.getIntValue("course_id"))
                .fluentPut("name", course.getString("name"))
                .fluentPut("introduction", course.getString("introduction"));
    }

    /** The courses whose key matches; the first one found is added to the user's watch record. */
    private static JSONObject courses(JSONObject data, JSONObject user, String key, String value) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("courses")) {
            JSONObject course = (JSONObject) o;
            if (value != null && value.equals(course.getString(key))) list.add(courseDetail(data, course));
        }
        if (!list.isEmpty() && user != null) {
            Object id = list.getJSONObject(0).get("course_id");
            list(user, "watched").remove(id);
            list(user, "watched").add(id);
        }
        return status(list.isEmpty() ? "404" : "200").fluentPut("courseDetail", list);
    }
}
