/*
 * Sends a shared request helper down its error paths. The message-list URL is pointed at a reply
 * that succeeds but is not JSON, and the failure callback must then receive type 3. An address
 * request is then made with a null callback and left to settle.
 */
package com.dravevel.android.emergentpro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravevel.android.emergentpro.AppTestBase;
import com.dravevel.android.emergentpro.collect.CollectActivity;

import org.junit.Test;

/** 共用请求的出错路径：回复不是 JSON 时留言列表得到失败回调；通讯录请求可不带回调 */
public class RequestDataTest extends AppTestBase {

    @Test
    public void unparsableMessageListFailsAndAddressRequestNeedsNoCallback() {
        tapText(enterApp(), "旅游信息收集");
        CollectActivity collect = next(CollectActivity.class);
        final int[] failure = {0};
        String url = Constant.MESSAGELISTURL;
        // 后台的图片地址：回复成功但不是 JSON
        Constant.MESSAGELISTURL = settings.getProperty("rootRUL") + "/upload/s1.png";
        try {
            RequestData.getMessageList(1, collect, new RequestData.RequestInterface() {
                public void returnData(String result) {
                    fail(result);
                }

                public void returnFailer(int type) {
                    failure[0] = type;
                }
            });
            settle();
        } finally {
            Constant.MESSAGELISTURL = url;
        }
        assertEquals(3, failure[0]);

        RequestData.getAddressData(collect, 1, null);
        settle();
    }
}
