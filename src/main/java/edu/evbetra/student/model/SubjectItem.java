/*
 * Subject entry whose avatar field holds JSON; getIcon parses it into an Icon once and caches the
 * result in icon.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.utils.JsonUtils;

public class SubjectItem {

    public int id;
    public int hasnew;
    public String avatar;
    public String name;

    private Icon icon;

    //是否选中
    public boolean isSelected;

    /**
     * If the stored result is null, each later call parses avatar again.
     */
    public Icon getIcon(){
        if (icon == null)
            icon = JsonUtils.fromJson(avatar, Icon.class);
        return icon;
    }

    public class Icon {

        public String icon;
        public String yj_zt;
        public String icon_unset;
        public String yj_member;
    }

}
