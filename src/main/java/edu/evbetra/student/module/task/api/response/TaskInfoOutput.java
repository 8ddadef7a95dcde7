/*
 * Data holder for per-task result counts and ratios: question, check, correct, wrong, revise and
 * weak counts, plus rank and resource name.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class TaskInfoOutput extends BaseResponse
{

    public double avg_ratio;
    public int    check_num;
    public int    question_num;
    public int    correct_num;
    public int    rank;
    public double ratio;

    public String resource_name;
    public int    task_num;
    public int    weak_num;  //弱点数 相当于错误的个数

    /**
     * 答错数（两次），相当于我们的退题数
     */
    public int    wrong_num;

    public int    total_wrong_choice_num;

    public int    reviseret_num;
}
