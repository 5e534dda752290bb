/*
 * Public fields for current, new and confirmation password strings.
 */
package com.galnoren.models;

public class Password
{
    public String CurrentPassword;
    public String NewPassword;
    public String ConfirmPassword;
}
