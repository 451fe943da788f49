/*
 * Wraps one reused Toast: show swaps its text and stamps the time. cancel acts only within 3500 ms
 * of the last show, and it judges this from the elapsed time rather than by asking the toast.
 */
package com.renletra.widget;

import android.content.Context;
import android.widget.Toast;

import com.renletra.misc.CCLog;

public class CCToast
{
	final static int DURATION = 3500;

	Toast	m_toast	= null;
	long	m_time	= 0;

	public static final int	TOP		= 0;
	public static final int	CENTER	= 1;
	public static final int	BOTTOM	= 2;

	public CCToast(Context context)
	{
		m_toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	public void show(String content)
	{
		CCLog.i("CCToast show " + content);
		System.currentTimeMillis();
		m_time = System.currentTimeMillis();
		m_toast.setText(content);
		m_toast.show();
	}

	public void cancel()
	{
		if (isShowing())
		{
			m_toast.cancel();
		}
	}

	private boolean isShowing()
	{
		return (System.currentTimeMillis() - m_time <= DURATION);
	}
}
