/*
 * Deletes the signed-in user's account through a withdrawal web page provided by the NXCom login
 * plugin, then asks the server for the user's status to learn whether the withdrawal happened.
 * delete guards on login type and on NXPService.canDeleteKRPCAccount, loads joined services, and
 * shows a confirmation alert built from this object's getters. Confirming runs deleteAccount,
 * which chains four steps: the encrypted-token request, the plugin's withdrawal page, a status
 * request, and finally the AccountDeletionCallback. The callback receives null on success or an
 * NXPAuthError. Several texts are read with the KO_KR locale code rather than the default locale.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPKrpcAccount implements Account, AccountDeletionAlertInfo {
	private final NXToyAuthManager authManager;
	private final NXToySession session;
	/**
	 * Left package-private rather than private. The existing comment gives the reason.
	 */
	final NXPStringResourceReader stringResourceReader; // AlertDialog 콜백에서 참조함

	/**
	 * Keeping the application context, not the passed Context, stops this object from holding on
	 * to an Activity.
	 */
	private final Context applicationContext; // 앱 이름 조회에 사용하는 Application Context

	public NXPKrpcAccount(@NonNull Context context, @NonNull NXPStringResourceReader stringResourceReader, @NonNull NXToyAuthManager authManager, @NonNull NXToySession session) {
		applicationContext = context.getApplicationContext();
		this.stringResourceReader = stringResourceReader;
		this.authManager = authManager;
		this.session = session;
	}

	// 계정 삭제
	final void deleteAccount(@NonNull Activity activity, int nPType, @NonNull AccountDeletionCallback callback) {
		// 암호화 토큰 요청
		NXPGetEncryptTokenByNexonSNRequest getEncryptTokenByNexonSNRequest = new NXPGetEncryptTokenByNexonSNRequest();
		// A failed token request passes the server's code, text and detail straight to the
		// callback.
		NXToyRequestPostman.getInstance().postRequest(getEncryptTokenByNexonSNRequest, result -> {
			if (result.errorCode != AuthErrorCode.Success.value) {
				callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
				return;
			}

			// The cast happens only after the success check, so error results never reach it.
			NXPGetEncryptTokenByNexonSNResult getEncryptTokenByNexonSNResult = (NXPGetEncryptTokenByNexonSNResult) result;

			// 계정 삭제 페이지 호출
			showAccountDeletionPage(activity, getEncryptTokenByNexonSNResult.result.encrypt, NXToyCommonPreferenceController.getInstance().getNkMemberAccessCode(), () -> {
				// 계정 삭제 성공 or 실패 처리 - 계정 삭제 webView 종료 완료 후 내부의 내용을 처리한다.
				NXPGetNexonUserStatusRequest request = new NXPGetNexonUserStatusRequest(nPType);
				// The page's close result is never inspected, so this status lookup alone decides
				// the outcome.
				NXToyRequestPostman.getInstance().postRequest(request, statusResult -> {
					// The logic is inverted here. If the status lookup succeeds, the account still
					// exists and the deletion is reported as failed. Only the withdrawal-processing
					// status is a successful deletion; a request error is passed through.
					if (statusResult.errorCode == AuthErrorCode.Success.value) {
						// 넥슨 계정 탈퇴 실패. 유저의 회원 탈퇴 활동이 없음.
						String errorMsg = stringResourceReader.getString(R.string.npres_request_failed);
						// The request succeeded, so the account still exists and the result is
						// reported as a failure.
						callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountFailed.value, errorMsg, errorMsg));
					} else if (statusResult.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
						// 계정 삭제 성공
						callback.onResult(null);
					} else {
						// Any other error code, such as a network failure, is passed through
						// unchanged.
						callback.onResult(new NXPAuthError(statusResult.errorCode, statusResult.errorText, statusResult.errorDetail));
					}
				});
			});
		});
	}

	// 계정 삭제 페이지 노출
	private void showAccountDeletionPage(@NonNull Activity activity, @NonNull String nexonSNToken, @NonNull String accessCode, @NonNull Runnable onCompleted) {
		// 계정 삭제 요청을 위해 NPAuth Nexon SNS Plugin 탐색
		NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
		// instanceof is false for null too. So a missing provider, or one of another type, throws
		// a RuntimeException instead of reporting through the callback.
		if ((plugin instanceof NPNexonCom) == false) {
		    throw new RuntimeException("Nexon Auth Provider not found.");
		}
		NPNexonCom nexonCom = (NPNexonCom)plugin;

		// 계정 삭제 요청
		nexonCom.unregisterNexonMembership(activity, nexonSNToken, accessCode, nxToyCloseResult -> {
		    // 계정 삭제 성공, 실패 처리 및 서비스 종료
            onCompleted.run();
        });
	}

	/*
	 * Account 구현
	 */

	@Override
	public void delete(@NonNull Activity activity, @NonNull Account.AccountDeletionCallback callback) {
		int nxPType = this.session.getType();
		// Guest or non-main login types get NotUsedGuestUserOrNotLoggedInUser before any network
		// call.
		if (NXToyLoginType.isMainProviderType(nxPType) == false) {
			// 넥슨 계정을 삭제하려면 메인 로그인을 해야함
			String msg = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
			callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, msg, msg));
			return;
		}

		// 넥슨 계정 탈퇴가 지원되지 않는 경우
		if (NXPService.getInstance().canDeleteKRPCAccount() == false) {
		    // The same message is shown in the dialog and carried in the error.
		    String message = stringResourceReader.getString(R.string.npres_not_support_delete_nexon_account_message);
            NXPAlertDialog.Builder dialog = new NXPAlertDialog.Builder(activity);
            {
                dialog.setMessage(message);
                dialog.setPositiveButton(stringResourceReader.getString(R.string.confirm), v -> {
                    // The error reaches the callback only when the confirm button is pressed.
                    callback.onResult(new NXPAuthError(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, message, message));
                });
            }
            dialog.show();

			return;
		}

		// 가입 게임 목록 불러오기
		authManager.getServiceListByUser(nxPType, (result) -> {
			// 가입 게임 목록 로드 실패 시 중단
			NXPGetJoinServiceListByNpsnResult serviceListByNpsnResult = (NXPGetJoinServiceListByNpsnResult) result;
			// The server's error code is kept, while the text becomes a localized load-failure
			// message.
			if (serviceListByNpsnResult.errorCode != AuthErrorCode.Success.value) {
				String msg = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
				callback.onResult(new NXPAuthError(serviceListByNpsnResult.errorCode, msg, msg));
				return;
			}

			// 가입 게임 목록과 함께 계정 삭제 안내 팝업 호출
			authManager.showAlertForAccountDeletion(activity, serviceListByNpsnResult.result.mobileList, serviceListByNpsnResult.result.pcList, this, new AlertDialogCallback() {
				// The cancel message is read with the KO_KR locale code, and its code is
				// UnregisterNexonAccountCancel.
				@Override
				public void onClickNegativeButton() {
					// 취소
					String errorMsg = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message, NXLocale.LOCALE.KO_KR.getLocaleCode());
					callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, errorMsg, errorMsg)); // 넥슨 계정 탈퇴 취소됨.
				}

				// deleteAccount gets the same login type read from the session at the start of
				// delete. It is not re-read.
				@Override
				public void onClickPositiveButton() {
					// 계정 탈퇴 실행
					deleteAccount(activity, nxPType, callback);
				}
			});
		});
	}

	@NonNull
	@Override
	public String getTitle() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_title);
	}

	@NonNull
	@Override
	public String getDescription() {
		// The resource string must contain one format placeholder, which is filled with the
		// application's name.
		return String.format(stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_message), NXApplicationUtil.getApplicationName(applicationContext));
	}

	@NonNull
	@Override
	public String getUpdateIntervalText() {
		// Unlike NXPArenaAccount, this account type supplies update-interval and warning texts.
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_play_list_description);
	}

	@NonNull
	@Override
	public String getHighlightedText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_highlighted_message);
	}

	@NonNull
	@Override
	public String getWarningText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_warning_message);
	}

	@NonNull
	@Override
	public String getQuestionText() {
		return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_message);
	}

	@NonNull
	@Override
	public String getCurrentPlayingGamesText() {
		// This getter and the two button getters below pass the KO_KR locale code, so their text
		// stays in that locale whatever the device's locale.
		return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list, NXLocale.LOCALE.KO_KR.getLocaleCode());
	}

	@NonNull
	@Override
	public String getCancelButtonText() {
		return stringResourceReader.getString(R.string.npres_cancel, NXLocale.LOCALE.KO_KR.getLocaleCode());
	}

	@NonNull
	@Override
	public String getConfirmButtonText() {
		return stringResourceReader.getString(R.string.confirm, NXLocale.LOCALE.KO_KR.getLocaleCode());
	}
}
