/*
 * Defines a Binder interface for a statistics service that records events, errors and performance
 * samples and takes upload settings, together with the stub a service extends and the proxy a
 * client calls through. StatisticsManagerStub.asInterface hands a caller either the local stub
 * object or a proxy around a remote binder. Each proxy method writes the interface token and its
 * arguments into a Parcel and transacts with a method code. onTransact checks the token, reads the
 * arguments back in the same order, calls the implementation and writes a no-exception marker.
 * Proxy writes and stub reads must stay in step in type and order.
 */
package com.zallarix.statisticscollectorlib.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extending IInterface gives each implementation asBinder, which links it to the Binder that
 * carries its calls; every method declares RemoteException because a proxy call can fail in
 * transport.
 */
public interface IStatisticsManager extends IInterface {
	/**
	 * 记录事件统计数据
	 * 
	 * @param type
	 * @param value1
	 * @param value2
	 * @param duration
	 * @param extra
	 * @throws RemoteException
	 */
	public void recordEvent(int type, int value1, int value2, long duration, String extra)
			throws RemoteException;

	/**
	 * 记录错误统计数据
	 * 
	 * @param type
	 * @param reason
	 * @param message
	 * @throws RemoteException
	 */
	public void recordError(int type, int reason, String message) throws RemoteException;

	/**
	 * 记录性能统计数据
	 * 
	 * @param moduleId
	 * @param callBack
	 * @param runTime
	 * @param costTime
	 * @param value
	 * @param flag
	 * @param extra
	 * @throws RemoteException
	 */
	public void recordPerformance(int moduleId, int callBack, long runTime, long costTime,
			double value, int flag, String extra) throws RemoteException;

	/**
	 * 设置数据管理器线程的运行优先级
	 * 
	 * @param priority
	 * @throws RemoteException
	 */
	public void setPriority(int priority) throws RemoteException;

	/**
	 * 设置manager的运行渠道
	 * 
	 * @param channel
	 * @throws RemoteException
	 */
	public void setChannel(String channel) throws RemoteException;

	/**
	 * 设置manager启用状态
	 * 
	 * @param isEnable
	 * @throws RemoteException
	 */
	public void setEnabled(boolean isEnable) throws RemoteException;

	/**
	 * 设置上传周期
	 * 
	 * @param gap
	 * @throws RemoteException
	 */
	public void setUploadGap(long gap) throws RemoteException;

	/**
	 * 设置是否产生数据时立刻上传
	 * 
	 * @param isRealtime
	 * @throws RemoteException
	 */
	public void setRealtimeUpload(boolean isRealtime) throws RemoteException;

	/**
	 * 强制上传数据
	 * 
	 * @throws RemoteException
	 */
	public void flushData() throws RemoteException;

	/**
	 * 清除数据
	 * 
	 * @throws RemoteException
	 */
	public void clearData() throws RemoteException;

	/**
	 * Service-side base class: a subclass supplies the ten methods, and this class decodes
	 * incoming transactions and dispatches them to those methods.
	 */
	public static abstract class StatisticsManagerStub extends Binder implements
			IStatisticsManager {
		/**
		 * Client-side implementation used when the binder lives in another process; each method
		 * blocks until the remote call returns.
		 */
		private static class StatisticsManagerProxy implements IStatisticsManager {
			private IBinder remote;

			StatisticsManagerProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the wrapped remote binder, so passing the proxy on through its binder
				// reaches the same service object.
				return remote;
			}

			@Override
			public void recordEvent(int type, int value1, int value2, long duration, String extra)
					throws RemoteException {
				// Both Parcels come from the framework pool and go back to it in the finally
				// block, also when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Written first in every call; enforceInterface in onTransact reads and checks
					// it before any argument.
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					// Argument order here (int, int, int, long, String) matches the reads in the
					// TRANSACTION_recordEvent case of onTransact; changing one side alone shifts
					// every later value.
					data.writeInt(type);
					data.writeInt(value1);
					data.writeInt(value2);
					data.writeLong(duration);
					data.writeString(extra);
					// Flags 0 make a two-way call, so the thread waits for the stub to fill reply.
					remote.transact(StatisticsManagerStub.TRANSACTION_recordEvent, data, reply, 0);
					// Throws the exception carried in reply, if any, in place of the no-exception
					// marker onTransact writes after a normal return.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void recordError(int type, int reason, String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					data.writeInt(type);
					data.writeInt(reason);
					data.writeString(message);
					remote.transact(StatisticsManagerStub.TRANSACTION_recordError, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void recordPerformance(int moduleId, int callBack, long runTime, long costTime,
					double value, int flag, String extra) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					// Same order as the TRANSACTION_recordPerformance reads: two ints, two longs,
					// a double, an int, then the String.
					data.writeInt(moduleId);
					data.writeInt(callBack);
					data.writeLong(runTime);
					data.writeLong(costTime);
					data.writeDouble(value);
					data.writeInt(flag);
					data.writeString(extra);
					remote.transact(StatisticsManagerStub.TRANSACTION_recordPerformance, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setPriority(int priority) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					data.writeInt(priority);
					remote.transact(StatisticsManagerStub.TRANSACTION_setPriority, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setChannel(String channel) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					data.writeString(channel);
					remote.transact(StatisticsManagerStub.TRANSACTION_setChannel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setEnabled(boolean isEnable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					// The boolean travels as an int, 1 or 0; the stub turns any nonzero value back
					// into true.
					data.writeInt(isEnable ? 1 : 0);
					remote.transact(StatisticsManagerStub.TRANSACTION_setEnabled, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setUploadGap(long gap) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					// The gap is sent as a long with no range check on either side.
					data.writeLong(gap);
					remote.transact(StatisticsManagerStub.TRANSACTION_setUploadGap, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRealtimeUpload(boolean isRealtime) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					data.writeInt(isRealtime ? 1 : 0);
					remote.transact(StatisticsManagerStub.TRANSACTION_setRealtimeUpload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void flushData() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// No arguments follow the token, so the stub only checks it before calling
					// flushData.
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					remote.transact(StatisticsManagerStub.TRANSACTION_flushData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void clearData() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(StatisticsManagerStub.DESCRIPTOR);
					remote.transact(StatisticsManagerStub.TRANSACTION_clearData, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Names the interface in the token every proxy call writes, in attachInterface, in
		 * queryLocalInterface and in the reply to INTERFACE_TRANSACTION, so all four must use the
		 * same value.
		 */
		private static final String DESCRIPTOR = "com.zallarix.statisticscollectorlib.core.StatisticsManager";
		/**
		 * Method codes run consecutively from FIRST_CALL_TRANSACTION, recordEvent first and
		 * clearData tenth; proxy and stub both read these constants, so each call reaches the
		 * matching case.
		 */
		static final int TRANSACTION_recordEvent = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_recordError = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_recordPerformance = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setPriority = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_setChannel = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setUploadGap = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setRealtimeUpload = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_flushData = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_clearData = IBinder.FIRST_CALL_TRANSACTION + 9;

		public StatisticsManagerStub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
			// object itself and asInterface in the same process skips the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local implementation when queryLocalInterface yields
		 * an IStatisticsManager, and otherwise a new proxy; for example, a binder from another
		 * process answers queryLocalInterface with null and is wrapped in StatisticsManagerProxy.
		 */
		public static IStatisticsManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface == null || !(iInterface instanceof IStatisticsManager)) {
				return new StatisticsManagerProxy(binder);
			} else {
				return (IStatisticsManager) iInterface;
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Cases match on the code value, so their order differing from the constants has no
			// effect; each known case returns true to report the call handled.
			switch (code) {
				case TRANSACTION_recordPerformance:
					// Fails the call if the token the proxy wrote does not equal DESCRIPTOR,
					// before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					int moduleId = data.readInt();
					int callBack = data.readInt();
					long runTime = data.readLong();
					long costTime = data.readLong();
					double value = data.readDouble();
					int flag = data.readInt();
					String extra = data.readString();
					// Calls the subclass implementation; only after it returns normally is the
					// no-exception marker written for the proxy's readException.
					this.recordPerformance(moduleId, callBack, runTime, costTime, value,
							flag, extra);
					reply.writeNoException();
					return true;

				case TRANSACTION_recordError:
					data.enforceInterface(DESCRIPTOR);
					int type2 = data.readInt();
					int reason = data.readInt();
					String message = data.readString();
					this.recordError(type2, reason, message);
					reply.writeNoException();
					return true;

				case TRANSACTION_recordEvent:
					data.enforceInterface(DESCRIPTOR);
					int type1 = data.readInt();
					int value1 = data.readInt();
					int value2 = data.readInt();
					long duration = data.readLong();
					String extra1 = data.readString();
					this.recordEvent(type1, value1, value2, duration, extra1);
					reply.writeNoException();
					return true;

				case TRANSACTION_setPriority:
					data.enforceInterface(DESCRIPTOR);
					int priority = data.readInt();
					setPriority(priority);
					reply.writeNoException();
					return true;

				case TRANSACTION_setChannel:
					data.enforceInterface(DESCRIPTOR);
					String channel = data.readString();
					setChannel(channel);
					reply.writeNoException();
					return true;

				case TRANSACTION_setEnabled:
					data.enforceInterface(DESCRIPTOR);
					// Any nonzero int decodes as true, matching the proxy's 1 for true and 0 for
					// false.
					boolean isEnable = data.readInt() != 0 ? true : false;
					setEnabled(isEnable);
					reply.writeNoException();
					return true;

				case TRANSACTION_setUploadGap:
					data.enforceInterface(DESCRIPTOR);
					long gap = data.readLong();
					setUploadGap(gap);
					reply.writeNoException();
					return true;

				case TRANSACTION_setRealtimeUpload:
					data.enforceInterface(DESCRIPTOR);
					boolean isRealtime = data.readInt() != 0 ? true : false;
					setRealtimeUpload(isRealtime);
					reply.writeNoException();
					return true;

				case TRANSACTION_flushData:
					data.enforceInterface(DESCRIPTOR);
					flushData();
					reply.writeNoException();
					return true;

				case TRANSACTION_clearData:
					data.enforceInterface(DESCRIPTOR);
					clearData();
					reply.writeNoException();
					return true;

				// Answers the framework's descriptor query by writing DESCRIPTOR, without checking
				// a token.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			// Any other code goes to Binder's default handling, which covers framework codes and
			// reports unknown ones as not handled.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
