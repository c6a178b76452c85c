package me.welretor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.welretor.util.DDLog;

/**
 * Finds the device's accounts that are email addresses (e.g. Google accounts).
 */
public class SigninAccountHelper {

    public interface SigninAccountsListListener {
        void onAccountsRetrieved(List<SigninAccount> accounts);
    }

    public static void getUserAccounts(Context context, SigninAccountsListListener listener) {
        Set<String> emails = new LinkedHashSet<String>();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // Without the accounts permission the list is empty and the user types an address.
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        List<SigninAccount> accounts = new ArrayList<SigninAccount>();
        for (String email : emails) {
            accounts.add(new SigninAccount(null, null, email, null));
        }
        listener.onAccountsRetrieved(accounts);
    }
}
