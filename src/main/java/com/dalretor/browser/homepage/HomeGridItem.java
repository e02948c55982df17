/*
 * Holds one home grid tile: its label, an icon reference, the URL opened on click, and a type flag
 * that marks it as predefined, user-added or the add button. It is serializable so that a whole
 * page of tiles can be stored and restored.
 */
package com.dalretor.browser.homepage;

import java.io.Serializable;

public class HomeGridItem implements Serializable {

    public static final String TITLE_ADD = "ADD_ITEM";
    public static final String IMAGE_ADD = "app_add.png";
    public static final String IMAGE_DEF = "app_default.png";

    /**
     * The type values are separate bits, but each item holds just one of them, and the adapter
     * compares them with == and !=.
     */
    public static final int T_APP_SYS = 0x01;       // 系统预定义
    public static final int T_APP_USR = 0x02;       // 用户添加
    public static final int T_APP_ADD = 0x04;       // 添加按钮

    private String label;                           // 标题
    private String image;                           // 应用ICON URL
    private String click;                           // 点击打开的URL
    /**
     * New items start as system tiles, so makeNewItem sets T_APP_USR explicitly for user tiles.
     */
    private int    type = T_APP_SYS;                // APP类型

    public void setImage(String val)    {   this.image = val;   }
    public void setClick(String val)    {   this.click = val;   }

    public String getImage()            {   return image;       }
    public String getClick()            {   return click;       }

    public String getLabel()            {   return label;       }
    public void setLabel(String label)  {   this.label = label; }

    public int getType()                {   return type;        }
    public void setType(int type)       {   this.type = type;   }

}
