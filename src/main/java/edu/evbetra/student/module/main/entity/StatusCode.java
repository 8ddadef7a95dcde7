/*
 * Extends BaseResponse with private fields reached through getters and setters, plus public
 * schoolname, classname, gradename, desc and reason that are accessed directly. The accessors for
 * msg and retcode override the inherited ones but use the same inherited fields. tasktrackid is
 * declared after the accessors, yet it is an ordinary private long.
 */
package edu.evbetra.student.module.main.entity;

public class StatusCode extends BaseResponse{
    private int couldview;
    private String url;
    private String description;
    private String images;
    private String phone;
    private boolean force;
    private String version;

    public int getCouldview() {
        return couldview;
    }
    public String getDescription() {
        return description;
    }
    public String getImages() {
        return images;
    }
    /**
     * Reads the inherited msg field, so the result is the same as BaseResponse.getMsg.
     */
    public String getMsg() {
        return msg;
    }
    public String getPhone() {
        return phone;
    }
    public int getRetcode() {
        return retcode;
    }
    /**
     * Returns 0 until setTasktrackid stores a value.
     */
    public long getTasktrackid() {
        return tasktrackid;
    }
    public String getUrl() {
        return url;
    }
    public String getVersion() {
        return version;
    }
    public boolean isForce() {
        return force;
    }
    public void setCouldview(int couldview) {
        this.couldview = couldview;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setForce(boolean force) {
        this.force = force;
    }
    public void setImages(String images) {
        this.images = images;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }
    public void setTasktrackid(long tasktrackid) {
		this.tasktrackid = tasktrackid;
	}

	public void setUrl(String url) {
        this.url = url;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    private long tasktrackid;

    public String schoolname;

    public String classname;

    public String gradename;

    public String desc;
    public String reason;
}
