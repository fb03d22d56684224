package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.util.Map;

import static stubserver.AppApi.find;
import static stubserver.AppApi.media;
import static stubserver.AppApi.status;

/**
 * Stands in for the pen SDK's API server (the paths of HttpApiClient_sdkinfo, read by ApiMethod
 * and BleUtil). Answers are computed from the stand-in's data; BackendStub encrypts each one.
 */
class SdkApi {

    static JSONObject answer(JSONObject data, String path, Map<String, String> p, InetAddress client) {
        JSONArray books = data.getJSONArray("books");
        switch (path) {
            case "/ipAddress":
                return status(AppApi.ipAllowed(data, client) ? "200" : "500");
            case "/codeInterval":
                return status("200").fluentPut("data", data.getJSONArray("code_ranges"));
            case "/checkMacAddress":
                return AppApi.macStatus(data, p.get("mac_address"));
            case "/btCodeBookV1": {
                JSONObject book = find(books, "book_code", p.get("book_code"));
                String code = p.get("common_code");
                if (book == null || code == null || code.isEmpty()) return book(data, book);
                // a code of a book whose media are looked up per code
                JSONObject media = book.getJSONObject("media");
                String name = media == null ? null : media.getString(code);
                return name == null ? status("404") : status("202").fluentPut("media_url", media(data, name));
            }
            case "/btISBNBookV1":
                return book(data, find(books, "isbn", p.get("isbn")));
            case "/OID3book":
                return book(data, find(books, "oid3_code", p.get("book_code")));
            case "/bluetoothLanguage":
                return AppApi.language(data, find(books, "book_id", p.get("book_id")), p.get("language_code"));
            case "/course": {
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("courses")) {
                    JSONObject course = (JSONObject) o;
                    if (course.getString("book_id").equals(p.get("book_id"))) {
                        list.add(new JSONObject(true).fluentPut("name", course.getString("name"))
                                .fluentPut("id", course.getIntValue("course_id")));
                    }
                }
                return status(list.isEmpty() ? "404" : "200").fluentPut("courseList", list);
            }
            case "/courseRule": {
                // the body is the rule map itself: every value is one rule
                JSONObject course = find(data.getJSONArray("courses"), "course_id", p.get("course_id"));
                return course == null ? new JSONObject() : course.getJSONObject("rules");
            }
            default:
                return null;
        }
    }

    /** A book as the SDK reads it: media per code in code_arr, and the prefixes of their URLs. */
    private static JSONObject book(JSONObject data, JSONObject book) {
        if (book == null) return status("404");
        JSONObject codes = book.getJSONObject("code_arr");
        return status("200").fluentPut("book_id", book.getString("book_id"))
                .fluentPut("book_code", book.getString("book_code") == null ? "" : book.getString("book_code"))
                .fluentPut("isbn", book.getString("isbn"))
                .fluentPut("name", book.getString("name"))
                .fluentPut("book_image", media(data, book.getString("image")))
                .fluentPut("course_status", book.getIntValue("course_status"))
                .fluentPut("code_arr", codes == null ? new JSONObject() : codes)
                .fluentPut("audio_prefix_url", media(data, "audio/"))
                .fluentPut("vedio_prefix_url", media(data, "video/"))
                .fluentPut("picture_prefix_url", media(data, "picture/"));
    }
}
