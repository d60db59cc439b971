// Stand-in for the payment SDK's server, its wallet and H5 page paths (hooked into LocalServer, on
// EpayServer's "/api/<name>.htm"): each account that opens its wallet gets a balance, red packets, a
// game-trading and a market wallet, and, when it has bound none, two cards bound on the card server
// (EpayCardServer), a debit card and a credit card that repayment takes; the wallet lists the account's bound cards there and
// unbinds them (an unbound card is recommended to sign again). It also answers the offline-package
// check of the H5 pages with one package ("card", for the pages under https://wallet.example/card/),
// served as a zip of a tar: the package carries a signature of a key made here, so the SDK, which
// holds the real key's public half, refuses it.
package stubs.server;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class EpayWalletServer {
    /** The offline package's path on this server. */
    public static final String PACKAGE_PATH = "/h5c/pkg/card_1.zip";
    private static final String H5_HOST = "https://wallet.example";
    private static final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private static volatile byte[] packageZip;

    private EpayWalletServer() {
    }

    /** One account's wallet; its cards are the account's on the card server. */
    static final class Wallet {
        /**
         * Every new wallet starts with the same fixed balance of 100.00 and two red packets, and
         * no path here changes either one, so main.htm reports these figures for each account
         * until register() clears the wallets; a real wallet server reports the account's own
         * balance.
         */
        String balance = "100.00";
        int redPackets = 2;
        final List<EpayCardServer.BoundCard> cards;

        Wallet(String accountId) {
            cards = EpayCardServer.account(accountId).cards;
            if (!cards.isEmpty()) {
                return;
            }
            cards.add(new EpayCardServer.BoundCard(accountId + "01", kind("CMB_DEBIT"), "6214830000001234", "13800001234"));
            cards.add(new EpayCardServer.BoundCard(accountId + "02", kind("ICBC_CREDIT"), "6253300000005678", "13800005678"));
        }
    }

    private static EpayCardServer.Kind kind(String bankId) {
        for (EpayCardServer.Kind kind : EpayCardServer.KINDS) {
            if (kind.bankId.equals(bankId)) {
                return kind;
            }
        }
        return null;
    }

    /** A bound card as the wallet lists it; a credit card takes repayment. */
    private static JSONObject card(EpayCardServer.BoundCard card) throws Exception {
        boolean credit = "CREDIT".equals(card.kind.cardType);
        String tail = card.cardNo.substring(card.cardNo.length() - 4);
        return new JSONObject().put("quickPayId", card.quickPayId).put("bankId", card.kind.bankId)
                .put("bankName", card.kind.bankName).put("cardType", card.kind.cardType).put("cardNoTail", tail)
                .put("bankStyleId", card.kind.styleId).put("bankStyleColor", credit ? "#1F6FD6" : "#C8161E")
                .put("mobilePhone", card.mobile.substring(0, 3) + "****" + card.mobile.substring(card.mobile.length() - 4))
                .put("drawCashTime", "2小时内到账").put("drawCashQuota", credit ? "" : "50000")
                .put("isSupportRepay", credit).put("thirdPartyAppId", credit ? "repay_" + card.kind.styleId : JSONObject.NULL);
    }

    /** Adds the paths; the accounts' wallets start anew. */
    public static void register() {
        wallets.clear();
        EpayServer.demoteSwitches.put("h5cOfflinePkgConfig", "{\"gray\":true}");
        EpayServer.handle("main.htm", request -> {
            Wallet wallet = wallet(request);
            if (wallet == null) {
                return noSession();
            }
            return EpayServer.ok(new JSONObject()
                    .put("balanceInfo", new JSONObject().put("amount", wallet.balance).put("useable", "USEABLE"))
                    .put("cardCount", String.valueOf(wallet.cards.size()))
                    .put("hongbaoCount", String.valueOf(wallet.redPackets))
                    .put("isAllowCharge", true)
                    .put("couponMainUrl", H5_HOST + "/hongbao/"));
        });
        EpayServer.handle("get_merchant_wallet_balance.htm", request -> {
            if (wallet(request) == null) {
                return noSession();
            }
            if (!"CBG_WALLET".equals(request.optString("walletType"))) {
                return EpayServer.fail("040001", "钱包类型不支持");
            }
            // The real name, amounts and note are the same fixed values for every account with a
            // session, and the account's Wallet is not read, unlike a real wallet server, which
            // answers with the signed-in account's own figures.
            return EpayServer.ok(new JSONObject().put("identified", true).put("maskRealName", "*明")
                    .put("h5AccountDetail", H5_HOST + "/cbg/bill/")
                    .put("balanceInfo", new JSONObject().put("walletAmount", "100.00").put("withdrawAmount", "80.00")
                            .put("inspectAmount", "20.00").put("walletNote", "考察期内的金额暂不可提现")));
        });
        // The market balance is a fixed 52.30 for any account with a session, and nothing in the
        // request besides the session is read.
        EpayServer.handle("get_market_balance.htm", request -> wallet(request) == null ? noSession()
                : EpayServer.ok(new JSONObject().put("balanceAmount", "52.30").put("h5AccountDetail", H5_HOST + "/market/bill/")));
        EpayServer.handle("get_user_bank_card_list.htm", request -> {
            Wallet wallet = wallet(request);
            if (wallet == null) {
                return noSession();
            }
            JSONArray cards = new JSONArray();
            for (EpayCardServer.BoundCard card : wallet.cards) {
                cards.put(card(card));
            }
            return EpayServer.ok(new JSONObject().put("cardInfos", cards));
        });
        EpayServer.handle("delete_card.htm", request -> {
            Wallet wallet = wallet(request);
            if (wallet == null) {
                return noSession();
            }
            EpayCardServer.BoundCard card = find(wallet, request.optString("quickPayId"));
            if (card == null) {
                return EpayServer.fail("060001", "银行卡不存在或已解绑");
            }
            wallet.cards.remove(card);
            EpayCardServer.account(EpayServer.sessions.get(request.optString("sessionId"))).former.add(card);
            return EpayServer.ok(new JSONObject());
        });
        EpayServer.handle("synQuickPay2RepayCredit.htm", request -> {
            Wallet wallet = wallet(request);
            if (wallet == null) {
                return noSession();
            }
            EpayCardServer.BoundCard card = find(wallet, request.optString("quickPayId"));
            if (card == null || !card(card).optBoolean("isSupportRepay")
                    || !card(card).optString("thirdPartyAppId").equals(request.optString("thirdPartyAppId"))) {
                return EpayServer.fail("060002", "该卡不支持还款");
            }
            return EpayServer.ok(new JSONObject().put("repayCreditCardUrl", H5_HOST + "/repay/?quickPayId=" + card.quickPayId));
        });
        EpayServer.handle("offline_package_check_update.htm", request -> {
            JSONObject pkg = new JSONObject().put("enableSwitch", "Y").put("packageId", "h5c_card")
                    .put("packageName", "card").put("version", 1)
                    .put("url", System.getProperty(LocalServer.SERVER_PROPERTY) + PACKAGE_PATH)
                    .put("md5", md5(packageZip()));
            JSONObject result = new JSONObject().put("enableSwitch", "Y").put("packageList", new JSONArray().put(pkg));
            // the answer's result is the package list as JSON text
            return new JSONObject().put("retcode", "000000").put("retdesc", "成功").put("result", result.toString()).toString();
        });
    }

    private static Wallet wallet(JSONObject request) {
        String accountId = EpayServer.sessions.get(request.optString("sessionId"));
        if (accountId == null) {
            return null;
        }
        Wallet wallet = wallets.get(accountId);
        if (wallet == null) {
            wallet = new Wallet(accountId);
            wallets.put(accountId, wallet);
        }
        return wallet;
    }

    private static String noSession() throws Exception {
        return EpayServer.fail("070002", "登录已失效，请重新登录");
    }

    private static EpayCardServer.BoundCard find(Wallet wallet, String quickPayId) {
        for (EpayCardServer.BoundCard card : wallet.cards) {
            if (card.quickPayId.equals(quickPayId)) {
                return card;
            }
        }
        return null;
    }

    /** The package: a zip holding card_1.tar with the page, its manifest and the manifest's signature. */
    static synchronized byte[] packageZip() throws Exception {
        if (packageZip == null) {
            byte[] page = "<html><head><title>添加银行卡</title></head><body>card</body></html>".getBytes(StandardCharsets.UTF_8);
            JSONObject manifest = new JSONObject().put("items", new JSONArray().put(new JSONObject()
                    .put("url", H5_HOST + "/card/").put("path", "index.html").put("mimeType", "text/html").put("sign", md5(page))));
            byte[] manifestBytes = manifest.toString().getBytes(StandardCharsets.UTF_8);
            Signature signature = Signature.getInstance("SHA256withRSA");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signature.initSign(generator.generateKeyPair().getPrivate());
            signature.update(md5(manifestBytes).getBytes(StandardCharsets.UTF_8));
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("manifest.json", manifestBytes);
            files.put("sign", Base64.getEncoder().encode(signature.sign()));
            files.put("index.html", page);
            ByteArrayOutputStream tar = new ByteArrayOutputStream();
            try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    TarArchiveEntry entry = new TarArchiveEntry(file.getKey());
                    entry.setSize(file.getValue().length);
                    out.putArchiveEntry(entry);
                    out.write(file.getValue());
                    out.closeArchiveEntry();
                }
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("card_1.tar"));
                out.write(tar.toByteArray());
                out.closeEntry();
            }
            packageZip = zip.toByteArray();
            LocalServer.file(PACKAGE_PATH, packageZip);
        }
        return packageZip;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
