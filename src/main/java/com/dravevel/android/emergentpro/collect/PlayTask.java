package com.dravevel.android.emergentpro.collect;

/**
 * 说明：录音回放任务（表单只声明了这个类型的字段，回放交给系统播放器）
 */
public class PlayTask {
}
