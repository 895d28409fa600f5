/*
 * Recursively converts JSON object text into plain Java collections: json2Map parses the text and
 * convert walks it, turning objects into HashMaps, arrays into ArrayLists and any other value into
 * its string form.
 */
package z.com.systemutils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 转 Map：对象为 Map，数组为 List，其他为字符串
 */
public class JsonParseUtil {

    /** 出错时返回空 Map */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> json2Map(String json) {
        try {
            return (Map<String, Object>) convert(new JSONObject(json));
        } catch (Exception e) {
            // Invalid JSON or a top-level array makes the JSONObject constructor throw, so callers
            // get an empty map rather than null.
            return new HashMap<String, Object>();
        }
    }

    private static Object convert(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject obj = (JSONObject) v;
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, convert(obj.get(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
            return list;
        }
        // Numbers and booleans become strings, e.g. 3 becomes "3" and true becomes "true"; JSON
        // null becomes Java null.
        return JSONObject.NULL.equals(v) ? null : v.toString();
    }
}
