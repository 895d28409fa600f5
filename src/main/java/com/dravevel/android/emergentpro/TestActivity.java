/*
 * Test that calls RequestData.getIndexInfo with a null first argument and Constant.INDEXINFOURL;
 * having no assertions, it passes unless that call throws.
 */
package com.dravevel.android.emergentpro;

import android.test.AndroidTestCase;

import com.dravevel.android.emergentpro.common.Constant;
import com.dravevel.android.emergentpro.common.RequestData;

public class TestActivity extends AndroidTestCase {
	public void testGetData(){
		RequestData.getIndexInfo(null, Constant.INDEXINFOURL);
	}
	
}
