/*
 * Defines a Binder IPC contract for a service under the descriptor "bravoro.sbrc.ISbrcService",
 * with one half for each side of the connection. On the client side, Proxy turns each call into a
 * Parcel: interface token first, then the arguments in a fixed order, then transact with that
 * method's numeric code. On the service side, Stub.onTransact checks the token, reads the
 * arguments back in the same order, and calls the matching abstract method. Methods returning void
 * are sent one-way with no reply Parcel. Methods returning a value wait for a reply, which carries
 * an exception header and then the result. The write order in Proxy and the read order in
 * onTransact must stay identical, or every later field is misread.
 */
package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service contract implemented by Stub subclasses on the service side and by Proxy on the client
 * side. Each method that returns a value is a blocking round trip. Each void method is
 * fire-and-forget, so a failure inside the service never reaches the caller.
 */
public interface ISbrcService extends IInterface {
	/**
	 * One-way call: the proxy returns as soon as the transaction is queued, so the caller cannot
	 * tell whether the disconnect succeeded.
	 */
	void disconnect(long idHigh, long idLow) throws RemoteException;

	void endInputText(long idHigh, long idLow, int requestCode) throws RemoteException;

	void enableMultipleTapDelay(boolean enabled) throws RemoteException;

	/**
	 * Each method ending in "1" takes the same arguments as its unsuffixed twin, preceded by the
	 * idHigh/idLow pair. It is sent under its own transaction code, so the service can tell the
	 * two forms apart.
	 */
	void enableMultipleTapDelay1(long idHigh, long idLow, boolean enabled) throws RemoteException;

	String getFeatures(long idHigh, long idLow) throws RemoteException;

	int getPlatform(long idHigh, long idLow) throws RemoteException;

	int getScreenSize(long idHigh, long idLow) throws RemoteException;

	int getVersion(long idHigh, long idLow) throws RemoteException;

	void publish(String message) throws RemoteException;

	/**
	 * Unlike requestAvatar2, this form sends no callback binder. Its only answer is the int the
	 * service writes into the reply.
	 */
	int requestAvatar(long idHigh, long idLow, long requestId, int type, int width, int height)
			throws RemoteException;

	/**
	 * The callback is written to the Parcel before the id pair. A null callback is allowed and is
	 * sent as a null binder, which the service side turns back into null.
	 */
	int requestAvatar2(ISbrcServiceCallback callback, long idHigh, long idLow,
			long requestId, int type, int width, int height) throws RemoteException;

	int requestPaymentConfirm(ISbrcServiceCallback callback, long idHigh, long idLow,
			long requestId, long orderId, long amount, int status, String detail)
			throws RemoteException;

	int requestPaymentOrder(ISbrcServiceCallback callback, long idHigh, long idLow,
			long requestId, String order) throws RemoteException;

	/**
	 * The image bytes are sent inline in the same Parcel as the other arguments, so a large image
	 * enlarges that single transaction.
	 */
	int requestShare(long idHigh, long idLow, long requestId, int type, int width, int height,
			byte[] image) throws RemoteException;

	int requestShare2(ISbrcServiceCallback callback, long idHigh, long idLow, long requestId,
			int type, int width, int height, byte[] image) throws RemoteException;

	int requestStartInputText(ISbrcServiceCallback callback,
			long idHigh, long idLow, long requestId, int inputType, int maxLength, String hint, String text)
			throws RemoteException;

	/**
	 * The values array is an in/out parameter. The service receives a copy, may change its
	 * entries, and those entries are copied back into the caller's own array before this returns.
	 * For example, a caller passing {0, 0, 0} may see {5, 0, 2} afterwards, with the same array
	 * object and length.
	 */
	Identity[] resume(ISbrcServiceCallback callback, int[] values) throws RemoteException;

	/**
	 * Registers the callback with the service and returns the Identity array the service sends
	 * back. That array may be null, since Parcel typed arrays can encode null.
	 */
	Identity[] setCallback(ISbrcServiceCallback callback) throws RemoteException;

	void setIcon(byte[] icon) throws RemoteException;

	void setLongPressDuration(long duration) throws RemoteException;

	void setLongPressDuration1(long idHigh, long idLow, long duration) throws RemoteException;

	/**
	 * The menu may be null. It is sent with a leading 1/0 marker so the service side can rebuild
	 * null rather than read an empty object.
	 */
	void setRightMenu(RightMenu menu) throws RemoteException;

	void setSwipeDistance(int distance) throws RemoteException;

	void setSwipeDistance1(long idHigh, long idLow, int distance) throws RemoteException;

	/**
	 * The six mode bytes travel in declaration order, followed by the flag encoded as an int.
	 * Reordering the parameters here changes what the service reads for each mode.
	 */
	void setUserInterfaceMode(byte mode1, byte mode2, byte mode3, byte mode4, byte mode5,
			byte mode6, boolean enabled) throws RemoteException;

	void setUserInterfaceMode1(long idHigh, long idLow, byte mode1, byte mode2, byte mode3,
			byte mode4, byte mode5, byte mode6, boolean enabled) throws RemoteException;

	void subscribe(int eventType, int flags) throws RemoteException;

	void subscribe1(long idHigh, long idLow, int eventType, int flags) throws RemoteException;

	void suspend(ISbrcServiceCallback callback) throws RemoteException;

	void vibrate() throws RemoteException;

	void vibrate1(long idHigh, long idLow) throws RemoteException;

	/**
	 * Service-side base class: a subclass implements the interface methods, and the Binder driver
	 * delivers incoming calls through onTransact, which unpacks each Parcel and calls the matching
	 * method.
	 */
	public static abstract class Stub extends Binder implements ISbrcService {
		private static final String DESCRIPTOR = "bravoro.sbrc.ISbrcService";
		/**
		 * Each method is paired with one numeric transaction code. Proxy sends that code and
		 * onTransact switches on it, so both must agree for every method. Changing a number on one
		 * side only sends calls to the wrong method.
		 */
		static final int TRANSACTION_disconnect = 18;
		static final int TRANSACTION_enableMultipleTapDelay = 6;
		static final int TRANSACTION_enableMultipleTapDelay1 = 9;
		static final int TRANSACTION_endInputText = 31;
		static final int TRANSACTION_getFeatures = 22;
		static final int TRANSACTION_getPlatform = 20;
		static final int TRANSACTION_getScreenSize = 21;
		static final int TRANSACTION_getVersion = 19;
		static final int TRANSACTION_publish = 4;
		static final int TRANSACTION_requestAvatar = 16;
		static final int TRANSACTION_requestAvatar2 = 27;
		static final int TRANSACTION_requestPaymentConfirm = 26;
		static final int TRANSACTION_requestPaymentOrder = 25;
		static final int TRANSACTION_requestShare = 17;
		static final int TRANSACTION_requestShare2 = 28;
		static final int TRANSACTION_requestStartInputText = 30;
		static final int TRANSACTION_resume = 2;
		static final int TRANSACTION_setCallback = 1;
		static final int TRANSACTION_setIcon = 5;
		static final int TRANSACTION_setLongPressDuration = 7;
		static final int TRANSACTION_setLongPressDuration1 = 10;
		static final int TRANSACTION_setRightMenu = 29;
		static final int TRANSACTION_setSwipeDistance = 8;
		static final int TRANSACTION_setSwipeDistance1 = 11;
		static final int TRANSACTION_setUserInterfaceMode = 23;
		static final int TRANSACTION_setUserInterfaceMode1 = 24;
		static final int TRANSACTION_subscribe = 12;
		static final int TRANSACTION_subscribe1 = 13;
		static final int TRANSACTION_suspend = 3;
		static final int TRANSACTION_vibrate = 14;
		static final int TRANSACTION_vibrate1 = 15;

		/**
		 * Registering this object under the descriptor lets queryLocalInterface find it, which is
		 * how asInterface skips parceling when client and service share a process.
		 */
		public Stub() {
			attachInterface(this, "bravoro.sbrc.ISbrcService");
		}

		/**
		 * Returns null for a null binder. If the binder belongs to this process and already
		 * implements the interface, the object itself is returned and calls become plain method
		 * calls. Otherwise a Proxy wraps the binder and every call goes through a transaction.
		 */
		public static ISbrcService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface("bravoro.sbrc.ISbrcService");
			if ((localInterface != null) && ((localInterface instanceof ISbrcService)))
				return (ISbrcService) localInterface;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Dispatches one incoming transaction by its code. It returns true once the code is
		 * handled. Each data Parcel is read strictly front to back, so every case reads fields in
		 * exactly the order the matching Proxy method wrote them.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Codes not listed here go to Binder's own handling, which covers the framework's
			// built-in transactions and unknown codes.
			default:
				return super.onTransact(code, data, reply, flags);
			// This value is IBinder.INTERFACE_TRANSACTION, a standard Binder query. The reply is
			// just the descriptor string, with no token check and no exception header.
			case 1598968902:
				reply.writeString("bravoro.sbrc.ISbrcService");
				return true;
			case 1:
				// Rejects the call with a SecurityException if the Parcel does not start with this
				// interface's token. This keeps a Parcel meant for another interface from being
				// decoded as this one.
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				Identity[] callbackIdentities = setCallback(ISbrcServiceCallback.Stub.asInterface(data
						.readStrongBinder()));
				reply.writeNoException();
				// The flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
				// Identity objects as a return value. Proxy.setCallback reads them back with
				// Identity.CREATOR.
				reply.writeTypedArray(callbackIdentities, 1);
				return true;
			case 2:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				ISbrcServiceCallback callback = ISbrcServiceCallback.Stub.asInterface(data
						.readStrongBinder());
				// The array is created from the Parcel, passed to the implementation, and then
				// written back after the Identity array. The proxy therefore reads the Identity
				// array first and the int array second.
				int[] values = data.createIntArray();
				Identity[] resumedIdentities = resume(callback, values);
				reply.writeNoException();
				reply.writeTypedArray(resumedIdentities, 1);
				reply.writeIntArray(values);
				return true;
			case 3:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// One-way case: nothing is written to reply, because the proxy sent this
				// transaction with no reply Parcel.
				suspend(ISbrcServiceCallback.Stub.asInterface(data.readStrongBinder()));
				return true;
			case 4:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				publish(data.readString());
				return true;
			case 5:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				setIcon(data.createByteArray());
				return true;
			case 6:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// Booleans travel as ints, and any nonzero value counts as true. A proxy write of
				// 1 arrives as true and 0 arrives as false.
				enableMultipleTapDelay(data.readInt() != 0);
				return true;
			case 7:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				setLongPressDuration(data.readLong());
				return true;
			case 8:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				setSwipeDistance(data.readInt());
				return true;
			case 9: {
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// Reading into named locals first makes the order explicit: two longs, then the
				// int holding the flag.
				long idHigh = data.readLong();
				long idLow = data.readLong();
				enableMultipleTapDelay1(idHigh, idLow, data.readInt() != 0);
				return true;
			}
			case 10:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// Java evaluates arguments left to right. The three readLong calls therefore yield
				// idHigh, idLow and duration in the order Proxy.setLongPressDuration1 wrote them.
				setLongPressDuration1(data.readLong(), data.readLong(), data.readLong());
				return true;
			case 11:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				setSwipeDistance1(data.readLong(), data.readLong(), data.readInt());
				return true;
			case 12:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				subscribe(data.readInt(), data.readInt());
				return true;
			case 13:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				subscribe1(data.readLong(), data.readLong(), data.readInt(),
						data.readInt());
				return true;
			case 14:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				vibrate();
				return true;
			case 15:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				vibrate1(data.readLong(), data.readLong());
				return true;
			case 16:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// Six fields are read: three longs, then three ints, matching requestAvatar's
				// write order. The result int follows the no-exception header in the reply.
				int avatarResult = requestAvatar(data.readLong(), data.readLong(), data.readLong(),
						data.readInt(), data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(avatarResult);
				return true;
			case 17:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// createByteArray reads the length-prefixed bytes written by writeByteArray. It is
				// the last field, so it must stay last on both sides.
				int shareResult = requestShare(data.readLong(), data.readLong(), data.readLong(),
						data.readInt(), data.readInt(), data.readInt(),
						data.createByteArray());
				reply.writeNoException();
				reply.writeInt(shareResult);
				return true;
			case 18:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				disconnect(data.readLong(), data.readLong());
				return true;
			case 19:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int version = getVersion(data.readLong(), data.readLong());
				reply.writeNoException();
				reply.writeInt(version);
				return true;
			case 20:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int platform = getPlatform(data.readLong(), data.readLong());
				reply.writeNoException();
				reply.writeInt(platform);
				return true;
			case 21:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int screenSize = getScreenSize(data.readLong(), data.readLong());
				reply.writeNoException();
				reply.writeInt(screenSize);
				return true;
			case 22:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				String features = getFeatures(data.readLong(), data.readLong());
				reply.writeNoException();
				reply.writeString(features);
				return true;
			case 23: {
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// The six bytes are read one by one in the order the proxy wrote them, and only
				// then the int flag. Reading them inline inside the call would give the same
				// order, but the locals make it plain.
				byte mode1 = data.readByte();
				byte mode2 = data.readByte();
				byte mode3 = data.readByte();
				byte mode4 = data.readByte();
				byte mode5 = data.readByte();
				byte mode6 = data.readByte();
				setUserInterfaceMode(mode1, mode2, mode3, mode4, mode5, mode6, data.readInt() != 0);
				return true;
			}
			case 24: {
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				long idHigh = data.readLong();
				long idLow = data.readLong();
				byte mode1 = data.readByte();
				byte mode2 = data.readByte();
				byte mode3 = data.readByte();
				byte mode4 = data.readByte();
				byte mode5 = data.readByte();
				byte mode6 = data.readByte();
				setUserInterfaceMode1(idHigh, idLow, mode1, mode2, mode3, mode4, mode5, mode6, data.readInt() != 0);
				return true;
			}
			case 25:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// In every callback-taking transaction, the callback binder is the first field
				// after the token. A null binder gives a null callback, since asInterface returns
				// null for null input.
				int paymentOrderResult = requestPaymentOrder(ISbrcServiceCallback.Stub.asInterface(data.readStrongBinder()),
						data.readLong(), data.readLong(), data.readLong(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(paymentOrderResult);
				return true;
			case 26:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int paymentConfirmResult = requestPaymentConfirm(ISbrcServiceCallback.Stub.asInterface(data.readStrongBinder()),
						data.readLong(), data.readLong(), data.readLong(),
						data.readLong(), data.readLong(), data.readInt(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(paymentConfirmResult);
				return true;
			case 27:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int avatar2Result = requestAvatar2(ISbrcServiceCallback.Stub.asInterface(data.readStrongBinder()),
						data.readLong(), data.readLong(), data.readLong(),
						data.readInt(), data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(avatar2Result);
				return true;
			case 28:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int share2Result = requestShare2(ISbrcServiceCallback.Stub.asInterface(data.readStrongBinder()),
						data.readLong(), data.readLong(), data.readLong(),
						data.readInt(), data.readInt(), data.readInt(),
						data.createByteArray());
				reply.writeNoException();
				reply.writeInt(share2Result);
				return true;
			case 29:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				// A 1 marker means a RightMenu follows and is rebuilt with its CREATOR. A 0 marker
				// means nothing follows, and the implementation receives null.
				RightMenu menu = data.readInt() != 0 ? RightMenu.CREATOR.createFromParcel(data) : null;
				setRightMenu(menu);
				return true;
			case 30:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				int inputTextResult = requestStartInputText(ISbrcServiceCallback.Stub.asInterface(data.readStrongBinder()),
						data.readLong(), data.readLong(), data.readLong(),
						data.readInt(), data.readInt(), data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(inputTextResult);
				return true;
			case 31:
				data.enforceInterface("bravoro.sbrc.ISbrcService");
				endInputText(data.readLong(), data.readLong(), data.readInt());
				return true;
			}
		}

		private static final class Proxy implements ISbrcService {
			private IBinder binder;

			Proxy(IBinder remote) {
				this.binder = remote;
			}

			public final IBinder asBinder() {
				return this.binder;
			}

			/**
			 * The flag value 1 is IBinder.FLAG_ONEWAY. transact returns without waiting for the
			 * service, and no reply Parcel is passed, so nothing comes back.
			 */
			public final void disconnect(long idHigh, long idLow) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					this.binder.transact(18, data, null, 1);
					return;
				} finally {
					// Parcels come from a shared pool. Recycling in finally returns this one even
					// when transact throws a RemoteException, for example if the remote process
					// has died.
					data.recycle();
				}
			}

			public final void endInputText(long idHigh, long idLow, int requestCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeInt(requestCode);
					this.binder.transact(31, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void enableMultipleTapDelay(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					// The boolean becomes 1 or 0, which onTransact turns back into a boolean with
					// a nonzero test.
					int value = 0;
					if (enabled)
						value = 1;
					data.writeInt(value);
					this.binder.transact(6, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void enableMultipleTapDelay1(long idHigh, long idLow, boolean enabled)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					int value = 0;
					if (enabled)
						value = 1;
					data.writeInt(value);
					this.binder.transact(9, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final String getFeatures(long idHigh, long idLow) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					// Flag 0 makes this a blocking call: transact returns only after the service
					// has filled the reply.
					this.binder.transact(22, data, reply, 0);
					// Reads the header written by writeNoException or by a failing call. If the
					// service reported an exception, it is rethrown here before any result is
					// read.
					reply.readException();
					String result = reply.readString();
					return result;
				} finally {
					// Both Parcels are recycled in finally, so they return to the pool whether the
					// call returns normally or throws.
					reply.recycle();
					data.recycle();
				}
			}

			public final int getPlatform(long idHigh, long idLow) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					this.binder.transact(20, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int getScreenSize(long idHigh, long idLow) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					this.binder.transact(21, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int getVersion(long idHigh, long idLow) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					this.binder.transact(19, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void publish(String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeString(message);
					this.binder.transact(4, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final int requestAvatar(long idHigh, long idLow, long requestId, int type,
					int width, int height) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeInt(type);
					data.writeInt(width);
					data.writeInt(height);
					this.binder.transact(16, data, reply, 0);
					// The result can only be read after the exception header has been consumed,
					// because the int sits right behind it in the reply.
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int requestAvatar2(ISbrcServiceCallback callback, long idHigh,
					long idLow, long requestId, int type, int width, int height)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					// A null callback is written as a null binder rather than being rejected. It
					// is up to the service implementation how it handles that.
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeInt(type);
					data.writeInt(width);
					data.writeInt(height);
					this.binder.transact(27, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int requestPaymentConfirm(ISbrcServiceCallback callback, long idHigh,
					long idLow, long requestId, long orderId, long amount, int status,
					String detail) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeLong(orderId);
					data.writeLong(amount);
					data.writeInt(status);
					data.writeString(detail);
					this.binder.transact(26, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int requestPaymentOrder(ISbrcServiceCallback callback, long idHigh,
					long idLow, long requestId, String order) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeString(order);
					this.binder.transact(25, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int requestShare(long idHigh, long idLow, long requestId, int type,
					int width, int height, byte[] image) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeInt(type);
					data.writeInt(width);
					data.writeInt(height);
					// Payload order is token, three longs, three ints, then the image. For a
					// 100-byte image, the byte array goes last as its length followed by the 100
					// bytes.
					data.writeByteArray(image);
					this.binder.transact(17, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int requestShare2(ISbrcServiceCallback callback, long idHigh,
					long idLow, long requestId, int type, int width, int height, byte[] image)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeInt(type);
					data.writeInt(width);
					data.writeInt(height);
					data.writeByteArray(image);
					this.binder.transact(28, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final int requestStartInputText(ISbrcServiceCallback callback, long idHigh,
					long idLow, long requestId, int inputType, int maxLength, String hint,
					String text) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(requestId);
					data.writeInt(inputType);
					data.writeInt(maxLength);
					data.writeString(hint);
					data.writeString(text);
					this.binder.transact(30, data, reply, 0);
					reply.readException();
					int result = reply.readInt();
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final Identity[] resume(ISbrcServiceCallback callback,
					int[] values) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					data.writeIntArray(values);
					this.binder.transact(2, data, reply, 0);
					reply.readException();
					// The Identity array comes first in the reply, then the int array, matching
					// the write order in onTransact's resume case.
					Identity[] identities = reply.createTypedArray(Identity.CREATOR);
					// readIntArray copies into the caller's existing array instead of allocating a
					// new one, which is what makes values an in/out argument. The returned array
					// must have the same length as the one sent.
					reply.readIntArray(values);
					return identities;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final Identity[] setCallback(ISbrcServiceCallback callback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					IBinder callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					this.binder.transact(1, data, reply, 0);
					reply.readException();
					// createTypedArray rebuilds each element with Identity.CREATOR. It returns
					// null if the service wrote a null array.
					Identity[] identities = reply.createTypedArray(Identity.CREATOR);
					return identities;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void setIcon(byte[] icon) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeByteArray(icon);
					this.binder.transact(5, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setLongPressDuration(long duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(duration);
					this.binder.transact(7, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setLongPressDuration1(long idHigh, long idLow, long duration)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeLong(duration);
					this.binder.transact(10, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setRightMenu(RightMenu right_menu) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					// The presence marker is written before the menu's own fields, so onTransact
					// knows whether to call the CREATOR at all.
					if (right_menu != null) {
						data.writeInt(1);
						right_menu.writeToParcel(data, 0);
					} else {
						data.writeInt(0);

					}
					this.binder.transact(29, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setSwipeDistance(int distance) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeInt(distance);
					this.binder.transact(8, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setSwipeDistance1(long idHigh, long idLow, int distance) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeInt(distance);
					this.binder.transact(11, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setUserInterfaceMode(byte mode1, byte mode2, byte mode3, byte mode4,
					byte mode5, byte mode6, boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeByte(mode1);
					data.writeByte(mode2);
					data.writeByte(mode3);
					data.writeByte(mode4);
					data.writeByte(mode5);
					data.writeByte(mode6);
					int value = 0;
					if (enabled)
						value = 1;
					data.writeInt(value);
					this.binder.transact(23, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void setUserInterfaceMode1(long idHigh, long idLow, byte mode1, byte mode2,
					byte mode3, byte mode4, byte mode5, byte mode6, boolean enabled)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeByte(mode1);
					data.writeByte(mode2);
					data.writeByte(mode3);
					data.writeByte(mode4);
					data.writeByte(mode5);
					data.writeByte(mode6);
					// Same 1/0 boolean encoding as the other methods, written inline.
					data.writeInt(enabled ? 1 : 0);
					this.binder.transact(24, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void subscribe(int eventType, int flags) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeInt(eventType);
					data.writeInt(flags);
					this.binder.transact(12, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			public final void subscribe1(long idHigh, long idLow, int eventType, int flags)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					data.writeInt(eventType);
					data.writeInt(flags);
					this.binder.transact(13, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			/**
			 * Sends only the token and the callback binder, one-way. The method has no return
			 * statement and simply falls through after the finally block recycles the Parcel.
			 */
			public final void suspend(ISbrcServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				IBinder callbackBinder;
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					callbackBinder = null;
					if (callback != null)
						callbackBinder = callback.asBinder();
					data.writeStrongBinder(callbackBinder);
					this.binder.transact(3, data, null, 1);
				} finally {
					data.recycle();
				}
			}

			public final void vibrate() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					// The Parcel holds only the interface token, so the transaction code alone
					// tells the service what to do.
					this.binder.transact(14, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}

			/**
			 * The id pair is the only payload, written high part first, which is the order
			 * onTransact reads it.
			 */
			public final void vibrate1(long idHigh, long idLow) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("bravoro.sbrc.ISbrcService");
					data.writeLong(idHigh);
					data.writeLong(idLow);
					this.binder.transact(15, data, null, 1);
					return;
				} finally {
					data.recycle();
				}
			}
		}
	}
}
