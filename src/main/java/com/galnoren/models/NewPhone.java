/*
 * Public fields pairing an email and password with a new phone number.
 */
package com.galnoren.models;

public class NewPhone
{
    public String Email;
    public String Password;
    public String NewPhoneNumber;
}
