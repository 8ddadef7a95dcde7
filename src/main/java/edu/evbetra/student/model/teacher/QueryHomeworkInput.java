package edu.evbetra.student.model.teacher;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得所有已布置的作业的 ID，用上拉刷新获取新的作业的 ID,用下拉追加查询更老的作业的 ID
 */
public class QueryHomeworkInput {
    public String action; //方法: 得到所有作业 id 用 "getowntasks"; 获得准备数据用 "getpreparedata"
    public String count; //获得数量
    public String direction; //方向: 获得新的 {"frombackward": "false","order":"desc"}; 获得老的 {"frombackward": "true","order":"desc"}
    public String last_id; //获得比 XX 更新，不包括 XX,–1 是最新

    /**
     * Every value passes through as a string, null included. direction is itself a JSON object in
     * text form.
     */
    public Map toMap() {
        Map params = new HashMap<>();
        params.put("action", action);
        params.put("count", count);
        params.put("direction", direction);
        params.put("last_id", last_id);
        return params;
    }
}
