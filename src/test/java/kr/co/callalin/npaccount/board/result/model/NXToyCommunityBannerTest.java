/*
 * Checks that valueOrNullOf accepts only constant names: "BOARD" gives BOARD, while a numeric
 * string or null gives null rather than a constant or an exception.
 */
package kr.co.callalin.npaccount.board.result.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner.NXToyCommunityBannerLinkType;

import org.junit.Test;

public class NXToyCommunityBannerTest {

    @Test
    public void valueOrNullOfTakesNamesOnly() {
        assertEquals(NXToyCommunityBannerLinkType.BOARD, NXToyCommunityBannerLinkType.valueOrNullOf("BOARD"));
        assertNull(NXToyCommunityBannerLinkType.valueOrNullOf("2"));
        assertNull(NXToyCommunityBannerLinkType.valueOrNullOf(null));
    }
}
