/*
 * Turns the text of a JSON array of objects into a list of flat maps with string values.
 */
package z.com.systemutils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON 数组转列表
 */
public class JSONUtils {

    /**
     * 对象数组转成 HashMap 列表，值都是字符串（JSON null 为 null）；出错时返回已解析的部分，不返回 null
     */
    public static ArrayList<HashMap<String, Object>> getListfromJsonStr(String jsonArray) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Elements that are not objects, such as numbers or nested arrays, are skipped and
                // add no entry.
                if (obj == null) continue;
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object v = obj.get(key);
                    // Nested objects and arrays are stored as their JSON text rather than
                    // converted; JSON null becomes a Java null value.
                    map.put(key, JSONObject.NULL.equals(v) ? null : v.toString());
                }
                list.add(map);
            }
        } catch (Exception e) {
            // 不是 JSON 数组
        }
        // A failure partway through keeps the maps built so far; text that is not an array gives
        // an empty list.
        return list;
    }
}
