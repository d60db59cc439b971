/*
 * Asks the pay server to pay an order with a QR channel, draws the returned URL as a QR code and
 * lets the user confirm the pay. onCreateView sends the PayRequest at once. On success it keeps
 * the PayRequest.Extra, shows the code and enables the paid button, whose press passes that Extra
 * to the listener's external-pay check and forwards the outcome to the callback; a failure code
 * goes straight to the callback instead. Subclasses reuse init and may change the encoded channel
 * (qrChannel) and the tip text (tip).
 */
package com.netease.mpay.pay.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.intent.ChannelPayIntent;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.activity.PayCallback;
import com.netease.mpay.pay.listener.PayFragmentListener;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.SafeClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay area of a QR channel: the pay server's code for the order, which the user scans with
 * another device's app; once the user says it is paid, the checkstand asks the server about the
 * order.
 */
public class QrCodePayFragment extends Fragment {
    /**
     * Side in pixels of both the bitmap and the zxing matrix, so each matrix cell maps to one
     * pixel.
     */
    private static final int QR_SIZE = 240;

    GameConfig config;
    AccountRecord account;
    ChannelPayIntent payIntent;
    protected OrderInit.PayChannel channel;
    PayCallback callback;
    PayFragmentListener listener;
    private PayRequest.Extra extra;

    public static Fragment newInstance(GameConfig config, AccountRecord account, ChannelPayIntent payIntent, OrderInit.PayChannel channel,
                                       PayCallback callback, PayFragmentListener listener) {
        return init(new QrCodePayFragment(), config, account, payIntent, channel, callback, listener);
    }

    /**
     * Generic so that a subclass factory gets its own type back once the shared fields are set.
     */
    static <T extends QrCodePayFragment> T init(T fragment, GameConfig config, AccountRecord account, ChannelPayIntent payIntent,
                                                OrderInit.PayChannel channel, PayCallback callback, PayFragmentListener listener) {
        fragment.config = config;
        fragment.account = account;
        fragment.payIntent = payIntent;
        fragment.channel = channel;
        fragment.callback = callback;
        fragment.listener = listener;
        return fragment;
    }

    /** The channel whose code is shown. */
    protected OrderInit.PayChannel qrChannel() {
        return channel;
    }

    protected String tip() {
        return getString(R.string.netease_mpay__qrcode_tip, channel.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay__pay_fragment_qrcode, container, false);
        final ImageView code = view.findViewById(R.id.netease_mpay__qrcode);
        final View paid = view.findViewById(R.id.netease_mpay__qrcode_paid);
        ((TextView) view.findViewById(R.id.netease_mpay__qrcode_tip)).setText(tip());
        // Disabled until the request succeeds, since extra stays null until then.
        paid.setEnabled(false);
        paid.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Sends no result text with success true; the outcome the listener reports is
                // passed to the callback unchanged.
                listener.onExternalPay(extra, null, true, (resultCode, result, msg) -> callback.onResult(resultCode, result, msg));
            }
        }.debounced());
        // A JSONException is only logged; the request is still sent with whatever params were put.
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", payIntent.orderId).put("channel_key", qrChannel().channelKey);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        new PayRequest(requireActivity(), payIntent.gameId, null, account, PayRequest.PAY, params, (resultCode, msg, data) -> {
            if (resultCode != 0) {
                // Any nonzero code ends here: CODE_UNPAID maps to UNPAID and every other code to
                // FAILURE; the code is not drawn and the paid button stays disabled.
                callback.onResult(resultCode, resultCode == PayRequest.CODE_UNPAID ? PaymentResult.UNPAID : PaymentResult.FAILURE, msg);
                return;
            }
            extra = new PayRequest.Extra(payIntent.orderId, data);
            code.setImageBitmap(encode(extra.qrUrl));
            // The URL doubles as the image's content description for accessibility services.
            code.setContentDescription(extra.qrUrl);
            paid.setEnabled(true);
        }).execute();
        return view;
    }

    /**
     * Encodes text into a QR_SIZE square bitmap, black for set cells and white otherwise; on a
     * zxing failure the error is logged and the bitmap comes back with no pixels written by this
     * method.
     */
    static Bitmap encode(String text) {
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            for (int x = 0; x < QR_SIZE; x++) {
                for (int y = 0; y < QR_SIZE; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException | IllegalArgumentException e) {
            Logger.logException(e);
        }
        return bitmap;
    }
}
