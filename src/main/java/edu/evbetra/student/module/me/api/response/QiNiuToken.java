package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class QiNiuToken extends BaseResponse {
    public String uptoken;
}
