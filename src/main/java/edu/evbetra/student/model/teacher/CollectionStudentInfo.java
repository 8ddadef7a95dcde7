package edu.evbetra.student.model.teacher;

import java.util.List;

/**
 * 搜集学生做题情况图表的数据*/
public class CollectionStudentInfo {

    /**
     * chartdata : [{"summary":"{\"total\":56,\"name\":\"math\",\"correct\":33,\"wrong\":23}","task_id":"130","tasktype":"02","task__description":"and valu asde","task__name":"and valu asde"},{"summary":"{\"total\":40,\"name\":\"math\",\"correct\":26,\"wrong\":14}","task_id":"122","tasktype":"02","task__description":"are fly square together","task__name":"geometry"},{"summary":"{\"total\":11,\"name\":\"math\",\"correct\":5,\"wrong\":6}","task_id":"658","tasktype":"02","task__description":"uinatil","task__name":"uinatil"},{"summary":"{\"total\":13,\"name\":\"math\",\"correct\":4,\"wrong\":9}","task_id":"653","tasktype":"02","task__description":"math algebra","task__name":"algebra"},{"summary":"{\"total\":23,\"name\":\"math\",\"correct\":12,\"wrong\":11}","task_id":"671","tasktype":"01","task__description":"飞羚 front orange 超市","task__name":"飞羚 front orange 超市"}]
     * retcode : 0
     * msg :
     * taskandquestioncount : {"taskcount":286,"questioncount":[63,289]}
     */
    public int retcode;
    public String msg;
    /**
     * The sample sends questioncount as a two-number array rather than a single count.
     */
    public TaskAndQuestionCountInfo taskandquestioncount;   //taskcount  总任务数  questioncount   做对题的总题数量
    /**
     * Each item's summary is a JSON string. In the sample total equals correct plus wrong, e.g. 56
     * = 33 + 23.
     */
    public List<ChartDataInfo> chartdata;                   //ChartDataInfo  每一页任务的做题信息
}
