/*
 * Carries a single pass_count integer on top of BaseResponse.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class GetLevelUnitPassCountOutput extends BaseResponse {

    public int pass_count;
}
