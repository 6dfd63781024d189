package kr.co.callalin.npaccount.listener;

/** The buttons of an SDK alert. */
public interface AlertDialogCallback {
    void onClickNegativeButton();

    void onClickPositiveButton();
}
