package com.dalretor.browser.download;

/**
 * Tag of a row in the download list: its group and child position; child is -1 for a group header.
 */
public class PositionObj
{
	public final int group;
	public final int child;

	public PositionObj(int group, int child)
	{
		this.group = group;
		this.child = child;
	}
}
