/*
 * Carries two surface notifications across a Binder boundary, an add and a remove, both keyed by a
 * client id string. A caller gets an ISurfaceCallback through Stub.asInterface. For a binder in
 * the same process it receives the local Stub itself; for any other binder it receives a
 * SurfaceCallbackProxy, which packs the arguments into a Parcel and calls transact. On the
 * receiving side, Stub.onTransact unpacks them in the same order and calls the abstract methods
 * that a subclass supplies. At each entry point, a non-null PatchProxy.proxy result replaces the
 * generated body. When the remote side does not handle a code, a process-wide default
 * implementation, settable once, takes the call.
 */
package device.gameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * surface 回调
 */
public interface ISurfaceCallback extends IInterface {
    /**
     * The surface may be null; the Parcel form carries a presence flag, so a null surface arrives
     * as null.
     */
    public void onAddSurface(String clientId, Surface surface) throws RemoteException;

    public void onRemoveSurface(String clientId) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISurfaceCallback {
        /**
         * Passed to PatchProxy.proxy at every Stub entry point; while that call yields null, the
         * generated body runs.
         */
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * The proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use exactly this value. attachInterface also
         * registers it, which lets queryLocalInterface find a Stub in the same process.
         */
        private static final String DESCRIPTOR = "device.gameservice.ISurfaceCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an device.gameservice.ISurfaceCallback interface,
         * generating a proxy if needed.
         */
        public static ISurfaceCallback asInterface(IBinder obj) {
            // A non-null result from the patch hook replaces the whole lookup below.
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{obj}, null, changeQuickRedirect, true, "6780f44af1649677f59d1f55109b1412");
            if (patchProxyResult != null) {
                return (ISurfaceCallback) patchProxyResult.result;
            }
            // The binder is wrapped for the "jaldalix.plugin.cloudgame" context first, so the null
            // check below applies to the wrapped value.
            obj = (IBinder) ZeusTransformUtils.wrapperContextForParams(obj, IBinder.class, "jaldalix.plugin.cloudgame");
            if ((obj == null)) {
                return null;
            }
            // This is non-null only when obj is a Stub in this process that was registered by the
            // constructor's attachInterface; calls then go straight to that object without
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && ZeusTransformUtils.instanceOf(iin, ISurfaceCallback.class))) {
                return ((ISurfaceCallback) ZeusTransformUtils.preCheckCast(iin, ISurfaceCallback.class, "jaldalix.plugin.cloudgame"));
            }
            // Remote case: every method called on the returned proxy becomes a transact on obj.
            return new ISurfaceCallback.Stub.SurfaceCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The hook receives code and flags boxed; if it returns a non-null result, that result
            // becomes the return value and nothing is dispatched.
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{Integer.valueOf(code), data, reply, Integer.valueOf(flags)}, this, changeQuickRedirect, false, "b710e7286c868dc27c5c207ca5ecdd92");
            if (patchProxyResult != null) {
                return (Boolean) patchProxyResult.result;
            }
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query without enforceInterface, because the
                // caller only asks for the name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onAddSurface: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    Surface _arg1;
                    // The proxy writes 1 followed by the surface, or 0 alone for a null surface.
                    // Reading the flag first keeps the Surface fields aligned; for example, a null
                    // surface leaves only the int 0 after the client id.
                    if ((0 != data.readInt())) {
                        _arg1 = Surface.CREATOR.createFromParcel(data);
                        _arg1 = ((Surface) ZeusTransformUtils.preCheckCast(_arg1, Surface.class, "jaldalix.plugin.cloudgame"));
                    } else {
                        _arg1 = null;
                    }
                    this.onAddSurface(_arg0, _arg1);
                    // Marks success in the reply, so the proxy's readException returns normally;
                    // if onAddSurface throws, this line is never reached.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemoveSurface: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onRemoveSurface(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder.onTransact, which handles the framework's own codes
            // and otherwise returns false; the proxy then sees a false status.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The client-side half: holds the remote binder and turns each call into a synchronous
         * transaction with flags 0, waiting for the reply.
         */
        public static class SurfaceCallbackProxy implements ISurfaceCallback {
            public static ChangeQuickRedirect changeQuickRedirect;
            /**
             * Shared by all proxies of this interface; it is set at most once through
             * Stub.setDefaultImpl and is consulted only when transact returns false.
             */
            public static ISurfaceCallback defaultImpl;
            private IBinder mRemote;

            SurfaceCallbackProxy(IBinder remote) {
                remote = (IBinder) ZeusTransformUtils.wrapperContextForParams(remote, IBinder.class, "jaldalix.plugin.cloudgame");
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so passing the proxy on sends the
                // same remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAddSurface(String clientId, Surface surface) throws RemoteException {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{clientId, surface}, this, changeQuickRedirect, false, "90fe43b53cd40f5100af6445413d19b3");
                if (patchProxyResult != null) {
                    return;
                }
                // Both parcels come from the shared pool. The finally block returns them on every
                // path, including the early return after the default implementation runs and any
                // exception from transact.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The field order (token, client id, presence flag, surface) must match the
                    // reads in onTransact exactly.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    if ((surface != null)) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAddSurface, _data, _reply, 0);
                    // False means the receiving side did not recognise the code. The call is then
                    // replayed on the default implementation if one is set; otherwise it falls
                    // through to readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAddSurface(clientId, surface);
                        return;
                    }
                    // Rethrows an exception recorded in the reply by the remote side; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRemoveSurface(String clientId) throws RemoteException {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{clientId}, this, changeQuickRedirect, false, "8de1f4afd58f75d5c023f14e6bd3109c");
                if (patchProxyResult != null) {
                    return;
                }
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(clientId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onRemoveSurface, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onRemoveSurface(clientId);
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
         * Codes are positional: add is FIRST_CALL_TRANSACTION, which is 1, and remove is 2. Both
         * ends must share these values.
         */
        static final int TRANSACTION_onAddSurface = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onRemoveSurface = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public static boolean setDefaultImpl(ISurfaceCallback impl) {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{impl}, null, changeQuickRedirect, true, "32afd2281552c48f5472e48a9ac15923");
            if (patchProxyResult != null) {
                return (Boolean) patchProxyResult.result;
            }
            impl = ((ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(impl, ISurfaceCallback.class, "jaldalix.plugin.cloudgame"));
            // The first non-null value wins. Once defaultImpl is set, every later call, including
            // one passing null, returns false and leaves it unchanged.
            if (((ISurfaceCallback.Stub.SurfaceCallbackProxy.defaultImpl == null) && (impl != null))) {
                ISurfaceCallback.Stub.SurfaceCallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISurfaceCallback getDefaultImpl() {
            return ISurfaceCallback.Stub.SurfaceCallbackProxy.defaultImpl;
        }
    }

    /**
     * Does nothing for either notification and returns null from asBinder, so it has no binder to
     * send across processes.
     */
    public class SurfaceCallbackEmptyImpl implements ISurfaceCallback {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onAddSurface(String clientId, Surface surface) throws RemoteException {
        }

        @Override
        public void onRemoveSurface(String clientId) throws RemoteException {
        }
    }
}
