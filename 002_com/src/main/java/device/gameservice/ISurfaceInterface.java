/*
 * Lets a client register a surface callback for a game id with a service across Binder, and later
 * drop that registration. connect sends the game id, the callback's binder and two ints;
 * connectWithOptions sends the id, the binder and an options string; disConnect sends only the id.
 * Stub.asInterface returns a same-process Stub directly or wraps a remote binder in
 * SurfaceInterfaceProxy, whose methods write those fields into a Parcel and call transact.
 * Stub.onTransact reads the fields back in the same order and rebuilds the callback through
 * ISurfaceCallback.Stub.asInterface, so the receiving implementation can later call onAddSurface
 * and onRemoveSurface on it. As in ISurfaceCallback, a PatchProxy result overrides each entry
 * point, and a once-settable default implementation handles codes the remote side does not
 * recognise.
 */
package device.gameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * surface 接入 client
 */
public interface ISurfaceInterface extends IInterface {
    /**
     * pid and uid travel as plain ints written by the caller; they are not taken from the Binder
     * calling identity.
     */
    public void connect(String gameId, ISurfaceCallback callback, int pid, int uid) throws RemoteException;

    public void disConnect(String gameId) throws RemoteException;

    /**
     * options travels as a single string and reaches the receiving implementation unchanged.
     */
    public void connectWithOptions(String gameId, ISurfaceCallback callback, String options) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISurfaceInterface {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * The proxy writes this as the interface token and each case in onTransact checks it with
         * enforceInterface. It is also the key under which attachInterface registers a local Stub.
         */
        private static final String DESCRIPTOR = "device.gameservice.ISurfaceInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an device.gameservice.ISurfaceInterface interface,
         * generating a proxy if needed.
         */
        public static ISurfaceInterface asInterface(IBinder obj) {
            // A non-null result from the patch hook is returned in place of the lookup below.
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{obj}, null, changeQuickRedirect, true, "04644e0a78b662da952918ab2cb5682a");
            if (patchProxyResult != null) {
                return (ISurfaceInterface) patchProxyResult.result;
            }
            obj = (IBinder) ZeusTransformUtils.wrapperContextForParams(obj, IBinder.class, "jaldalix.plugin.cloudgame");
            if ((obj == null)) {
                return null;
            }
            // Finds the Stub only when obj lives in this process; that object is then returned and
            // calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ZeusTransformUtils.instanceOf(iin, ISurfaceInterface.class))) {
                return ((ISurfaceInterface) ZeusTransformUtils.preCheckCast(iin, ISurfaceInterface.class, "jaldalix.plugin.cloudgame"));
            }
            return new ISurfaceInterface.Stub.SurfaceInterfaceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(code), data, reply, Integer.valueOf(flags)}, this, changeQuickRedirect, false, "7e6c17edd8f4464b67a852d5e1ff7716");
            if (patchProxyResult != null) {
                return (Boolean) patchProxyResult.result;
            }
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Returns the descriptor for the framework's interface query; no token check is
                // made because the caller has none to send.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    ISurfaceCallback _arg1;
                    // The callback arrives as a binder. asInterface turns it into a proxy when it
                    // comes from another process or returns the original object when it is local;
                    // a null binder gives a null callback.
                    _arg1 = ISurfaceCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg2;
                    // pid is read before uid, matching the proxy's write order; reversing either
                    // side would silently swap the two values.
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.connect(_arg0, _arg1, _arg2, _arg3);
                    // Reached only if connect returns normally; this lets the proxy's
                    // readException return without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disConnect: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    this.disConnect(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectWithOptions: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    ISurfaceCallback _arg1;
                    _arg1 = ISurfaceCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg2;
                    // options is read after the callback binder because the proxy writes it last.
                    _arg2 = data.readString();
                    this.connectWithOptions(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside the three methods and the descriptor query fall back to
            // Binder.onTransact, which returns false for codes it does not handle.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The client-side half: each method builds a request Parcel, calls transact on mRemote
         * synchronously with flags 0, and then reads the reply.
         */
        public static class SurfaceInterfaceProxy implements ISurfaceInterface {
            public static ChangeQuickRedirect changeQuickRedirect;
            /**
             * Shared by all proxies of this interface and set only through Stub.setDefaultImpl; it
             * receives a call only when transact returns false.
             */
            public static ISurfaceInterface defaultImpl;
            private IBinder mRemote;

            SurfaceInterfaceProxy(IBinder remote) {
                remote = (IBinder) ZeusTransformUtils.wrapperContextForParams(remote, IBinder.class, "jaldalix.plugin.cloudgame");
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy onward refers to the same
                // remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void connect(String gameId, ISurfaceCallback callback, int pid, int uid) throws RemoteException {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{gameId, callback, Integer.valueOf(pid), Integer.valueOf(uid)}, this, changeQuickRedirect, false, "26986036eea4f004043d050f9173920f");
                if (patchProxyResult != null) {
                    return;
                }
                // The callback goes through wrapperContextForParams before its binder is taken;
                // the default-implementation fallback below also receives this reassigned value.
                callback = ((ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(callback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame"));
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gameId);
                    // Only the callback's binder is sent. A null callback becomes a null binder,
                    // which the receiver reads back as null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    // Blocks until the remote connect finishes; a false status means the remote
                    // did not recognise the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    // Fallback path: the default implementation, if set, runs with the same
                    // arguments and the reply is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().connect(gameId, callback, pid, uid);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both pooled parcels go back on every exit path, including the early return
                    // and exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disConnect(String gameId) throws RemoteException {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{gameId}, this, changeQuickRedirect, false, "7cd495d9a4bf14ed14e9ff28f6feb20d");
                if (patchProxyResult != null) {
                    return;
                }
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gameId);
                    // The request carries only the token and the game id, so the receiver must
                    // identify the registration by game id alone.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_disConnect, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().disConnect(gameId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectWithOptions(String gameId, ISurfaceCallback callback, String options) throws RemoteException {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{gameId, callback, options}, this, changeQuickRedirect, false, "dcf521e2df5333289df74e25a8f7b095");
                if (patchProxyResult != null) {
                    return;
                }
                // Same callback handling as connect: reassigned through wrapperContextForParams
                // before its binder is written.
                callback = ((ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(callback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame"));
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gameId);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Written last, after the binder, which is the order onTransact reads it in.
                    _data.writeString(options);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_connectWithOptions, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().connectWithOptions(gameId, callback, options);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * connect is FIRST_CALL_TRANSACTION, which is 1, disConnect is 2 and connectWithOptions is
         * 3. These constants are declared in a different order from their codes; both ends must
         * agree on the values, not on the order.
         */
        static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_connectWithOptions = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_disConnect = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public static boolean setDefaultImpl(ISurfaceInterface impl) {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{impl}, null, changeQuickRedirect, true, "948bff19c58656f14d865b6619982093");
            if (patchProxyResult != null) {
                return (Boolean) patchProxyResult.result;
            }
            impl = ((ISurfaceInterface) ZeusTransformUtils.wrapperContextForParams(impl, ISurfaceInterface.class, "jaldalix.plugin.cloudgame"));
            // Only the first non-null implementation is stored; later calls return false and leave
            // it unchanged.
            if (((ISurfaceInterface.Stub.SurfaceInterfaceProxy.defaultImpl == null) && (impl != null))) {
                ISurfaceInterface.Stub.SurfaceInterfaceProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISurfaceInterface getDefaultImpl() {
            return ISurfaceInterface.Stub.SurfaceInterfaceProxy.defaultImpl;
        }
    }

    /**
     * connect and connectWithOptions consult the patch hook and otherwise have no effect,
     * disConnect does nothing, and asBinder returns null, so this object cannot be sent over
     * Binder.
     */
    public class SurfaceInterfaceEmptyImpl implements ISurfaceInterface {
        public static ChangeQuickRedirect changeQuickRedirect;

        public IBinder asBinder() {
            return null;
        }

        @Override
        public void connectWithOptions(String gameId, ISurfaceCallback iSurfaceCallback, String options) throws RemoteException {
            if (PatchProxy.proxy(new Object[]{gameId, iSurfaceCallback, options}, this, changeQuickRedirect, false, "540a953dfbb67d434cde260e017fc9fa") != null) {
                return;
            }
            iSurfaceCallback = ((ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(iSurfaceCallback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame"));
        }

        @Override
        public void connect(String gameId, ISurfaceCallback iSurfaceCallback, int pid, int uid) throws RemoteException {
            if (PatchProxy.proxy(new Object[]{gameId, iSurfaceCallback, Integer.valueOf(pid), Integer.valueOf(uid)}, this, changeQuickRedirect, false, "aaf9dcab69a8f11488afe11843120a11") != null) {
                return;
            }
            iSurfaceCallback = ((ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(iSurfaceCallback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame"));
        }

        @Override
        public void disConnect(String gameId) throws RemoteException {
        }
    }
}
