/*
 * Task type codes are the consecutive values 1 to 6, not single bits: TOPIC is 0b11 (3), so
 * compare tasktype with == rather than masking.
 */
package edu.evbetra.student.model;

/**
 * tasktype 要与flag区别
 */
public @interface TaskType {

    /**
     * 这里是以前任务模式必须从头一直点的都是正常好题
     */
    public final int NORMAL = 0b1;

    /**
     * 视频讲解或者是视频预留字段,目前只是支持查看视频
     */
    public final int LESSON = 0b10;

    /**
     * 话题
     */
    public final int TOPIC = 0b11;

    public final int FOLLOW = 0b100;

    public final int READ = 0b101;

    /**
     * 假期预习
     */
    public final int PREVIEW = 0b110;
}
