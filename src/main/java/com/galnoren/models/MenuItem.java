/*
 * A menu entry: an EMenuId, int drawable and title values, and a selected flag that starts false
 * and can be changed. getId returns the enum's numeric code, not the enum itself.
 */
package com.galnoren.models;

public class MenuItem
{
    private final EMenuId id;
    private final int         drawable;
    private final int         title;
    private       boolean     selected;

    public MenuItem(EMenuId id, int drawable, int title)
    {
        this.id = id;
        this.drawable = drawable;
        this.title = title;
    }

    /**
     * The constructor accepts a null id, in which case this call throws NullPointerException.
     */
    public long getId()
    {
        return id.getCode();
    }

    public int getDrawable()
    {
        return drawable;
    }

    public int getTitle()
    {
        return title;
    }

    public boolean getSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Codes are fixed per constant and skip 3, so they differ from ordinals: LOGOUT has ordinal 2
     * but code 4.
     */
    public enum EMenuId
    {
        HOME(1L),
        HELP(2L),
        LOGOUT(4L),
        ACCOUNT(5L),
        HISTORY(6L);

        private final long code;

        private EMenuId(long code)
        {
            this.code = code;
        }

        public long getCode()
        {
            return code;
        }
    }
}
