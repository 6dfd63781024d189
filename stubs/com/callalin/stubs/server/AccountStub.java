/*
 * Stand-in for the platform server's account handlers (not part of the SDK): the members, each with
 * the games it joined (mobile and PC) and whether it is joined to a global service; a member's games,
 * account deletion (refused with the CS page's address while joined to a global service), the
 * membership pages' encrypt token, and the member's status (withdrawal processing once withdrawn).
 * withdrawMembership does what the membership withdrawal page does with its token.
 */
package com.callalin.stubs.server;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;

public class AccountStub {
    /** The answer to a request whose sender is no member (or whose token is not the member's). */
    private static final int NO_SUCH_MEMBER = 401;

    private static final class Member {
        final String npToken;
        final List<String> mobileGames;
        final List<String> pcGames;
        final boolean globalService;
        volatile String encryptToken;
        volatile boolean withdrawn;

        Member(String npToken, List<String> mobileGames, List<String> pcGames, boolean globalService) {
            this.npToken = npToken;
            this.mobileGames = mobileGames;
            this.pcGames = pcGames;
            this.globalService = globalService;
        }
    }

    private static final Map<String, Member> members = new ConcurrentHashMap<>();

    static void register(PlatformServer server) {
        String api = PlatformServer.basePath(ServerType.API);
        server.route(api + NXPGetJoinServiceListByNpsnRequest.PATH, request -> {
            Member member = members.get(String.valueOf(request.userId));
            if (!isSender(member, request)) return PlatformServer.error(NO_SUCH_MEMBER, "no such member");
            return new JSONObject().put("result", new JSONObject()
                    .put("mobileList", new JSONArray(member.mobileGames))
                    .put("pcList", new JSONArray(member.pcGames)));
        });
        server.route(api + NXPDeleteAccountRequest.PATH, request -> {
            Member member = members.get(String.valueOf(request.userId));
            if (!isSender(member, request)) return PlatformServer.error(NO_SUCH_MEMBER, "no such member");
            if (member.globalService) {
                // The CS page's address without its scheme, as the server gives it.
                String inSign = NXPApplicationConfigManager.getInstance().getServerURL(ServerType.InSign);
                return PlatformServer.error(AuthErrorCode.CanNotDeleteGlobalAccount.value, "joined to a global service")
                        .put("result", new JSONObject().put("csUrl", inSign.substring(inSign.indexOf("://") + 3) + "/cs"));
            }
            members.remove(request.userId);
            return new JSONObject();
        });
        server.route(api + NXPGetEncryptTokenByNexonSNRequest.PATH, request -> {
            Member member = members.get(String.valueOf(request.userId));
            if (!isSender(member, request)) return PlatformServer.error(NO_SUCH_MEMBER, "no such member");
            member.encryptToken = UUID.randomUUID().toString();
            return new JSONObject().put("result", new JSONObject().put("encrypt", member.encryptToken));
        });
        server.route(api + NXPGetNexonUserStatusRequest.PATH, request -> {
            Member member = members.get(String.valueOf(request.userId));
            if (!isSender(member, request)) return PlatformServer.error(NO_SUCH_MEMBER, "no such member");
            if (member.withdrawn) return PlatformServer.error(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode(), "withdrawal processing");
            return new JSONObject();
        });
    }

    private static boolean isSender(Member member, PlatformServer.Request request) {
        return member != null && member.npToken.equals(request.npToken);
    }

    /** Adds (or replaces) a member signed in with npToken. */
    public static void addMember(String userId, String npToken, List<String> mobileGames, List<String> pcGames, boolean globalService) {
        members.put(userId, new Member(npToken, mobileGames, pcGames, globalService));
    }

    public static boolean isMember(String userId) {
        return members.containsKey(userId);
    }

    /** What the membership withdrawal page does: marks the member its token names as withdrawn; false for none. */
    public static boolean withdrawMembership(String encryptToken) {
        for (Member member : members.values()) {
            if (encryptToken.equals(member.encryptToken)) return member.withdrawn = true;
        }
        return false;
    }
}
