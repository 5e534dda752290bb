/*
 * Cancel reasons, each carrying a string name and a numeric code, with getByCode mapping a code
 * back to its constant.
 */
package com.galnoren.models;

public enum CancelReason
{
	ps_nf("ps_nf", 0),
	ps_oc("ps_oc", 1),
	ps_or("ps_or", 2);

	private final String name;
	private final long code;

	private CancelReason(String name, long code)
	{
		this.name = name;
		this.code = code;
	}

	public long getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Linear scan over values(); a code that matches no constant, such as 3, returns null.
	 */
	public static CancelReason getByCode(long code)
	{
		CancelReason[] states = CancelReason.values();
		for(CancelReason reason : states)
		{
			if (reason.code == code)
			{
				return reason;
			}
		}
		return null;
	}
}
