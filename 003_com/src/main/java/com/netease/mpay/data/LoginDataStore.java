/*
 * Keeps one SharedPreferences file per game, named netease_mpay__ plus the game id. The accounts
 * are a JSON array under "accounts"; the constructor and sync load it into memory, and each change
 * writes the whole list back. The per-channel current and last pointers are separate keys that
 * hold an account id and resolve through findById. Settings reads the bundled config asset on
 * every call and keeps the rule agreement as an int. Each instance has its own copy of the list,
 * so a store made earlier sees another store's writes only after sync.
 */
package com.netease.mpay.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger;
import com.netease.mpay.data.model.AccountList;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.data.model.RuleAgreement;
import com.netease.mpay.widget.TokenGuard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A game's login data on this device: its accounts (the last used first; per channel, the account
 * logged in now and the last one) and its settings (the SDK config and the rule agreement).
 */
public class LoginDataStore {
    public static final String CONFIG_ASSET = "netease_mpay_config.json";

    private final Context context;
    private final SharedPreferences prefs;
    private final Accounts accounts = new Accounts();
    private final Settings settings = new Settings();

    public LoginDataStore(Context context, String gameId) {
        // Keeps the application context, so a store held past a page does not hold that activity.
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("netease_mpay__" + gameId, Context.MODE_PRIVATE);
        // Loads the list at once, so accounts() is usable right after construction.
        accounts.sync(context);
    }

    public Accounts accounts() {
        return accounts;
    }

    public Settings settings() {
        return settings;
    }

    /** The SDK config that ships with the app (assets/netease_mpay_config.json). */
    public static JSONObject readConfig(Context context) {
        // try-with-resources closes the asset stream on every path, errors included.
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Logger.logException(e);
            // A missing or malformed asset gives an empty object instead of an exception, and the
            // cause is logged.
            return new JSONObject();
        }
    }

    private static String key(String kind, String channel) {
        // A null channel counts as "", so key("current", null) is "current:" and key("last", "c1")
        // is "last:c1".
        return kind + ":" + (channel == null ? "" : channel);
    }

    public class Accounts {
        private ArrayList<AccountRecord> records = new ArrayList<>();

        /** Reads the accounts again, as other pages may have changed them. */
        public void sync(Context context) {
            // A fresh list replaces the old one; if parsing fails partway, it keeps the records
            // read before the error.
            records = new ArrayList<>();
            try {
                JSONArray list = new JSONArray(prefs.getString("accounts", "[]"));
                for (int i = 0; i < list.length(); i++) {
                    records.add(new AccountRecord(list.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        private void write() {
            JSONArray list = new JSONArray();
            try {
                for (AccountRecord record : records) {
                    list.put(record.toJson());
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("accounts", list.toString()).apply();
        }

        public AccountList getAccountList(int limit) {
            AccountList list = new AccountList();
            for (AccountRecord record : records) {
                // Only saved records count, up to limit, but lastAccountId is the first record
                // whether saved or not; with limit 2 and records [A unsaved, B, C, D saved], the
                // list is [B, C] and lastAccountId is A.
                if (record.saved && list.accounts.size() < limit) {
                    list.accounts.add(record);
                }
            }
            list.lastAccountId = records.isEmpty() ? null : records.get(0).id;
            return list;
        }

        public AccountRecord findById(String id) {
            for (AccountRecord record : records) {
                // A linear search that returns the first record with this id, or null when none
                // matches.
                if (record.id.equals(id)) {
                    return record;
                }
            }
            return null;
        }

        public AccountRecord getCurrentAccount(String channel) {
            // A pointer whose id has no record in the list, such as one left by remove, resolves
            // to null.
            return findById(prefs.getString(key("current", channel), ""));
        }

        public AccountRecord getLastAccount(String channel) {
            return findById(prefs.getString(key("last", channel), ""));
        }

        /** Saves the account first in the list; current: it is the one logged in on the channel now. */
        public void save(AccountRecord account, String channel, boolean current) {
            // Removing the old record first keeps each id once in the list and moves a re-saved
            // account to the front.
            AccountRecord old = findById(account.id);
            if (old != null) {
                records.remove(old);
            }
            records.add(0, account);
            write();
            if (current) {
                // A current save moves both the current and last pointers to this account;
                // otherwise both pointers stay as they were.
                prefs.edit().putString(key("current", channel), account.id).putString(key("last", channel), account.id).apply();
            }
        }

        /** Ends the account's login: its token is gone (null), its record stays. */
        public void logout(String id, String channel) {
            AccountRecord account = findById(id);
            if (account != null) {
                // The record stays in the list with no token, so it can still be shown and logged
                // into again.
                account.token = null;
                account.active = false;
                write();
            }
            // The current pointer is cleared only when it names this id, and the last pointer is
            // kept; with no pointer stored, the null default never equals the id.
            if (id.equals(prefs.getString(key("current", channel), null))) {
                prefs.edit().remove(key("current", channel)).apply();
            }
        }

        /**
         * Drops the record only; the per-channel pointers are left alone.
         */
        public void remove(String id) {
            AccountRecord account = findById(id);
            if (account != null) {
                records.remove(account);
                write();
            }
        }
    }

    public class Settings {
        public GameConfig getConfig() {
            // Reads the asset again on every call and, as a side effect, sets the TokenGuard
            // switch from the config.
            GameConfig config = new GameConfig(readConfig(context));
            TokenGuard.setEnabled(config.tokenGuard);
            return config;
        }

        public RuleAgreement getRuleAgreement() {
            RuleAgreement agreement = new RuleAgreement();
            // Gives state 0 when no agreement has been saved for this game.
            agreement.state = prefs.getInt("rule_agreement", 0);
            return agreement;
        }

        public void saveRuleAgreement(RuleAgreement agreement) {
            prefs.edit().putInt("rule_agreement", agreement.state).apply();
        }
    }
}
