/*
 * Reports the major device class of each bonded Bluetooth device that is currently connected,
 * using reflection on the adapter's and devices' hidden connection methods, in an array aligned
 * with the bonded-device set.
 */
package com.zallarix.identifyhandle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.Set;

	public class Identifyhandle {


		/**
		 * 返回每个已配对设备的主设备类别；未连接的设备对应位置为0。
		 */
		
		public static int[] CheckIsHandle() {
			int[] data=null;
			//获取蓝牙适配器
			BluetoothAdapter mBluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
			//已配对的设备列表  
			if (mBluetoothAdapter == null) {
				return new int[0];
			}
			Set<BluetoothDevice> getDevice=mBluetoothAdapter.getBondedDevices();
			// Entries default to 0, so if the adapter reports no connection every slot stays 0.
			data=new int[getDevice.size()]; 
			try {
				//使用反射机制，获取mBluetoothAdapter的getConnectionState()方法，如果值等于2，说明有设备已连接
				Method method= BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null); 
				method.setAccessible(true);
				int state = (Integer) method.invoke(mBluetoothAdapter, (Object[]) null);
				if(state==(mBluetoothAdapter.STATE_CONNECTED)){//判断是否已有连接
					int i=0;
					for(BluetoothDevice device:getDevice){//循环遍历已配对的设备
						Method isConneted= BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
						isConneted.setAccessible(true);
						boolean isConnect = (Boolean)isConneted.invoke(device, (Object[]) null);
						if(device!=null&&isConnect){//如果验证是连接的蓝牙设备
							data[i]=device.getBluetoothClass().getMajorDeviceClass();
						}
						// Advances for every device, connected or not, so slots follow iteration
						// order.
						i++;   
					}
				}			
			} catch (Exception e) {	  }
				// Also reached after any reflection failure, which is swallowed, so the array is
				// returned as filled so far.
				return data;
		}
	}
