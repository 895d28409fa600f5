package com.dravevel.android.emergentpro.realdata;

/**
 * 功能：实时数据中的票务、停车标签，与WebFragment相同（页面由参数url决定）
 */
public class RealDataFragment4Park extends WebFragment {
}
