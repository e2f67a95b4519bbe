/*
 * Starts, binds, unbinds and stops Android services, starting each one through the
 * foreground-service helper. Bindings are tracked in a static map keyed by ServiceConnection and
 * shared by every caller in the process: bind records a connection only when bindService succeeds,
 * and unbind releases only recorded connections and then forgets them, so this map decides whether
 * unbindService is called at all.
 */
package com.epson.pulsenseview.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.epson.pulsenseview.exception.InvalidArgumentException;

import java.util.HashMap;
import java.util.List;

public class ServiceUtils
{
	/**
	 * バインドしているサービス
	 */
	private static HashMap<ServiceConnection, Boolean> mBoundServiceMap = new HashMap<>();


	/**
	 * 指定の{@link ServiceConnection}でバインドしているか
	 *
	 * @param connection バインド状態を知りたい{@link ServiceConnection}
	 * @return バインド状態
	 * * true: バインドしている
	 * * false: バインドしていない
	 */
	public static boolean isBoundService(ServiceConnection connection)
	{
		if (! mBoundServiceMap.containsKey(connection))
		{
			return false;
		}

		// Entries are only ever stored as true, so once containsKey passes this never unboxes a
		// null.
		return mBoundServiceMap.get(connection);
	}

	public static Intent start(Context context, Class<?> serviceClass)
	{
		Intent intent = new Intent(context, serviceClass);
		startForegroundService(context, intent);

		return intent;
	}

	public static Intent start(Context context, Class<?> serviceClass , ServiceConnection connection)
	{
		Intent intent = new Intent(context, serviceClass);
		startForegroundService(context, intent);

		// If the first bind succeeds it is recorded, then released by unbind, and the last bind
		// leaves the connection bound and recorded again; a failed bind records nothing, so unbind
		// skips unbindService unless the connection was recorded earlier.
		bind(context, intent, connection);
		unbind(context, connection);
		bind(context, intent, connection);

		return intent;
	}

	public static void bind(Context context, Intent intent, ServiceConnection connection)
	{
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			mBoundServiceMap.put(connection, true);
		}
	}

	public static void unbind(Context context, ServiceConnection connection)
	{
		if (isBoundService(connection))
		{
			context.unbindService(connection);
			mBoundServiceMap.remove(connection);
		}
	}

	public static void start(Context context, Intent intent, ServiceConnection connection)
	{
		startForegroundService(context,intent);
		bind(context, intent, connection);
	}

	public static void stop(Context context, Intent intent, ServiceConnection connection)
	{
		if (intent == null)
		{
			throw new InvalidArgumentException();
		}

		// Unbinding comes before stopService, and a null intent throws before either happens.
		unbind(context, connection);
		context.stopService(intent);
	}

	public static void stop(Context context, Intent intent)
	{
		if (intent == null)
		{
			throw new InvalidArgumentException();
		}
		context.stopService(intent);
	}

	public static boolean isServiceRunning(Context context, String className)
	{
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for every running service; the match below is on the exact class
		// name, so a fully qualified name is needed.
		List<ActivityManager.RunningServiceInfo> processList = manager.getRunningServices(Integer.MAX_VALUE);

		for(int ii=0; ii < processList.size(); ii++)
		{
			ActivityManager.RunningServiceInfo runningServiceInfo = processList.get(ii);

			if (runningServiceInfo.service.getClassName().equals(className))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * フォアグランドサービス開始
	 * @param context	Context
	 * @param intent	Intent
	 */
	private static void startForegroundService(Context context, Intent intent)
	{
		ForegroundServiceUtils.startForegroundService(context, intent);
	}
}
