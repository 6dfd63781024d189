/*
 * Error codes of the account's auth jobs; value is the number passed to callbacks, as NXPInSign
 * does with InvalidSignUpCredentials.
 */
package kr.co.callalin.npaccount.auth;

public enum AuthErrorCode {
    Success(0),
    NotUsedGuestUserOrNotLoggedInUser(3001),
    InvalidSignUpCredentials(3002),
    CanNotDeleteGlobalAccount(3101),
    ArenaCSPageClosed(3102),
    NexonAccountWithdrawalNotSupported(3103),
    UnregisterNexonAccountCancel(3104),
    UnregisterNexonAccountFailed(3105);

    public final int value;

    AuthErrorCode(int value) {
        this.value = value;
    }
}
