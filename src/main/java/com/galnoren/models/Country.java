/*
 * Immutable country entry: ISO and code strings plus int name and flag values, which the getters
 * return unchanged.
 */
package com.galnoren.models;

public class Country
{
    private final String mCountryISO;
    private final String mCountryCode;
    private final int    mCountryName;
    private final int    mCountryFlag;

    /**
     * The arguments come in the order iso, code, name, flag, which differs from the field
     * declaration order.
     */
    public Country(String iso, String code, int name, int flag)
    {
        mCountryName = name;
        mCountryCode = code;
        mCountryISO = iso;
        mCountryFlag = flag;
    }

	public String getCountryISO()
    {
        return mCountryISO;
    }

	public String getCountryCode()
    {
        return mCountryCode;
    }

	public int getCountryName()
    {
        return mCountryName;
    }

	public int getCountryFlag()
	{
		return mCountryFlag;
	}
}
