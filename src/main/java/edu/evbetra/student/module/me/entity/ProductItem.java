/*
 * Product model that also carries the BaseResponse fields, exposed through public fields plus
 * getters and setters. It is Serializable, so every serialized field, including each PricePacakge
 * inside price_pacakge, must be serializable too for that to succeed. The member state that
 * getMemberStatus reports is read from the loosely typed member_status value, not from the
 * annotated memberStatus field.
 */
package edu.evbetra.student.module.me.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductItem extends BaseResponse implements Serializable
{
    public String description;
    public String efficacious_time;
    public int id;
    public String img;
    /**
     * Declared as Object so it can hold a number or text in whatever form it is given;
     * getMemberStatus converts it.
     */
    private Object member_status;
    @MemberStatus
    private int memberStatus = MemberStatus.WAIT;
    public ArrayList<PricePacakge> price_pacakge;
    public int product_user_num;
    public int producttype;
    public int question_video_view_num;
    public int status;
    public int subject_id;
    public String subject_name;
    public String trialDays;
    public int weakknowledge_video_view_num;
    public int wrong_question_video_view_num;
    public int yjlesson_question_done_num;

    public String getDescription()
    {
        return description;
    }

    public int getId()
    {
        return id;
    }

    public String getImg()
    {
        return img;
    }

    /**
     * Converts member_status through its text: 2.0 becomes "2.0" and then 2, "3" becomes 3, and
     * fractions are cut off, so 2.9 gives 2. A null value or non-numeric text throws inside the
     * try and yields 0, which is none of the MemberStatus values.
     */
    public int getMemberStatus()
    {
        int status = 0;
        try
        {
            status = Double.valueOf(member_status.toString()).intValue();

        }
        catch (Exception e)
        {
        }

        return status;
    }

    public List<PricePacakge> getPrice_pacakge()
    {
        return price_pacakge;
    }

    public int getProducttype()
    {
        return producttype;
    }

    @Override
    public int getRetcode()
    {
        return retcode;
    }

    public int getStatus()
    {
        return status;
    }

    public int getSubject_id()
    {
        return subject_id;
    }

    public String getSubject_name()
    {
        return subject_name;
    }

    public String getTrialDays()
    {
        return trialDays;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setImg(String img)
    {
        this.img = img;
    }

    public void setMemberStatus(@MemberStatus int memberStatus)
    {
        this.memberStatus = memberStatus;
    }

    public void setProducttype(int producttype)
    {
        this.producttype = producttype;
    }

    @Override
    public void setRetcode(int retcode)
    {
        this.retcode = retcode;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setSubject_id(int subject_id)
    {
        this.subject_id = subject_id;
    }

    public void setSubject_name(String subject_name)
    {
        this.subject_name = subject_name;
    }

    public void setTrialDays(String trialDays)
    {
        this.trialDays = trialDays;
    }


}
