/*
 * Deletes the signed-in user's account for this provider and supplies the texts for the deletion
 * confirmation alert. delete checks the session login type, loads the user's joined services
 * through authManager, and shows an alert whose texts come from this object's
 * AccountDeletionAlertInfo getters. Confirming the alert posts the delete request. The
 * AccountDeletionCallback receives null on success or an NXPAuthError otherwise. One server error
 * code instead opens a guidance popup and then a web page, and closing that page ends the flow
 * with an error.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

// Arena 계정 구현
public class NXPArenaAccount implements Account, AccountDeletionAlertInfo {
	private final NXToyAuthManager authManager;
	private final NXToySession session;
	private final NXPStringResourceReader stringResourceReader;

	public NXPArenaAccount(@NonNull NXPStringResourceReader stringResourceReader, @NonNull NXToyAuthManager authManager, @NonNull NXToySession session) {
		this.stringResourceReader = stringResourceReader;
		this.authManager = authManager;
		this.session = session;
	}

	// 취소 시 전달할 오류 정보
	final NXPAuthError createCancelError() {
		String msg = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message);
		// The same localized message fills both text and detail. A new error is built on each
		// call. It is shared by the alert's cancel button and by the guidance popup's negative
		// button and cancel listener.
		return new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, msg, msg);
	}

	// 계정 삭제 실행
	final void requestAccountDeletion(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
		NXPDeleteAccountRequest request = new NXPDeleteAccountRequest();
		// The result arrives asynchronously. On success or an ordinary error the callback fires at
		// once. On CanNotDeleteGlobalAccount it fires only once the user acts on the popup or the
		// web page.
		NXToyRequestPostman.getInstance().postRequest(request, result -> {
			if (result.errorCode == AuthErrorCode.Success.value) {
				callback.onResult(null);
			} else if (result.errorCode == AuthErrorCode.CanNotDeleteGlobalAccount.value) {
				// 가입되어 있는 글로벌 서비스가 있어 삭제할 수 없음
				NXPToyDeleteAccountResult deleteAccountResult = (NXPToyDeleteAccountResult) result;

				// 안내 팝업
				new NXPAlertDialog.Builder(activity)
						.setMessage(stringResourceReader.getString(R.string.npres_global_account_deletion_cs_alert_message))
						.setPositiveButton(stringResourceReader.getString(R.string.npres_continue), view -> {
							// csUrl 전달받는다.
							String csUrl = NXStringUtil.getOrDefault(deleteAccountResult.result.csUrl, "https://support.example");

							// csUrl의 값에 http(s) 스킴이 없다면 https를 붙여준다.
							if (!csUrl.startsWith("https://") && !csUrl.startsWith("http://")) {
								csUrl = "https://" + csUrl;
							}

							// 아레나 CS 창 오픈
							showArenaCSPage(activity, csUrl, callback);
						})
						.setNegativeButton(stringResourceReader.getString(R.string.npres_cancel), view -> callback.onResult(createCancelError()))
						.setOnCancelListener(dialog -> callback.onResult(createCancelError()))
						.show();
			} else {
				// 기타 비정상적으로 전달된 errorCode
				callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
			}
		});
	}

	// CS 창 열기
	private void showArenaCSPage(Activity activity, String url, @NonNull AccountDeletionCallback callback) {
		NXPWebInfo info = new NXPWebInfo(url);
		// The page opens as a non-fullscreen dialog titled with the customer-center string.
		info.setFullScreen(false);
		info.setTitle(stringResourceReader.getString(R.string.npres_customer_center));

		NXPWebDialog webDialog = NXPWebDialog.newInstance(activity, info);
		// Every close of the page reports ArenaCSPageClosed, so this path never ends in a
		// successful deletion.
		webDialog.setCloseListener(result -> {
			// CS 창이 닫히면 계정 삭제 중단을 위해 에러값 전달
			callback.onResult(new NXPAuthError(AuthErrorCode.ArenaCSPageClosed.value, "Arena CS page closed", "Arena CS page closed"));
		});
		// The second argument is the tag the dialog is shown under.
		webDialog.showDialog(activity, "NXPWebDialog");
	}

	/*
	 * Account 구현
	 */

	@Override
	public void delete(@NonNull Activity activity, @NonNull Account.AccountDeletionCallback callback) {
		int nPType = session.getType();
		// Guest or non-main login types stop here before any network call.
		if (NXToyLoginType.isMainProviderType(nPType) == false) {
			// 넥슨 아레나 회원 정보를 삭제하려면 메인 로그인을 해야함
			String msg = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
			callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, msg, msg));
			return;
		}

		// 가입 게임 목록 불러오기
		authManager.getServiceListByUser(nPType, (result) -> {
			// 가입 게임 목록 로드 실패 시 중단
			NXPGetJoinServiceListByNpsnResult serviceListByNpsnResult = (NXPGetJoinServiceListByNpsnResult) result;
			// The server's error code is kept, but its text is replaced with a localized
			// load-failure message.
			if (serviceListByNpsnResult.errorCode != AuthErrorCode.Success.value) {
				String msg = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
				callback.onResult(new NXPAuthError(serviceListByNpsnResult.errorCode, msg, msg));
				return;
			}

			// 가입 게임 목록과 함께 계정 삭제 안내 팝업 호출
			authManager.showAlertForAccountDeletion(activity, serviceListByNpsnResult.result.mobileList, serviceListByNpsnResult.result.pcList, this, new AlertDialogCallback() {
				@Override
				public void onClickNegativeButton() {
					// 취소
					callback.onResult(createCancelError());
				}

				// Confirming does not report success right away. The callback waits for the delete
				// request's result in requestAccountDeletion.
				@Override
				public void onClickPositiveButton() {
					// 계정 탈퇴 실행
					requestAccountDeletion(activity, callback);
				}
			});
		});
	}

	@NonNull
	@Override
	public String getTitle() {
		return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
	}

	@NonNull
	@Override
	public String getDescription() {
		return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_description);
	}

	@NonNull
	@Override
	public String getUpdateIntervalText() {
		// This account type has no update-interval text. An empty string is returned because the
		// method is @NonNull.
		return "";
	}

	@NonNull
	@Override
	public String getHighlightedText() {
		// The highlighted text uses the same resource as getTitle.
		return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
	}

	@NonNull
	@Override
	public String getWarningText() {
		// No warning text for this account type. It returns empty rather than null.
		return "";
	}

	@NonNull
	@Override
	public String getQuestionText() {
		return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_question_message);
	}

	@NonNull
	@Override
	public String getCurrentPlayingGamesText() {
		return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list);
	}

	@NonNull
	@Override
	public String getCancelButtonText() {
		return stringResourceReader.getString(R.string.npres_cancel);
	}

	@NonNull
	@Override
	public String getConfirmButtonText() {
		return stringResourceReader.getString(R.string.confirm);
	}
}
